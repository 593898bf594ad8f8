/*
 * Exercises the effect list and FMODService. sent peeks at the oldest pending service start and
 * checks its action and effect extra together. The play test clicks the helium row (index 1,
 * effect 100): the first click selects it and sends play, the row deselects itself when the sound
 * ends, and a click while it plays again sends stop. render drives the service by hand to write a
 * WAV file and returns its 16-bit samples. The last test checks that effect 0 copies the
 * recording, 700 reverses it and 3300 shortens it.
 */
package com.tallevel.voicechanger.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.EffectItem;
import com.tallevel.voicechanger.activities.AppTestBase;
import com.templa.voicechanger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;

public class PlayEffectTest extends AppTestBase {

    private void sent(String action, int effect) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // Joins action and effect so one assertion covers both, e.g. "action.FMODService.play100";
        // a start without the extra reads as -1.
        assertEquals(action + effect, intent.getAction() + intent.getIntExtra("extra.FMODService.effect", -1));
    }

    @Test
    public void playToTheEndThenStop() throws Exception {
        writeWav(AppConfig.ORIGIN_SOUND_PATH, 44100, 1, 0.3);
        launch(new Intent(Intent.ACTION_MAIN));
        ListView list = (ListView) activity.findViewById(R.id.list);
        Adapter adapter = list.getAdapter();
        EffectItem helium = (EffectItem) adapter.getItem(1);
        View row = adapter.getView(1, null, list);

        row.performClick();
        assertTrue(helium.isSelected());
        sent("action.FMODService.play", 100);
        runService();
        assertEquals(44100, service.soundFrequency);
        // The 0.3 s recording gives 300, so soundLength counts milliseconds.
        assertEquals(300, service.soundLength);
        waitFor(() -> !helium.isSelected()); // status 0 when the sound ends
        assertFalse(service.isPlaying());

        // This click plays the sound again; the next click, made while it plays, deselects the row
        // and sends stop without an effect.
        row.performClick();
        runService();
        row.performClick();
        assertFalse(helium.isSelected());
        sent("action.FMODService.stop", -1);
    }

    /** Renders the recording to a WAV file as PlaybackTask's mode 1 does. */
    private short[] render(int effect) throws Exception {
        // The output file is set before the sound is loaded and played, in the same order as
        // PlaybackTask's mode 1.
        service.setFileOutput(AppConfig.WAV_OUTPUT_PATH, service.soundFrequency);
        assertTrue(service.loadSound(AppConfig.ORIGIN_SOUND_PATH));
        // Only effect 700 is prepared with 1; every other effect gets 0.
        service.prepareForPlay(effect == 700 ? 1 : 0);
        service.setEffect(effect);
        service.playPrepared();
        service.envelope = new Float[10];
        // Each step passes the time reached after n DSP buffers, in ms: with a 1024-sample buffer
        // at 8000 Hz, step n passes n*128. The 1000L keeps the product in long arithmetic.
        for (int n = 1; service.isPlaying(); n++) service.applyEffect(effect, n * 1000L * service.dspBufferSize / service.soundFrequency);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(AppConfig.WAV_OUTPUT_PATH).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 24 of the 44-byte WAV header holds the sample rate; the output follows
        // soundFrequency, which is 8000 here.
        assertEquals(8000, wav.getInt(24));
        // Offset 40 holds the data size in bytes, halved for 16-bit samples, and the samples start
        // right after the header at 44.
        short[] samples = new short[wav.getInt(40) / 2];
        wav.position(44);
        wav.asShortBuffer().get(samples);
        return samples;
    }

    @Test
    public void renderBackwardsAndShrinking() throws Exception {
        short[] recording = writeWav(AppConfig.ORIGIN_SOUND_PATH, 8000, 2, 0.5);
        // The service is built and started directly, without launching the activity.
        service = Robolectric.buildService(FMODService.class).create().get();
        service.onStartCommand(new Intent("action.FMODService.broadcastStatus"), 0, 1);

        assertArrayEquals(recording, render(0));
        short[] backwards = render(700);
        for (int i = 0; i < recording.length; i++) assertEquals(recording[recording.length - 1 - i], backwards[i]);
        // Effect 3300 must leave fewer than 70% of the original samples.
        assertTrue(render(3300).length < recording.length * 0.7);
        assertNotNull(new PlaybackTask(service, 0, 0, null).execute(0).get()); // varargs of a raw task
    }
}
