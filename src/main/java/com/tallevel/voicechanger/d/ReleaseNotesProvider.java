/*
 * Supplies release notes for an upgrade between the two given version codes.
 */
package com.tallevel.voicechanger.d;

import android.content.Context;

import com.tallevel.voicechanger.ReleaseInfo;

import java.util.ArrayList;

public interface ReleaseNotesProvider {
	ArrayList<ReleaseInfo> getReleaseNotes(Context context, int lastVersionCode, int currentVersionCode);
}
