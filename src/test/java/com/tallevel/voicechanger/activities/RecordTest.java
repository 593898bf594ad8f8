/*
 * Exercises recording in the main activity: starting and stopping with the record button or the
 * back key, the WAV file written at AppConfig.MAIN_FILE, deletion, the missing-storage path and
 * the countdown limit. The @Before hook feeds the recorder input that blocks about as long as real
 * audio would, so elapsed time and the countdown behave as they would with a live microphone.
 * assertRecorded() checks that the state is 2, that the WAV header agrees with the file size and
 * the recorder's sample rate, and that the same rate is stored as the recording frequency.
 */
package com.tallevel.voicechanger.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.*;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.d.PreferencesStore;
import com.tallevel.voicechanger.services.FMODService;
import com.templa.voicechanger.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.time.Duration;

public class RecordTest extends AppTestBase {

    @Before
    public void microphone() {
        // Silence in real time at 44.1 kHz, 16-bit mono
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                // n bytes of 16-bit mono at 44.1 kHz last about n/88 ms, since that audio runs at
                // 88.2 bytes per ms. The extra 1 ms keeps small reads from returning at once; for
                // example, 4096 bytes park 1 + 46 = 47 ms.
                java.util.concurrent.locks.LockSupport.parkNanos((1 + n / 88) * 1000000L);
                // Always reports a full read of n bytes.
                return n;
            }
        });
    }

    private void back() {
        // Back is sent as a key-down only. It stops a running recording, and from idle with a
        // recording present it returns to state 2.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private void assertRecorded() throws Exception {
        assertEquals(2, activity.recordingState);
        // The header is read little-endian, as WAV stores it.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(AppConfig.MAIN_FILE).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // In the 44-byte header, offset 40 holds the data size, offset 4 the RIFF size (36 plus
        // data) and offset 24 the sample rate.
        int data = wav.getInt(40);
        assertTrue(data > 0);
        assertEquals(wav.capacity(), 44 + data);
        assertEquals(36 + data, wav.getInt(4));
        assertEquals(activity.recorder.getSampleRate(), wav.getInt(24));
        // The stored recording frequency must follow the recorder's rate, replacing the 8000 put
        // there before recording.
        assertEquals(activity.recorder.getSampleRate(), FMODService.getRecordingFrequency(activity));
        assertEquals(View.VISIBLE, activity.listLayout.getVisibility());
    }

    @Test
    public void recordStopDelete() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        PreferencesStore.putInt(activity, "recfr", 8000); // an earlier import's rate
        activity.recordImageButton.performClick();
        assertEquals(1, activity.recordingState);
        assertEquals(activity.getString(R.string.tap_to_stop), activity.recordingStatusTextView.getText().toString());
        assertEquals(View.VISIBLE, activity.recordingTimeTextView.getVisibility());
        assertEquals(View.VISIBLE, activity.recordingProgressBar.getVisibility());
        // Lets the recorder gather about 200 ms of audio so that the data chunk is not empty.
        Thread.sleep(200);
        back();
        assertRecorded();
        // A tap in state 2 goes back to idle (0); back then returns to 2 with the recording kept
        // and the effects list filled.
        activity.recordImageButton.performClick();
        assertEquals(0, activity.recordingState);
        back();
        assertEquals(2, activity.recordingState);
        // The effects list has 35 rows, and row 6 is the backwards effect with its own icon.
        assertEquals(35, activity.effectsAdapter.getCount());
        View row = activity.effectsAdapter.getView(6, null, activity.effectsListView);
        assertEquals(activity.getString(R.string.effect_backwards), ((TextView) row.findViewById(R.id.effectName)).getText().toString());
        assertEquals(R.drawable.icon_backwards, shadowOf(((ImageView) row.findViewById(R.id.effectIcon)).getDrawable()).getCreatedFromResId());

        runService(); // drains the stops so far
        MenuItem delete = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.deleteMenu);
        assertTrue(delete.isVisible());
        activity.onOptionsItemSelected(delete);
        // Confirming the delete dialog removes MAIN_FILE, returns to state 0 and stops the
        // service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(AppConfig.MAIN_FILE).exists());
        assertEquals(0, activity.recordingState);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
    }

    @Test
    public void noCardThenCountdownEnds() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        // With storage unmounted, the record tap only shows the insert-card dialog and never
        // creates a recorder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity.recordImageButton.performClick();
        assertEquals(activity.getString(R.string.insert_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, activity.recordingState);
        assertNull(activity.recorder);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.recordImageButton.performClick();
        // The default limit is 120000 ms, and idling the looper for 61 s advances the countdown
        // while the recording goes on.
        assertEquals(120000, activity.countdownTimer.millisInFuture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, activity.recordingState);
        // At 61 s the time reads 01:xx and progress is about 61/120 = 0.508 of the maximum,
        // checked as 508 per mille within 20.
        assertTrue(activity.recordingTimeTextView.getText().toString().startsWith("01:"));
        assertEquals(508, activity.recordingProgressBar.getProgress() * 1000 / activity.recordingProgressBar.getMax(), 20);
        // Another 60 s passes the 120 s limit, so the countdown ends the recording by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertRecorded();

        // A recording-time flag of RemoveAdsPrefs gives 600 s
        activity.getSharedPreferences("removeads", 0).edit().putBoolean("recording_time_rewarded", true).commit();
        // The first tap leaves state 2 for idle, and the second starts a new recording whose
        // countdown reflects the flag. The third tap stops it.
        activity.recordImageButton.performClick();
        activity.recordImageButton.performClick();
        assertEquals(600000, activity.countdownTimer.millisInFuture);
        activity.recordImageButton.performClick();
    }
}
