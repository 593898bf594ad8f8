/*
 * Android service that owns a native FMOD audio engine. It loads the native libraries once and
 * initializes the engine on a non-null start intent while not yet initialized. It then turns each
 * intent action into a load, play, stop, save or status request. Playback runs on a single
 * AsyncTask, PlaybackTask or FilePlaybackTask, which calls back into the protected helpers here;
 * starting a new task cancels the current one. The lock is held by initialization, by shutdown and
 * by the whole of PlaybackTask.runPlayback, so shutdown waits for a running playback pass. Status
 * changes are sent as local broadcasts.
 */
package com.tallevel.voicechanger.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.LameMp3Encoder;
import com.tallevel.voicechanger.Recorder;
import com.tallevel.voicechanger.RecorderState;
import com.tallevel.voicechanger.d.MathUtils;
import com.tallevel.voicechanger.d.PreferencesStore;

import java.io.File;
import java.util.Locale;

import org.fmod.FMOD;

public class FMODService extends Service {
    
    static{
        System.loadLibrary("fmod");
        System.loadLibrary("fmod_wrapper");
    }

    /**
     * Set after FMOD.init and cBegin run under lock, and cleared in onDestroy; while it is false
     * the helper methods skip their native calls.
     */
    protected boolean initialized = false;
    /**
     * Sample rate in Hz and length in milliseconds of the loaded sound, set by loadSound and reset
     * to 0 when loading fails; the effects and the save path scale from them.
     */
    protected int soundFrequency = 0;
    protected int soundLength = 0;
    /**
     * Engine DSP buffer length, which PlaybackTask divides by soundFrequency to get milliseconds
     * per buffer.
     */
    protected int dspBufferSize = 0;

    /**
     * Last broadcast status: 1 when a task starts, 0 from PlaybackTask once playback ends.
     */
    protected int status = 0;
    protected AsyncTask task = null;
    
    protected Object lock = new Object();
    
    //clears DSP
    protected void clearDsp(){
        if (initialized){
            cRemoveAllDSP();
        }
    }
    
    protected void prepareForPlay(int outputType){
        if (initialized){
            cPrepareForPlay(outputType);
        }
    }
    
    protected void playPrepared(){
        if (initialized){
            cPlayPrepared();
        }
    }
    
    protected void setSpeakerOutput(){
        if (initialized){
            cSetSpeakerOutput();
        }
    }
    
    //Returns true if it's playing
    protected boolean isPlaying(){
        return initialized ? cIsPlaying() : false;
    }
    
    //Carga un sonido
    public boolean loadSound(String filePath){
        // Stays true when the engine is not initialized, so the caller gets true although nothing
        // was loaded.
        boolean retorno = true;
        
        if (initialized){
            // The extension test ignores case, so ".MP3" also opens as a stream; every other path
            // is loaded as a full sound.
            if (filePath.toLowerCase(Locale.getDefault()).endsWith(".mp3")){
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Creating stream: " + filePath);
                retorno = cCreateStream(filePath);
            }else{
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Creating sound: " + filePath);
                retorno = cCreateSound(filePath);
            }
            
            if (retorno){
                // The engine reports a float rate, which is truncated to whole Hz here.
                soundFrequency = (int)cGetSoundFrequency();
                soundLength = cGetSoundLength();
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Sound loaded: " + filePath + "\n" + soundFrequency + "Hz " + soundLength + " ms");
            }else{
                soundFrequency = 0;
                soundLength = 0;
                if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "Error loading: " + filePath);
            }
        }
        
        return retorno;
    }
    
    /**
     * PlaybackTask calls this once per loop pass with the elapsed time. Each case sets pitch,
     * frequency or volume as a function of millis, and effects without a case keep what setEffect
     * set up.
     */
    void applyEffect(int effect, long millis){
        if (initialized){
            final float milisegundos = millis;
            
            switch (effect){
            case 1600:
            case 2100:
                // sin(millis * 0.1) changes sign about every 31.4 ms, so the value toggles: millis
                // 10 gives sin(1) > 0 and pitch 0.95, and millis 40 gives sin(4) < 0 and pitch
                // 0.85.
                cSetPitchShift(Math.sin(milisegundos * 0.1f) < 0 ? 0.85f : 0.95f);
                break;
            case 2000:
                cSetPitchShift(Math.sin(milisegundos * 0.1f) > 0 ? 1.7f : 2.0f);
                break;
                
            case 2800:
                // At 44100 Hz this alternates between 26460 and 61740 Hz.
                cSetFrequency(soundFrequency * ((float)Math.sin(milisegundos * 0.1f) > 0 ? 0.6f : 1.4f));
                break;
            case 1900:
                cSetPitchShift(Math.sin(milisegundos * 0.1f) > 0 ? 1.15f : 1.45f);
                break;
            case 1800:
                final float donaldRelativeTime = milisegundos * 0.025f;
                // The integer division removes whole multiples of 3, giving a phase in [0, 3). For
                // example, millis 100 gives 2.5, whose int part 2 divided by 3 is 0, so the phase
                // stays 2.5.
                final float donaldFase = donaldRelativeTime - (int)donaldRelativeTime / 3 * 3;
                // This equals (phase - 1) squared, so f runs 1, then 0, then 4 over each 120 ms
                // cycle; phase 2.5 gives f = 2.25.
                final float f = donaldFase * (donaldFase - 2.0f) + 1.0f;
                cSetFrequency(soundFrequency * MathUtils.mapRange(f, 0f, 1f, 0.8f, 0.85f));
                // Volume stays 1 while f is at most 1.3 and drops as f grows, so f = 2.25 gives
                // about 0.58; the zero check avoids dividing by zero at phase 1.
                cSetVolume( (f != 0) ? Math.min(1f, 1.3f / f) : 1f);
                break;
            case 2400:
                // The sine here has a period of about 628 ms, and its -1..1 range is handed to
                // mapRange with the bounds 0.85..1.5 as the frequency factor.
                cSetFrequency(soundFrequency * MathUtils.mapRange((float)Math.sin(milisegundos * 0.01f), -1f, 1f, 0.85f, 1.5f));
                break;
                
            case 3200:
            case 3300:
                // The slots are 0 for the target ratio, 1 for the current frequency, 2 for the
                // rate in Hz per second and 3 for the previous millis. PlaybackTask allocates a
                // fresh array per run, so each null check fills its slot on the first call only.
                if (envelope[0] == null) envelope[0] = (effect == 3300 ? 2.5f : 0.25f);
                // The rate follows v² = v0² + 2·a·s, with s the sample count, so the frequency
                // ramps linearly to the ratio times the loaded rate by the sound's end. For
                // example, 44100 Hz, 2000 ms and ratio 2.5 give (110250² − 44100²) / (44100·2·2) =
                // 57881.25 Hz/s, while ratio 0.25 gives a negative rate.
                if (envelope[2] == null) envelope[2] = (float)((Math.pow(soundFrequency * envelope[0], 2) - Math.pow(soundFrequency, 2)) / (soundFrequency * (soundLength / 1000f) * 2));
                if (envelope[1] == null) envelope[1] = (float)soundFrequency;
                // The first call measures from 0, and every later call advances the frequency by
                // the time since the previous one.
                float deltaTime = (millis - (envelope[3] == null ? 0f : envelope[3])) / 1000f;
                envelope[1] = envelope[1] + (deltaTime * envelope[2]);
                cSetFrequency(envelope[1]);
                envelope[3] = (float)millis;
                break;
            }
        }
    }
    
    //Lee la última frecuencia de grabación
    public static int getRecordingFrequency(Context context){
      // A saved rate under "recfr" wins; -1 means none is saved yet.
      int frecuencia = PreferencesStore.getInt(context, "recfr", -1);
      
      if (frecuencia != -1){
          if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Frequency retrieved from preferences: " + frecuencia + " Hz");
      }else{
        Recorder extAudioRecorder = Recorder.getInstance(false);
        // The recorder rate is used and saved only in the INITIALIZING state. Otherwise 44100 is
        // returned unsaved, so a later call tries the recorder again.
        if (extAudioRecorder.getState() == RecorderState.INITIALIZING){
            frecuencia = extAudioRecorder.getSampleRate();
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Frequency retrieved from ExtAudioRecorder: " + frecuencia + " Hz");
            saveRecordingFrequency(context, frecuencia);
        }else{
          frecuencia = 44100;
          if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Could not retrieve frequency: " + frecuencia + " Hz");
        }
      }
      
      return frecuencia;
    }
    
    //Guarda la última frecuencia de grabación
    public static void saveRecordingFrequency(Context context, int frequency){
      if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Frequency saved: " + frequency + " Hz");
      PreferencesStore.putInt(context, "recfr", frequency);
    }
    
    public void startEffect(int effect, int outputType){
        startEffectTask(effect, outputType, null);
    }
    
    public void startEffectTask(int effect, int outputType, String mp3Title){
        if (initialized){
            // The old task is cancelled first, and status 1 is broadcast so listeners see playback
            // begin.
            cancelTask();
            setStatus(1);
            
            //Start task
            task = new PlaybackTask(this, outputType, effect, mp3Title);
            // PlaybackTask ignores this array and uses the effect given to its constructor.
            task.execute(new Integer[]{effect});
        }
    }
    
    public void startFilePlayback(String filePath){
        if (initialized){
            cancelTask();
            setStatus(1);
            
            //Start task
            task = new FilePlaybackTask(this, filePath);
            task.execute(new Integer[0]);
        }
    }
    
    protected void setFileOutput(String filePath, int frequency){
        if (initialized){
            cSetFileOutput(filePath, frequency);
        }
    }
    
    protected void cancelTask(){
        // cancel(false) does not interrupt the thread; the task stops at its next isCancelled
        // check, and any MP3 encoding in progress is cancelled too.
        if (task != null && !task.isCancelled()){
            task.cancel(false);
            LameMp3Encoder.getInstance().cancelEncoding();
        }
    }
    
    public void setEffect(int effect){
        if (initialized){
            // applyEffect alters volume and frequency during play, so both are reset before the
            // new effect's DSP is added.
            clearDsp();
            cSetVolume(1f);
            cSetFrequency(soundFrequency);
            cAddEffect(effect, soundFrequency);
        }
    }
    
    protected void pause(){
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> pause()");
        
        cPause(true);
        
        if (initialized){
            cancelTask();
        }
    }
    
    public void setStatus(int status){
        setStatusWithExtras(status, null);
    }
    
    public void setStatusWithExtras(int status, Bundle extras){
        this.status = status;
        broadcastStatus(extras);
    }
    
    public void broadcastCurrentStatus(){
        broadcastStatus(null);
    }
    
    public void broadcastStatus(Bundle extras){
        Intent intent = new Intent("broadcast.FMODService.status");
        intent.putExtra("extra.FMODService.status", status);
        // Extras are merged after the status extra, so a bundle key with the same name replaces
        // it.
        if (extras != null) intent.putExtras(extras);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    /**
     * Per-run state for effects 3200 and 3300, allocated by PlaybackTask before its loop.
     */
    Float[] envelope;
    
    /**
     * PlaybackTask reads this flag and skips restoring output and reloading once the service is
     * destroyed.
     */
    protected boolean destroyed = false;
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        destroyed = true;
        
        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> onDestroy");
        
        // Cancelling first lets the playback loop exit and release lock; the synchronized block
        // then waits for it before shutting the engine down.
        cancelTask();
        task = null;
        status = 0;
        
        synchronized (lock){
            initialized = false;
            
            cEnd();
            
            FMOD.close();
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMod closed");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        destroyed = false;
        
        if (intent != null){
            // The first intent initializes the engine whatever its action and still falls through
            // to the action checks below.
            if (!initialized){
                synchronized (lock){                
                    FMOD.init(this);
                    
                    cBegin( PreferencesStore.getBoolean(this, "ltm", false) ? getRecordingFrequency(this) : 0 );
                    dspBufferSize = cGetDSPBufferSize();
                    int dspNumBuffers = cGetDSPNumBuffers();
                    
                    initialized = true;
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMOD Initialized. DSPBufferLength = " + dspBufferSize + ", DSPNumBuffers = " + dspNumBuffers);
                    
                    File originFile = new File(AppConfig.ORIGIN_SOUND_PATH);
                    if (originFile.exists()){
                        loadSound(AppConfig.ORIGIN_SOUND_PATH);
                    }
                }
            }else if ("action.FMODService.loadOriginSound".equals(intent.getAction())){
                // Only reached once initialized, because the initializing branch already loads the
                // origin sound when the file exists.
                loadSound(AppConfig.ORIGIN_SOUND_PATH);
            }
                    
            if ("action.FMODService.play".equals(intent.getAction())){
                startEffect(intent.getIntExtra("extra.FMODService.effect", 0), 0);
            }
            if ("action.FMODService.play_file".equals(intent.getAction())){
                startFilePlayback(intent.getStringExtra("extra.FMODService.filePath"));
            }
            if ("action.FMODService.stop".equals(intent.getAction())){
                if (isPlaying()) pause();
            }
            if ("action.FMODService.saveAsAudio".equals(intent.getAction())){
                startEffectTask(intent.getIntExtra("extra.FMODService.effect", 0), 1, intent.getStringExtra("extra.FMODService.mp3Title"));
            }
            if ("action.FMODService.broadcastStatus".equals(intent.getAction())){
                broadcastCurrentStatus();
            }
        }
        
        
        return START_NOT_STICKY;
    }
    
    
    
    private native boolean cCreateSound(String name_or_data);
    private native boolean cCreateStream(String name_or_data);
    private native void cPrepareForPlay(int outputType);
    private native void cPlayPrepared();
    private native void cSetFileOutput(String filePath, int soundFrequency);
    private native void cSetSpeakerOutput();
    private native void cUpdate();
    private native float cGetSoundFrequency();
    private native int cGetSoundLength();
    private native int cGetPosition();
    private native void cSetPosition(int ms);
    private native boolean cIsPlaying();
    private native void cPause(boolean pause);
    private native void cSetVolume(float volume);
        
    //Recording frequency when real-time mode is on, otherwise 0
    private native void cBegin(int recordingFrequency);
    
    private native void cEnd();
    
    private native void cAddEffect(int effect, int soundFrequency);
    
    private native void cRemoveAllDSP();
    
    private native int cGetDSPBufferSize();
    private native int cGetDSPNumBuffers();
    
    private native void cSetPitchShift(float stretchFactor);
    private native void cSetFrequency(float frequency);
    private native void cSetEchoDelay(float delay);
    
    /**
     * Seconds of silence added before an effect is rendered to file; effects not listed get 0 and
     * use the origin sound as it is.
     */
    final int silenceSecondsFor(int effect){
        int seconds = 0;
        
        switch (effect){
        case 200:
        case 300:
        case 600:
        case 2800:
        case 3100:
            seconds = 1; break;
        
        case 1200:
        case 2300:
            seconds = 2; break;
            
        case 1300:
        case 1400:
        case 2100:
            seconds = 3; break;
        }
        
        return seconds;
    }
}
