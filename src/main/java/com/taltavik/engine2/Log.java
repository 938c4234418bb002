package com.taltavik.engine2;

/**
 * Levels are single bits from 1 to 128, and logLevel is a mask of them; 255 enables all eight.
 */
public final class Log {
    public static short logLevel;

    public static void log(String text, short level) {
        if ((logLevel & level) != 0) {
            System.out.println(levelPrefix(level) + text);
        }
    }

    private static String levelPrefix(short level) {
        String tempStr = "";
        switch (level) {
            case 1:
                tempStr += "[INFO] ";
                return tempStr;
            case 2:
                tempStr += "[WARNING] ";
                return tempStr;
            case 4:
                tempStr += "[ERROR] ";
                return tempStr;
            case 8:
                tempStr += "[USER_A] ";
                return tempStr;
            case 16:
                tempStr += "[USER_B] ";
                return tempStr;
            case 32:
                tempStr += "[USER_C] ";
                return tempStr;
            case 64:
                tempStr += "[USER_D] ";
                return tempStr;
            case 128:
                tempStr += "[AD_MANAGER] ";
                return tempStr;
            default:
                // A level that is not exactly one listed bit returns null, which string
                // concatenation prints as "null".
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
        exception.printStackTrace();
        log("====================================================================", (short) 4);
    }

    public static void logRaw(String text) {
        // Prints whenever any level bit is enabled, with no prefix.
        if (logLevel != 0) {
            System.out.println(text);
        }
    }
}
