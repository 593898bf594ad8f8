package com.tallevel.voicechanger.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.tallevel.voicechanger.AppConfig;

class FilePlaybackTask extends AsyncTask{
    final FMODService service;
    final String filePath;
    
    FilePlaybackTask(FMODService service, String filePath){
        this.service = service;
        this.filePath = filePath;
    }

    /**
     * Plays the file in real time with no effect under the service lock, then loads the origin
     * sound again.
     */
    protected Bundle runPlayback() {
        synchronized (service.lock){
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> playing file " + filePath);
            
            service.loadSound(filePath);
            service.prepareForPlay(0);
            service.clearDsp();
            service.playPrepared();
            
            while (!isCancelled() && service.isPlaying()){
            }
            
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Finished playing file...");
            
            if (!service.destroyed){
                service.loadSound(AppConfig.ORIGIN_SOUND_PATH);
            }
            
            return new Bundle();
        }
    }
    
    //Reports the idle status once playback has ended
    protected void deliverResult(Bundle resultado){
        super.onPostExecute(resultado);
        if (!isCancelled() && !service.isPlaying()){
            service.setStatusWithExtras(0, resultado);
        }
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return runPlayback();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bundle)result);
    }
}
