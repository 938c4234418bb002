/*
 * Static holder; null until assigned, and public, so any class can reassign it.
 */
package com.taltavik.riextensions.utilities;

import android.content.SharedPreferences;

/**
 * The SDK's preference file, set once by ExtensionManager.initialize.
 */
public final class Storage {

    public static SharedPreferences preferences;
}
