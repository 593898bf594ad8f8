/*
 * Covers the rate prompt, the what's-new dialog shown once per version, and the invitation
 * notification. launchedDialog() resets the "apprater" preferences to a chosen launch count and
 * rated flag, with a first-launch time a little over two days back. It then clears the dialog
 * record, launches the main activity and returns the latest dialog's message, or null. Other
 * stored state survives between calls within a test, so call order matters: the first launch of a
 * version shows what's new, and only later launches can show the rate prompt.
 */
package com.tallevel.voicechanger.activities;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.c.InvitationNotification;
import com.tallevel.voicechanger.d.AppRater;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatePromptTest extends AppTestBase {
    final Context app = RuntimeEnvironment.getApplication();

    private String launchedDialog(long count, boolean rated) throws Exception {
        // The first-launch time is set two days plus one minute back, so the install counts as
        // more than two days old without sitting on the boundary.
        app.getSharedPreferences("apprater", 0).edit().clear().putBoolean("dontshowagain", rated).putLong("launch_count", count)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L - 60000).commit();
        // The reset makes a null result mean that this launch showed no dialog.
        ShadowAlertDialog.reset();
        launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void rateDialogButtons() throws Exception {
        // A launch that shows what's new does not also prompt
        assertNotEquals(AppRater.getRateMessage(app), launchedDialog(6, false));
        // Positive and negative both mark the app as rated, while neutral does not and keeps the
        // rate item available instead. No button lets the prompt show again.
        for (int button : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            assertEquals(AppRater.getRateMessage(app), launchedDialog(6, false));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Idling the main looper runs whatever the click posted before the preferences are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(AppRater.shouldShowRateDialog(app));
            assertEquals(button != BUTTON_NEUTRAL, AppRater.hasUserRated(app));
            assertEquals(button == BUTTON_NEUTRAL, AppRater.shouldShowRateItem(app));
            // Only the positive button opens RATE_DIALOG_PARAMS as the data of a new activity.
            if (button == BUTTON_POSITIVE)
                assertEquals(AppConfig.RATE_DIALOG_PARAMS, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void whatsNewOncePerVersion() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With launch count 0 the rate prompt stays away. So at one version code the first launch
        // shows what's new and the second shows nothing.
        assertNotNull(launchedDialog(0, false));
        assertNull(launchedDialog(0, false));
        // Raising versionCode in the package manager's mutable info makes the next launch the
        // first of a new version, and its dialog includes the first release note.
        info.versionCode++;
        assertTrue(launchedDialog(0, false).contains(app.getResources().getStringArray(R.array.release_notes)[0]));
        info.versionCode++;
        // With dontshowagain set, even a new version shows no dialog.
        assertNull(launchedDialog(0, true));
    }

    @Test
    public void invitationTapShowsMessage() throws Exception {
        new InvitationNotification(app).show();
        // The invitation is posted with notification id 1000 and auto-cancels on tap. Its content
        // intent carries the message in an extra.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals(app.getString(R.string.invitation_accepted), shadowOf(n).getContentTitle());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        String message = tap.getStringExtra("MainActivity.extra.message");
        assertTrue(message.startsWith(app.getString(R.string.invitation_accepted_desc)));
        // The message is shown in a dialog both when the tap starts the activity and when it
        // reaches an already running one through newIntent.
        launch(tap);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        controller.newIntent(tap);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The increase-recording action shares text containing RATE_DIALOG_PARAMS through a
        // chooser.
        activity.increaseRecordingLayout_Click(null);
        assertTrue(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.RATE_DIALOG_PARAMS));
    }
}
