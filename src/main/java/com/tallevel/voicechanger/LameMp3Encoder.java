/*
 * Reads a WAV's header with the shared parser, then streams its PCM through a jump3r LameEncoder
 * in buffer-sized chunks, writing MP3 bytes as they come. encodeFinish then flushes the encoder's
 * last frames. A single shared instance holds a volatile cancel flag that another thread can set.
 * encode clears that flag on entry, so a cancel made before the call has no effect. encode returns
 * nothing, and any exception is caught and only logged in debug builds.
 */
package com.tallevel.voicechanger;

import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Encodes a 16-bit PCM WAV to MP3 with jump3r (a Java port of LAME).
 */
public class LameMp3Encoder {
    private static final LameMp3Encoder instance = new LameMp3Encoder();

    private volatile boolean cancelled = false;

    public static LameMp3Encoder getInstance(){
        return instance;
    }

    /**
     * Stops a running encode after its current chunk.
     */
    public void cancelEncoding(){
        cancelled = true;
    }

    /**
     * setting is the constant bitrate in kbit/s; LAME takes the nearest MPEG bitrate (69 -> 64).
     * sampleRate is the rate of the WAV's samples.
     */
    public void encode(String wavPath, int setting, String mp3Path, int sampleRate){
        cancelled = false;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(wavPath)));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))){
            // Only the channel count is taken from the header, and the stream is left at the first
            // data byte. The rate comes from the caller, and the sample size is taken to be 16
            // bits.
            int channels = AudioProcessor.readWavHeader(in)[1];
            // The AudioFormat arguments are rate, 16 bits, channels, signed and little-endian, the
            // layout that AudioProcessor and Recorder write.
            LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false),
                    setting, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int length;
            // The flag is checked once per chunk, so a cancel ends the loop but encodeFinish below
            // still flushes what was already encoded.
            while (!cancelled && (length = fill(in, pcm)) > 0){
                // encodeBuffer returns the number of MP3 bytes it produced, which can be 0 while
                // the encoder is still collecting a full frame.
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, length, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            encoder.close();
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "LameMp3Encoder -> " + (cancelled ? "cancelled: " : "encoded: ") + mp3Path);
        }catch (Exception e){
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "LameMp3Encoder -> failed: " + e);
        }
    }

    // Reads until the buffer is full or the file ends, so chunks hold whole sample frames.
    private static int fill(DataInputStream in, byte[] buffer) throws java.io.IOException{
        int length = 0, read;
        while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) length += read;
        return length;
    }
}
