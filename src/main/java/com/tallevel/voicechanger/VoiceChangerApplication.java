/*
 * Application subclass that publishes itself through a static instance set in onCreate, so
 * getInstance returns null before that runs. It owns process-wide objects: an analytics tracker
 * cache filled on demand and the module registry. openRecordingTimeOffer opens a share chooser
 * whose text carries the store link.
 */
package com.tallevel.voicechanger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tallevel.voicechanger.modules.ModuleRegistry;
import com.templa.voicechanger.R;

import java.util.HashMap;

public class VoiceChangerApplication extends Application {
    protected static VoiceChangerApplication instance;

    protected final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    protected final ModuleRegistry moduleRegistry = new ModuleRegistry();

    @Override
    public void onCreate(){
        super.onCreate();
        // Application.onCreate runs before any activity is created, so activities can rely on this
        // being set.
        instance = this;
    }

    public static VoiceChangerApplication getInstance(){
        return instance;
    }

    // One tracker per name, made on first use and kept
    public synchronized Tracker getTracker(TrackerName trackerName){
        // The method is synchronized so that two threads cannot both create a tracker for the same
        // name.
        if (!trackers.containsKey(trackerName)){
            // The enum constant's name is passed as the tracker ID.
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(trackerName.name()));
        }
        return trackers.get(trackerName);
    }

    public ModuleRegistry getModuleRegistry(){
        return moduleRegistry;
    }

    // Recommending the app (a share of its store link) is the way to earn more recording time
    public void openRecordingTimeOffer(Activity activity){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // recommend_text is a format string whose argument is the store URI from AppConfig.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_text, AppConfig.RATE_DIALOG_PARAMS));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.recommend_this_app)));
    }
}
