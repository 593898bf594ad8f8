/*
 * Runs a file through the service's playback steps under service.lock and returns an empty Bundle
 * as its result.
 */
package com.tallevel.voicechanger.services;

import android.os.Bundle;
import android.util.Log;

import com.tallevel.voicechanger.AppConfig;

// Plays a file as PlaybackTask plays the recording in real time, with no effect
class FilePlaybackTask extends PlaybackTask{
    final String filePath;
    
    FilePlaybackTask(FMODService service, String filePath){
        // The superclass gets zeros and null, so only filePath drives this task.
        super(service, 0, 0, null);
        this.filePath = filePath;
    }

    /**
     * Plays the file in real time with no effect under the service lock, then loads the origin
     * sound again.
     */
    @Override
    protected Bundle runPlayback(Integer... params) {
        synchronized (service.lock){
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> playing file " + filePath);
            
            service.loadSound(filePath);
            service.prepareForPlay(0);
            service.clearDsp();
            service.playPrepared();
            
            // Spins without sleeping while holding service.lock, so other code synchronized on it
            // waits until playback ends or cancel() is called.
            while (!isCancelled() && service.isPlaying()){
            }
            
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "FMODService -> Finished playing file...");
            
            // Skipped once the service is destroyed, so a destroyed service gets no sound to load.
            if (!service.destroyed){
                service.loadSound(AppConfig.ORIGIN_SOUND_PATH);
            }
            
            return new Bundle();
        }
    }
}
