package com.common.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Unity3D stack trace into frames for a Java exception report.
 * It reads Unity's forms, one frame a line:
 * {@code Namespace.Class:Method(Args) (at Assets/Path/File.cs:42)}, where the "(at ...)" part may be missing;
 * {@code Namespace.Class.Method (Type arg) (at Assets/Path/File.cs:42)}; and
 * {@code [at ]Namespace.Class.Method () [0x00012] in <filename unknown>:0}.
 * The class is what stands before the ':', or else before the last '.'.
 */
public class UnityStackTrace {

    /**
     * Group 1 is the dotted name before the argument list. Groups 2 and 3 hold the file and
     * optional line of the "(at ...)" form, groups 4 and 5 those of the "in file:line" form. Both
     * tails are optional.
     */
    private static final Pattern FRAME = Pattern.compile(
            "^\\s*(?:at\\s+)?([^\\s()]+)\\s*\\([^)]*\\)(?:\\s*\\(at\\s+(.*?)(?::(\\d+))?\\)"
            + "|(?:\\s*\\[0x[0-9a-fA-F]+\\])?\\s+in\\s+(.*?):(\\d+))?\\s*$");

    /**
     * @return one map per frame with the keys {@code class}, {@code method}, {@code file} and {@code line}
     * (a number; 0 when the trace gives none); empty when no line is a frame
     */
    public static List<Map<String, String>> parseStackTraceString(String stackTrace) {
        List<Map<String, String>> frames = new ArrayList<>();
        if (stackTrace == null) {
            return frames;
        }
        // Accepts \n and \r\n endings. Lines that are not frames, such as the message line or
        // blanks, are skipped.
        for (String line : stackTrace.split("\\r?\\n")) {
            Matcher m = FRAME.matcher(line);
            if (!m.matches()) {
                continue;
            }
            String name = m.group(1);
            // "Game.Player:Update()" gives class Game.Player, method Update. "Game.Player.Update
            // ()" gives the same through the last '.'.
            int sep = name.indexOf(':');
            if (sep < 0) {
                sep = name.lastIndexOf('.');
            }
            // A name with no separator, or one at its start or end, lacks a class or a method, so
            // the frame is dropped.
            if (sep <= 0 || sep == name.length() - 1) {
                continue;
            }
            String file = m.group(2) != null ? m.group(2) : m.group(4);
            String lineNumber = m.group(3) != null ? m.group(3) : m.group(5);
            Map<String, String> frame = new HashMap<>();
            frame.put("class", name.substring(0, sep));
            frame.put("method", name.substring(sep + 1));
            frame.put("file", file != null ? file : "<unknown>");
            // "(at Assets/X.cs)" with no line number gives file Assets/X.cs and line "0".
            frame.put("line", lineNumber != null ? lineNumber : "0");
            frames.add(frame);
        }
        return frames;
    }
}
