/*
 * Manages one banner view and one interstitial for an activity. start decides whether ads show,
 * inflates the banner into its wrapper the first time, and shows or hides the wrapper and border
 * together. The interstitial is loaded ahead, shown once, then dropped. The activity must forward
 * pause, resume, destroy and configuration changes for the banner.
 */
package com.tallevel.voicechanger.d;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.AdView;
import com.baidu.mobads.InterstitialAd;

public class AdManager {
    private final ViewGroup bannerWrapper;
    private final View border;
    private final int bannerLayoutResId;
    private final String adUnitId;
    private AdView banner;
    private InterstitialAd interstitial;
    private boolean showAds;

    public AdManager(ViewGroup bannerWrapper, View border, int bannerLayoutResId, String adUnitId) {
        this.bannerWrapper = bannerWrapper;
        this.border = border;
        this.bannerLayoutResId = bannerLayoutResId;
        this.adUnitId = adUnitId;
    }

    public void start(Activity activity, boolean showAds) {
        this.showAds = showAds;
        // The banner is inflated only once, and later calls with ads on reuse the same view.
        if (showAds && banner == null) {
            banner = (AdView) activity.getLayoutInflater().inflate(bannerLayoutResId, bannerWrapper, false);
            bannerWrapper.addView(banner);
        }
        int visibility = showAds ? View.VISIBLE : View.GONE;
        bannerWrapper.setVisibility(visibility);
        border.setVisibility(visibility);
    }

    public void updateAdsVisibility(Activity activity, boolean removeAdsPurchased) {
        // A remove-ads purchase turns ads off; otherwise ads show.
        start(activity, !removeAdsPurchased);
    }

    public void preloadInterstitial(Activity activity) {
        // A ready interstitial is kept, while a missing or not yet ready one is replaced by a new
        // load.
        if (showAds && (interstitial == null || !interstitial.isAdReady())) {
            interstitial = new InterstitialAd(activity, adUnitId);
            interstitial.load();
        }
    }

    // Returns whether an interstitial was shown; preloadNext loads the next one right after.
    public boolean showInterstitial(Activity activity, boolean preloadNext) {
        if (!isInterstitialEnabled() || interstitial == null || !interstitial.isAdReady()) return false;
        interstitial.showAd(activity);
        // Dropped after showing, so each loaded ad is shown at most once.
        interstitial = null;
        if (preloadNext) preloadInterstitial(activity);
        return true;
    }

    // Interstitials show only while ads are to show (remove-ads not purchased).
    public boolean isInterstitialEnabled() {
        return showAds;
    }

    public void onPause() {
        if (banner != null) banner.pause();
    }

    public void onResume() {
        if (banner != null) banner.resume();
    }

    public void onDestroy() {
        if (banner != null) banner.destroy();
        // Cleared so that a later start with ads inflates a new banner.
        banner = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (banner != null) banner.dispatchConfigurationChanged(newConfig);
    }
}
