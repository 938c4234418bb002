/*
 * Prints tagged messages to standard output, filtered by logLevel as a bit mask: a message prints
 * when its level shares a bit with logLevel. Levels 1 to 128 each get a prefix; logException
 * prints a framed block at level 4, and logRaw prints untagged text whenever any bit is set.
 */
package com.taltavik.engine2;

public final class Log {
    public static short logLevel;

    public static void log(String text, short level) {
        // Example: with logLevel 5 (binary 101), levels 1 and 4 print and level 2 is dropped.
        if ((logLevel & level) != 0) {
            System.out.println(levelPrefix(level) + text);
        }
    }

    private static String levelPrefix(short level) {
        String prefix = "";
        switch (level) {
            case 1:
                prefix += "[INFO] ";
                return prefix;
            case 2:
                prefix += "[WARNING] ";
                return prefix;
            case 4:
                prefix += "[ERROR] ";
                return prefix;
            case 8:
                prefix += "[USER_A] ";
                return prefix;
            case 16:
                prefix += "[USER_B] ";
                return prefix;
            case 32:
                prefix += "[USER_C] ";
                return prefix;
            case 64:
                prefix += "[USER_D] ";
                return prefix;
            case 128:
                prefix += "[AD_MANAGER] ";
                return prefix;
            default:
                return null;
        }
    }

    /**
     * Fire this method to log an exception.
     *
     * @param tag       String
     * @param exception Exception
     */
    public static void logException(String tag, Exception exception) {
        log("=========================Exception==============================", (short) 4);
        log("TAG:\t" + tag, (short) 4);
        log("EXCEPTION:\t" + exception, (short) 4);
        log("STACK_TRACE:\t", (short) 4);
        // The stack trace goes to standard error through printStackTrace and ignores logLevel,
        // unlike the framing lines.
        exception.printStackTrace();
        log("====================================================================", (short) 4);
    }

    public static void logRaw(String text) {
        if (logLevel != 0) {
            System.out.println(text);
        }
    }
}
