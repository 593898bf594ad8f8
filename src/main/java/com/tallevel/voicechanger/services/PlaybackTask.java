/*
 * Plays the loaded sound through FMODService with one effect and, in mode 1, renders it to a WAV
 * file, encodes that to MP3 and tags it. doInBackground converts its parameters and calls
 * runPlayback, which holds the service's lock for the whole run. onPostExecute hands the result to
 * deliverResult on the main thread. The effect is updated in a polling loop until the engine stops
 * or the task is cancelled.
 */
package com.tallevel.voicechanger.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.LameMp3Encoder;
import com.tallevel.voicechanger.d.SilenceInserter;
import com.templa.voicechanger.R;

import java.io.File;
import java.util.Calendar;

import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

class PlaybackTask extends AsyncTask{
    final FMODService service;
    final int mode;
    final int effect;
    final String title;
    
    PlaybackTask(FMODService service, int mode, int effect, String title){
        this.service = service;
        this.mode = mode;
        this.effect = effect;
        this.title = title;
    }

    protected Bundle runPlayback(Integer... params) {
        synchronized (service.lock){
            final Bundle resultado = new Bundle();
            
            // In mode 1 output goes to the WAV file at the loaded rate, and the sound is reloaded
            // from either the origin path or a silence-padded copy.
            if (mode == 1){
                service.setFileOutput(AppConfig.WAV_OUTPUT_PATH, service.soundFrequency);
                final int silenceSeconds = service.silenceSecondsFor(effect);
                if (silenceSeconds > 0){
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Adding silence seconds...");
                    SilenceInserter.addSilence(AppConfig.ORIGIN_SOUND_PATH, service.soundFrequency, AppConfig.SILENCE_SOUND_PATH, silenceSeconds);
                    service.loadSound(AppConfig.SILENCE_SOUND_PATH);
                }else{
                    service.loadSound(AppConfig.ORIGIN_SOUND_PATH);
                }
            }
            
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> playing...");
            
            // Effect 700 prepares output type 1; every other effect uses type 0.
            service.prepareForPlay(effect == 700 ? 1 : 0);
            service.setEffect(effect);
            service.playPrepared();
            
            int buffersProcesados = 0;
            // Milliseconds of audio per DSP buffer; for example, 1024 samples at 44100 Hz is about
            // 23.22 ms.
            final float millisPorBuffer = (service.dspBufferSize / (float)service.soundFrequency) * 1000;
            final Calendar tiempoInicio = Calendar.getInstance();

            // A fresh array per run makes the envelope effects restart from their initial values.
            service.envelope = new Float[10];
            //The effect is applied here
            while (!isCancelled() && service.isPlaying()){
                // Mode 0 passes the wall-clock time since the start. Mode 1 counts each loop pass
                // as one more buffer, so at 23.22 ms per buffer the third pass sends 69 (69.66
                // truncated).
                service.applyEffect(effect, (mode == 0 ? 
                        //Tiempo real
                        (Calendar.getInstance().getTimeInMillis() - tiempoInicio.getTimeInMillis()) : 
                        //Procesamiento por lotes
                        (long)(++buffersProcesados * millisPorBuffer)));
            }
            
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Finished playing...");
            
            if (mode == 1){
                new File(AppConfig.SILENCE_SOUND_PATH).delete();
                
                // After onDestroy the engine is shut down, so the output and sound are not
                // restored.
                if (!service.destroyed){
                    service.setSpeakerOutput();
                    service.loadSound(AppConfig.ORIGIN_SOUND_PATH);
                }
                
                // Cancellation is checked again before each stage, since cancelTask can arrive
                // during encoding.
                if (!isCancelled()){
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> MP3 encoding...");
                    LameMp3Encoder.getInstance().encode(AppConfig.WAV_OUTPUT_PATH, 69, AppConfig.MP3_OUTPUT_PATH, service.soundFrequency);
                    
                    new File(AppConfig.WAV_OUTPUT_PATH).delete();
                }
                
                if (!isCancelled()){
                    try{
                        if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Writing ID3 Tag...");
                        
                        File soundFile = new File(AppConfig.MP3_OUTPUT_PATH);
                        
                        MyID3 myID3 = new MyID3();
                        
                        MusicMetadataSet set = myID3.read(soundFile);
                        MusicMetadata simple = set.getSimplified();
    
                        simple.setArtist(service.getString(R.string.app_name) + " (" + AppConfig.ID3_TAG_TEXT + ")");
                        simple.setSongTitle(title != null ? title : AppConfig.ID3_TAG_TEXT);
                        simple.setComment(AppConfig.ID3_TAG_TEXT);
                        
                        myID3.update(soundFile, set, simple);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                
                // A cancelled save leaves neither output file behind.
                if (isCancelled()){
                    if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Cancelled, deleting files...");
                    
                    new File(AppConfig.MP3_OUTPUT_PATH).delete();
                    new File(AppConfig.WAV_OUTPUT_PATH).delete();
                }
            }
            
            return resultado;
        }
    }
    
    //Reports the idle status once playback has ended
    protected void deliverResult(Bundle resultado){
        super.onPostExecute(resultado);
        // Idle status 0 is sent with the empty result bundle only when the task was not cancelled
        // and the engine has stopped.
        if (!isCancelled() && !service.isPlaying()){
            service.setStatusWithExtras(0, resultado);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The raw Object array is copied into an Integer array to match runPlayback's signature;
        // runPlayback does not read it.
        return runPlayback(java.util.Arrays.copyOf(params, params.length, Integer[].class));
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bundle)result);
    }
}
