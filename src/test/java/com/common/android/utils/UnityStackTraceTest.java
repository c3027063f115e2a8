/*
 * Checks UnityStackTrace.parseStackTraceString, which turns a Unity trace into one map per frame
 * with the keys class, method, file and line, dropping lines that are not frames.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class UnityStackTraceTest {

    @Test
    public void parsesUnityFramesAndSkipsOtherLines() {
        String trace = "NullReferenceException: Object reference not set\n"
                + "Game.Player:Jump(Single) (at Assets/Scripts/Player.cs:42)\n"
                + "UnityEngine.Events.InvokableCall:Invoke()\n"
                + "Game.Inventory.GetItem (System.Int32 slot) (at Assets/Scripts/Inventory.cs:88)\n"
                + "  at Game.Score.Average () [0x00012] in <filename unknown>:0\n";

        List<Map<String, String>> frames = UnityStackTrace.parseStackTraceString(trace);

        // The header line is dropped, and four frames come from three layouts: "Class:Method",
        // "Class.Method (args)", and " at Class.Method () [...] in file:line".
        assertEquals(4, frames.size());
        assertEquals("Game.Player", frames.get(0).get("class"));
        assertEquals("Jump", frames.get(0).get("method"));
        assertEquals("Assets/Scripts/Player.cs", frames.get(0).get("file"));
        assertEquals("42", frames.get(0).get("line"));
        // no "(at file:line)": the line must still be a number for Integer.parseInt
        assertEquals("0", frames.get(1).get("line"));
        // Without a colon, the class and the method are split at the last dot before the
        // arguments.
        assertEquals("Game.Inventory", frames.get(2).get("class"));
        assertEquals("GetItem", frames.get(2).get("method"));
        assertEquals("Assets/Scripts/Inventory.cs", frames.get(2).get("file"));
        assertEquals("88", frames.get(2).get("line"));
        assertEquals("Game.Score", frames.get(3).get("class"));
        assertEquals("Average", frames.get(3).get("method"));
        // The file and line come from the text after "in".
        assertEquals("<filename unknown>", frames.get(3).get("file"));
        assertEquals("0", frames.get(3).get("line"));
        // Text with no frame gives an empty list rather than null.
        assertTrue(UnityStackTrace.parseStackTraceString("no frames here").isEmpty());
    }
}
