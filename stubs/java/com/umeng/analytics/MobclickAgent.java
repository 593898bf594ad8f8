// Stand-in for the usage statistics agent: nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
