package com.taltavik.riextensions.keys;

/**
 * Static string slots; both stay null until assigned.
 */
public final class Config
{
    public static String keyOne;
    public static String keyTwo;
}
