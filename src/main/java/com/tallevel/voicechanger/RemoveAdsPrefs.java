/*
 * Static accessors over the private removeads preferences file. The purchase flag is written
 * synchronously with commit, and shouldShowAds is simply its negation. The two recording-time
 * flags are only read here.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.content.SharedPreferences;

public class RemoveAdsPrefs {
    public static boolean isRemoveAdsPurchased(Context context){
        // Defaults to false, so a fresh install shows ads.
        return getPreferences(context).getBoolean("remove_ads", false);
    }

    public static void setRemoveAdsPurchased(Context context, boolean purchased){
        // commit writes synchronously and returns only after the value is stored.
        getPreferences(context).edit().putBoolean("remove_ads", purchased).commit();
    }

    // Nothing in the app grants the two recording-time flags
    public static boolean hasUnlockedRecordingTime(Context context){
        return getPreferences(context).getBoolean("recording_time_unlocked", false);
    }

    public static boolean hasRewardedRecordingTime(Context context){
        return getPreferences(context).getBoolean("recording_time_rewarded", false);
    }

    public static boolean shouldShowAds(Context context){
        return !isRemoveAdsPurchased(context);
    }

    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("removeads", Context.MODE_PRIVATE);
    }
}
