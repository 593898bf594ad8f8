/*
 * Gives Robolectric tests a way to drive MainActivity end to end, with storage mounted and no app
 * folder at the start. launch waits for InitTask, and runService replays the app's FMODService
 * stops and starts on one real instance. pick and render walk the effect menu and the rendering it
 * triggers, and waitFor polls the main looper with a timeout.
 */
package com.tallevel.voicechanger.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupMenu;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.d.FileUtils;
import com.tallevel.voicechanger.services.FMODService;
import com.templa.voicechanger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.concurrent.Callable;

/** Launches the app as the launcher does and hands the services it starts to a real FMODService. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FMODService service;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deleting APP_FOLDER keeps one test's recordings and outputs out of the next.
        FileUtils.deleteRecursive(new File(AppConfig.APP_FOLDER));
    }

    @After
    public void stopService() {
        // Ends the service instance a test left running.
        if (service != null) service.onDestroy();
    }

    protected MainActivity launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The wait ends once InitTask has finished or none was published.
        waitFor(() -> activity.initTask == null || activity.initTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return activity;
    }

    /** Delivers the stops and then the intents the app sent to FMODService, as the system would. */
    protected void runService() throws Exception {
        // Stops are handled first: each one destroys and forgets the current instance, so a later
        // start builds a fresh service.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            if (service != null) service.onDestroy();
            service = null;
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Started services other than FMODService are drained and skipped.
            if (!FMODService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(FMODService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
        }
        // Runs whatever the service posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the effect row's menu and clicks the item. */
    protected void pick(int row, int item) {
        activity.effectsAdapter.getView(row, null, activity.effectsListView).findViewById(R.id.selectButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // item is a menu item id, looked up in the menu that was shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The service renders the effect while the loading dialog shows, then the pending action ends. */
    protected void render() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.loadingDialog.isShowing());
        runService();
        // pendingAction returns to 0 when the action ends, so the dialog must be gone by then.
        waitFor(() -> activity.pendingAction == 0);
        assertFalse(activity.loadingDialog.isShowing());
    }

    /** Writes a 16-bit PCM WAV of a 440 Hz tone (the same in every channel) and returns its samples per channel. */
    protected static short[] writeWav(String path, int rate, int channels, double seconds) throws Exception {
        short[] samples = new short[(int) (rate * seconds)];
        // The file is a 44-byte header plus two bytes per sample per channel: 8000 Hz for 0.5 s in
        // stereo is 4000 samples, 16000 data bytes and a 16044-byte file.
        java.nio.ByteBuffer data = java.nio.ByteBuffer.allocate(44 + samples.length * channels * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + samples.length * channels * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(samples.length * channels * 2);
        for (int i = 0; i < samples.length; i++) {
            // i % 7 adds 0 to 6 to each sample, so the tone is not a pure sine.
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate) + i % 7);
            for (int c = 0; c < channels; c++) data.putShort(samples[i]);
        }
        new File(path).getParentFile().mkdirs();
        java.nio.file.Files.write(new File(path).toPath(), data.array());
        return samples;
    }

    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds, idling the looper every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle runs work posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
