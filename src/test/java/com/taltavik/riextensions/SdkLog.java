/*
 * Copies everything printed to System.out into one static buffer that the tests search, and opens
 * the preferences file the SDK writes. tap has to run before the output of interest, and clear
 * empties the buffer between launches.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The SDK logs to System.out: keeps a copy of it for the tests; opens the SDK's preferences. */
public final class SdkLog {
    /**
     * A StringBuffer is used because the GL thread prints as well as the test thread.
     */
    private static final StringBuffer text = new StringBuffer();
    private static boolean tapped;

    public static synchronized void tap() {
        // Without this guard, a second call would wrap the wrapper, and every byte would be copied
        // twice.
        if (tapped) return;
        tapped = true;
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) {
                console.write(b);
                text.append((char) b);
            }
            @Override public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                text.append(new String(b, off, len, StandardCharsets.UTF_8));
            }
        }, true));
    }

    /**
     * Searches a plain substring over everything printed since the last clear, so a match may span
     * lines or sit inside a longer line.
     */
    public static boolean has(String line) {
        return text.indexOf(line) >= 0;
    }

    public static void clear() {
        text.setLength(0);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
    }
}
