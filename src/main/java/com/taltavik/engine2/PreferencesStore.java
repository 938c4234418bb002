/*
 * Reads and writes string values in the static libGDX Preferences and logs each access;
 * preferences must be assigned before either method is called.
 */
package com.taltavik.engine2;

import com.badlogic.gdx.Preferences;

public final class PreferencesStore
{
	public static Preferences preferences;

	public static String readValue(String key)
	{
		String val = preferences.getString(key, null);
		Log.logRaw("STORAGE READING key: " + key + " value: " + val);
		return val;
	}

	public static void saveValue(String key, String val)
	{
		Log.logRaw("STORAGE SAVING key: " + key + " value: " + val);
		preferences.putString(key, val);
		preferences.flush();
	}
}
