/*
 * Covers the settings screen, the saved-recordings list and returning a voice to an app that asked
 * with ACTION_PICK. tapDrawer() clicks a drawer row and checks the request code of the activity it
 * starts: 200 for settings, 300 for saved recordings. Child activities are built from the intent
 * the main activity started, and their results are handed back through receiveResult. runService()
 * is called after each action that starts the service and before its effects are checked.
 */
package com.tallevel.voicechanger.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.LameMp3Encoder;
import com.tallevel.voicechanger.d.PreferencesStore;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;

public class SettingsSavedTest extends AppTestBase {

    private IntentForResult tapDrawer(int row, int request) {
        activity.drawerListView.performItemClick(null, row, row);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, started.requestCode);
        return started;
    }

    @Test
    public void ltmStartsEngineAtRecordingFrequency() throws Exception {
        writeWav(AppConfig.ORIGIN_SOUND_PATH, 22050, 1, 0.2);
        launch(new Intent(Intent.ACTION_MAIN));
        IntentForResult settings = tapDrawer(0, 200);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        // Clicking the first preference row turns the "ltm" checkbox on. The settings screen then
        // returns cancelled to the main activity.
        screen.getListView().performItemClick(null, 0, 0);
        assertTrue(((CheckBoxPreference) screen.findPreference("ltm")).isChecked());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // The stored 44100 differs from the 22050 Hz origin file, showing the value comes from the
        // recorder rather than from the file.
        activity.effectsAdapter.getView(0, null, activity.effectsListView).performClick();
        runService();
        // The engine asked for the recording frequency, which stores the recorder's rate
        assertEquals(44100, PreferencesStore.getInt(activity, "recfr", -1));
    }

    @Test
    public void savedRecordingPlays() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        String mp3 = AppConfig.SAVED_FOLDER + "/a.mp3";
        // An MP3 made from a 0.3 s WAV in SAVED_FOLDER gives the list exactly one entry.
        writeWav(AppConfig.tempFile, 22050, 1, 0.3);
        LameMp3Encoder.getInstance().encode(AppConfig.tempFile, 64, mp3, 22050);
        SavedRecordingsActivity list = Robolectric.buildActivity(SavedRecordingsActivity.class, tapDrawer(1, 300).intent).setup().get();
        assertEquals("a.mp3", list.getListAdapter().getItem(0));
        list.getListView().performItemClick(null, 0, 0);
        // peek leaves the play intent queued, so runService can still start it afterwards.
        Intent play = shadowOf(activity.getApplication()).peekNextStartedService();
        assertEquals("action.FMODService.play_file", play.getAction());
        assertEquals(mp3, play.getStringExtra("extra.FMODService.filePath"));

        ArrayList<Integer> statuses = new ArrayList<>();
        // Status broadcasts are local; the test collects them and waits until a status of 0
        // arrives.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { statuses.add(i.getIntExtra("extra.FMODService.status", -1)); }
        }, new IntentFilter("broadcast.FMODService.status"));
        long start = System.nanoTime();
        runService();
        waitFor(() -> statuses.contains(0));
        // to the speaker the stand-in keeps time, so a played 0.3 s file takes that long
        assertTrue(System.nanoTime() - start >= 300_000_000L);
    }

    @Test
    public void pickReturnsSavedVoice() throws Exception {
        writeWav(AppConfig.ORIGIN_SOUND_PATH, 22050, 1, 0.3);
        Intent pick = new Intent(Intent.ACTION_PICK).setType("audio/*");
        launch(pick);
        // In pick mode each effect row has a select button reading "send".
        Button send = activity.effectsAdapter.getView(0, null, activity.effectsListView).findViewById(R.id.selectButton);
        assertEquals(activity.getString(R.string.send), send.getText().toString());
        send.performClick();
        // The send waits as pendingAction 6 until the service has run. Then the activity finishes
        // with RESULT_OK and the URI of a non-empty MP3 in SAVED_FOLDER.
        assertEquals(6, activity.pendingAction);
        runService();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        File saved = new File(uri.getPath());
        assertEquals(AppConfig.SAVED_FOLDER, saved.getParent());
        assertTrue(saved.getName().endsWith(".mp3") && saved.length() > 0);

        // From saved recordings: the tapped file goes back under request 300
        launch(pick);
        // A second pick-mode launch takes the result from the saved list instead, whose only file
        // is the one just saved.
        IntentForResult request = tapDrawer(1, 300);
        Activity list = Robolectric.buildActivity(SavedRecordingsActivity.class, request.intent).setup().get();
        ((SavedRecordingsActivity) list).getListView().performItemClick(null, 0, 0);
        // The list's result code and intent are passed straight back, and the main activity
        // finishes with the same URI as the first half.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(uri, shadowOf(activity).getResultIntent().getData());
    }
}
