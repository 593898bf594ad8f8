/*
 * Captures microphone audio into a WAV file on a background thread. The expected order is
 * getInstance, setOutputFile and prepare, which opens the file and writes a placeholder header.
 * Then start launches the reader thread, and stop ends the loop, joins the thread and rewrites the
 * header with the byte count. release comes last. The volatile state field is both the public
 * status and the signal that keeps the reader loop running.
 */
package com.tallevel.voicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records PCM 16-bit mono with AudioRecord into a WAV file.
 */
public class Recorder {
    private static final int[] SAMPLE_RATES = {44100, 22050, 11025, 8000};

    private final int sampleRate;
    private int bufferSize;
    private AudioRecord audioRecord;
    private volatile RecorderState state;
    private String outputFile;
    private FileOutputStream out;
    private int dataLength;
    private Thread thread;

    /**
     * A new recorder at the first sample rate the device accepts; ERROR if none does. Only
     * uncompressed PCM is recorded, whatever compressed says.
     */
    public static Recorder getInstance(boolean compressed){
        Recorder recorder = null;
        for (int rate : SAMPLE_RATES){
            // Each rejected rate's AudioRecord is released before the next rate is tried. If all
            // of them fail, the 8000 Hz recorder is returned in ERROR state.
            if (recorder != null) recorder.release();
            recorder = new Recorder(rate);
            // Stops at the first rate whose AudioRecord reaches STATE_INITIALIZED.
            if (recorder.state == RecorderState.INITIALIZING) break;
        }
        return recorder;
    }

    private Recorder(int sampleRate){
        this.sampleRate = sampleRate;
        try{
            // The minimum buffer size is used both for AudioRecord's internal buffer and for each
            // read in record.
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            state = audioRecord.getState() == AudioRecord.STATE_INITIALIZED ? RecorderState.INITIALIZING : RecorderState.ERROR;
        }catch (Exception e){
            // An unsupported rate makes getMinBufferSize return an error code, which the constructor rejects.
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Recorder -> " + sampleRate + " Hz unavailable: " + e);
            state = RecorderState.ERROR;
        }
    }

    public RecorderState getState(){
        return state;
    }

    public int getSampleRate(){
        return sampleRate;
    }

    public void setOutputFile(String outputFile){
        this.outputFile = outputFile;
    }

    public void prepare(){
        try{
            // FileOutputStream truncates any earlier file at this path.
            out = new FileOutputStream(outputFile);
            out.write(AudioProcessor.wavHeader(sampleRate, 1, 0));
            // Reset so that a second prepare on the same instance starts its count at zero.
            dataLength = 0;
            state = RecorderState.READY;
        }catch (IOException e){
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Recorder -> prepare failed: " + e);
            state = RecorderState.ERROR;
        }
    }

    public void start(){
        audioRecord.startRecording();
        state = RecorderState.RECORDING;
        // The thread starts after state has become RECORDING, so the loop's first check passes.
        thread = new Thread(this::record);
        thread.start();
    }

    private void record(){
        byte[] buffer = new byte[bufferSize];
        try{
            while (state == RecorderState.RECORDING){
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative return is an error code; it is skipped and the loop simply reads
                // again.
                if (read > 0){
                    out.write(buffer, 0, read);
                    // dataLength is written only by this thread, and stop reads it after join,
                    // which makes the final value visible there.
                    dataLength += read;
                }
            }
        }catch (IOException e){
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Recorder -> write failed: " + e);
            state = RecorderState.ERROR;
        }
    }

    public void stop(){
        // State changes before audioRecord.stop, so the loop exits once its pending read returns.
        state = RecorderState.STOPPED;
        audioRecord.stop();
        try{
            // join waits for the last write, so dataLength and the file are final before the
            // header is rewritten. For example, 10 s at 44100 Hz mono 16-bit is 882000 bytes.
            thread.join();
            // The header written by prepare has zero sizes; now the data length is known.
            out.getChannel().write(ByteBuffer.wrap(AudioProcessor.wavHeader(sampleRate, 1, dataLength)), 0);
            out.close();
        }catch (Exception e){
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Recorder -> stop failed: " + e);
            state = RecorderState.ERROR;
        }
    }

    public void release(){
        // The null check covers a constructor that threw before audioRecord was assigned.
        if (audioRecord != null) audioRecord.release();
    }
}
