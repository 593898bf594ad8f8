/*
 * Drives the toolbar's text-to-speech item through Robolectric. check picks the item and answers
 * the voice-data check, ok types text into the prompt and reports the engine initialized, and
 * ended waits for the engine to shut down and checks the outcome. The tests call them in that
 * order, because each step acts on what the previous one started.
 */
package com.tallevel.voicechanger.activities;

import static android.speech.tts.TextToSpeech.Engine.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.tallevel.voicechanger.AppConfig;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

public class TextToSpeechTest extends AppTestBase {
    /**
     * Expects the menu item to start ACTION_CHECK_TTS_DATA with request 1100 and delivers the
     * given result code for that intent. It then returns the next activity started: null after
     * CHECK_VOICE_DATA_PASS, the installer intent after CHECK_VOICE_DATA_FAIL.
     */
    Intent check(int result) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.ttsMenu));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(ACTION_CHECK_TTS_DATA, started.getAction());
        shadowOf(activity).receiveResult(started, result, null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // OK with the text; the engine reports ready
    ShadowTextToSpeech ok(AlertDialog prompt, String text) {
        ((EditText) prompt.findViewById(R.id.inputEditText)).setText(text);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Blank text starts no engine, so there is no instance, and null tells the caller that the
        // prompt is still open.
        if (tts == null) return null;
        assertFalse(prompt.isShowing());
        assertTrue(activity.loadingDialog.isShowing());
        // Firing SUCCESS on the captured listener is what lets the activity go on to synthesize.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts);
    }

    /**
     * The toast id tells success (completed_succefully) from failure (error), and the loading
     * dialog must be gone in both cases.
     */
    void ended(ShadowTextToSpeech tts, int toast) throws Exception {
        waitFor(tts::isShutdown);
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void typedTextBecomesRecording() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        assertNull(check(CHECK_VOICE_DATA_PASS));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(ok(prompt, "   "));
        assertTrue(prompt.isShowing());

        ShadowTextToSpeech tts = ok(prompt, "Hello there");
        // The synthesized bytes at tempFile are read before onDone, so that the output file can
        // afterwards be shown to be an exact copy of them.
        File spoken = tts.getLastSynthesizeToFile();
        assertEquals(AppConfig.tempFile, spoken.getPath());
        byte[] sound = Files.readAllBytes(spoken.toPath());
        tts.getUtteranceProgressListener().onDone("conversion");
        ended(tts, R.string.completed_succefully);
        assertArrayEquals(sound, Files.readAllBytes(new File(AppConfig.outputFile).toPath()));
        assertEquals(2, activity.recordingState);
    }

    @Test
    public void missingDataInstallsAndFailedSynthesisReports() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(ACTION_INSTALL_TTS_DATA, check(CHECK_VOICE_DATA_FAIL).getAction());
        // The menu is chosen again after the installer starts, and this time a pass brings up the
        // prompt.
        check(CHECK_VOICE_DATA_PASS);
        ShadowTextToSpeech tts = ok(ShadowAlertDialog.getLatestAlertDialog(), "Hello");
        tts.getUtteranceProgressListener().onError("conversion");
        ended(tts, R.string.error);
        assertEquals(0, activity.recordingState);
    }
}
