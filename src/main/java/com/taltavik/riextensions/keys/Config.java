/*
 * Holds the application package name and the main activity package name as mutable static fields.
 */
package com.taltavik.riextensions.keys;

public final class Config
{
    public static String applicationPackage;
    public static String mainActivityPackage;
}
