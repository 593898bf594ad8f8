// Stand-in for the ad network's banner view: a plain, empty view (no ad server here, so no ad is shown).
package com.baidu.mobads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setAppSid(Context context, String appSid) {
    }

    // No ad is loading, so pause and resume have nothing to hold or restart.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
