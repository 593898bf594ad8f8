/*
 * Answers the ReleaseNotesProvider query with at most one entry: the installed version name paired
 * with the release_notes string array. Both version codes are ignored, and if the package lookup
 * fails the list comes back empty.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tallevel.voicechanger.d.ReleaseNotesProvider;
import com.templa.voicechanger.R;

import java.util.ArrayList;

/**
 * The release notes of the current version, from the release_notes array.
 */
public class VersionDialogExtra implements ReleaseNotesProvider {
    @Override
    public ArrayList<ReleaseInfo> getReleaseNotes(Context context, int lastVersionCode, int currentVersionCode){
        ArrayList<ReleaseInfo> notes = new ArrayList<ReleaseInfo>();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            notes.add(new ReleaseInfo(versionName, context.getResources().getStringArray(R.array.release_notes)));
        } catch (PackageManager.NameNotFoundException e) {}
        return notes;
    }
}
