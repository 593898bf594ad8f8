/*
 * Copies a WAV's sample data into a new mono WAV and appends zeros. The header is written twice:
 * first with length 0, then over the first bytes once the byte count is known.
 */
package com.tallevel.voicechanger.d;

import android.util.Log;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AudioProcessor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class SilenceInserter {

    /**
     * Writes wavOut: the samples of wavIn (16-bit mono at frequency) followed by the given seconds
     * of silence.
     */
    public static void addSilence(String wavIn, int frequency, String wavOut, int seconds){
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wavIn)));
             FileOutputStream out = new FileOutputStream(wavOut)){
            AudioProcessor.readWavHeader(in);
            out.write(AudioProcessor.wavHeader(frequency, 1, 0));
            // The input's samples are copied to its end, so a header never fixed by its writer
            // does not matter.
            byte[] buffer = new byte[8192];
            int length = 0;
            for (int read; (read = in.read(buffer)) > 0; length += read) out.write(buffer, 0, read);
            // Two bytes per 16-bit mono sample, so 44100 Hz for 2 seconds adds 176400 zero bytes.
            byte[] silence = new byte[frequency * 2 * seconds];
            out.write(silence);
            length += silence.length;
            // The positional write at offset 0 leaves the file position alone, and length counts
            // only the data bytes.
            out.getChannel().write(ByteBuffer.wrap(AudioProcessor.wavHeader(frequency, 1, length)), 0);
        }catch (IOException e){
            // On failure the partial output stays, and it is logged only in debug builds.
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "SilenceInserter -> failed: " + e);
        }
    }
}
