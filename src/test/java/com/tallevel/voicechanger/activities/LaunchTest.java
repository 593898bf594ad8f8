/*
 * Checks what a fresh main activity shows on first launch: the idle recording state and status
 * text, the hidden effect list, the two drawer entries, which toolbar items are visible, the
 * what's-new dialog and the ad banner. Before asserting, it prints a one-line summary of the
 * toolbar title, the status text, the visible menu items and the drawer titles. A second launch
 * after a full teardown must show no new dialog, which is checked by the latest dialog still being
 * the same object.
 */
package com.tallevel.voicechanger.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobads.AdView;
import com.tallevel.voicechanger.DrawerItem;
import com.tallevel.voicechanger.RemoveAdsPrefs;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {

    @Test
    public void firstLaunch() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        StringBuilder screen = new StringBuilder("Screen: ").append(toolbar.getTitle())
                .append(" | status: ").append(((TextView) activity.findViewById(R.id.recordingStatusTextView)).getText())
                .append(" | menu:");
        // Only visible items are listed, so items hidden while idle, such as delete, are left out
        // of the summary.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) screen.append(" [").append(menu.getItem(i).getTitle()).append("]");
        screen.append(" | drawer:");
        for (int i = 0; i < activity.drawerAdapter.getCount(); i++)
            screen.append(" [").append(activity.getString(((DrawerItem) activity.drawerAdapter.getItem(i)).getTitleResId())).append("]");
        System.out.println(screen);

        // State 0 is idle with nothing recorded yet, which is why the effect list layout stays
        // GONE.
        assertEquals(0, activity.recordingState);
        assertEquals(activity.getString(R.string.tap_to_record), ((TextView) activity.findViewById(R.id.recordingStatusTextView)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.listLayout).getVisibility());
        assertEquals(2, activity.drawerAdapter.getCount());
        assertEquals(R.string.settings, ((DrawerItem) activity.drawerAdapter.getItem(0)).getTitleResId());
        assertEquals(R.string.saved_recordings, ((DrawerItem) activity.drawerAdapter.getItem(1)).getTitleResId());
        assertTrue(menu.findItem(R.id.openFileMenu).isVisible());
        assertTrue(menu.findItem(R.id.ttsMenu).isVisible());
        assertFalse(menu.findItem(R.id.deleteMenu).isVisible());

        // What's new on the first launch of this version
        AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(whatsNew);
        assertEquals(activity.getString(R.string.whats_new), org.robolectric.Shadows.shadowOf(whatsNew).getTitle().toString());

        // The Baidu banner, and the unpaid inventory leaves the ads on
        LinearLayout layAds = (LinearLayout) activity.findViewById(R.id.layAds);
        // The first child of layAds must be the ad banner view.
        assertTrue(layAds.getChildAt(0) instanceof AdView);
        assertNotNull(activity.purchaseHelper);
        // With the purchase helper created and no ad removal stored, ads stay on and the banner
        // wrapper is visible.
        assertTrue(RemoveAdsPrefs.shouldShowAds(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adBannerWrapper).getVisibility());

        // Not on the second launch
        controller.pause().stop().destroy();
        launch(new Intent(Intent.ACTION_MAIN));
        // assertSame fails if any dialog was shown on this launch, since the latest dialog would
        // then be a different object.
        assertSame(whatsNew, ShadowAlertDialog.getLatestAlertDialog());
    }
}
