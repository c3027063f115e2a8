package com.common.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Unity3D stack trace into frames for a Java exception report.
 * The line syntax is not settled by the code; this reads Unity's usual form, one frame a line:
 * {@code Namespace.Class:Method(Args) (at Assets/Path/File.cs:42)}, where the "(at ...)" part may be missing.
 */
public class UnityStackTrace {

    private static final Pattern FRAME = Pattern.compile(
            "^\\s*([^\\s:()]+):([^\\s:()]+)\\s*\\([^)]*\\)(?:\\s*\\(at\\s+(.*?)(?::(\\d+))?\\))?\\s*$");

    /**
     * @return one map per frame with the keys {@code class}, {@code method}, {@code file} and {@code line}
     * (a number; 0 when the trace gives none); empty when no line is a frame
     */
    public static List<Map<String, String>> parseStackTraceString(String stackTrace) {
        List<Map<String, String>> frames = new ArrayList<>();
        if (stackTrace == null) {
            return frames;
        }
        for (String line : stackTrace.split("\\r?\\n")) {
            Matcher m = FRAME.matcher(line);
            if (!m.matches()) {
                continue;
            }
            Map<String, String> frame = new HashMap<>();
            frame.put("class", m.group(1));
            frame.put("method", m.group(2));
            frame.put("file", m.group(3) != null ? m.group(3) : "<unknown>");
            frame.put("line", m.group(4) != null ? m.group(4) : "0");
            frames.add(frame);
        }
        return frames;
    }
}
