/*
 * Prints prefixed lines to standard output while the private flag, never changed here, stays true.
 */
package com.taltavik.riextensions.utilities;

public final class Logger {

    private static boolean enabled = true;

    /*
     * Methods
     */

    public static void log(String message) {
        if (enabled) {
            System.out.println("<<RI_EXTENSIONS>>  " + message);
        }
    }

}
