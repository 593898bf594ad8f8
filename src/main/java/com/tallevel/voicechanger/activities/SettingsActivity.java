/*
 * Builds the settings screen from R.xml.preferences; the framework stores each change as the user
 * makes it.
 */
package com.tallevel.voicechanger.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.templa.voicechanger.R;

// Its preferences go to the default shared preferences, which d.PreferencesStore reads.
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
