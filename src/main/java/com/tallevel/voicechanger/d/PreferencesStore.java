/*
 * Wraps the default shared preferences of the given context in static calls that read ints and
 * booleans and write ints.
 */
package com.tallevel.voicechanger.d;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The default shared preferences, which the settings screen writes.
 */
public class PreferencesStore {
	public static int getInt(Context context, String key, int defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value){
		// commit writes to disk on the calling thread before returning, and its success flag is
		// dropped.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
