/*
 * One version name with its release-note lines, as built by VersionDialogExtra; the array is
 * stored and returned as given.
 */
package com.tallevel.voicechanger;

public class ReleaseInfo {
    protected final String version;
    protected final String[] notes;

    public ReleaseInfo(String version, String[] notes){
        this.version = version;
        this.notes = notes;
    }

    public String getVersion(){
        return version;
    }

    public String[] getNotes(){
        return notes;
    }
}
