// Stand-in for the ad network's interstitial: no ad server here, so an ad is never ready.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String adPlaceId) {
    }

    public void load() {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd(Activity activity) {
        throw new IllegalStateException("no ad is ready");
    }
}
