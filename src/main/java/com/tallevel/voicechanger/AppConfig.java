/*
 * Compile-time switches and fixed file locations shared across the app. Every path is built from
 * APP_FOLDER, a folder under the device's external storage, so all working files of a run sit side
 * by side in one place.
 */
package com.tallevel.voicechanger;

import android.os.Environment;

import java.io.File;

public class AppConfig {
    /**
     * When false, every DEBUG-guarded Log.v call is skipped, and because this is a compile-time
     * constant the compiler can drop those calls entirely.
     */
    public static final boolean DEBUG = false;
    public static final boolean RECORDING_TIME_OFFER_ENABLED = true;
    // 1 = store with in-app billing
    public static final int PLATFORM = 1;
    public static final boolean OPTIONAL_MODULE_ENABLED = true;
    public static final String ID3_TAG_TEXT = "Voice Changer";
    // Store page that the rate dialog opens
    public static final String RATE_DIALOG_PARAMS = "market://details?id=com.templa.voicechanger";

    /**
     * Resolved once, when the class is first loaded, so a storage location that changes later is
     * not picked up by any of the paths below.
     */
    public static final String APP_FOLDER = new File(Environment.getExternalStorageDirectory(), "VoiceChanger").getAbsolutePath();
    public static final String SAVED_FOLDER = APP_FOLDER + "/saved";
    public static final String tempDirectory = APP_FOLDER + "/temp";
    // The recording: one file under three names
    public static final String ORIGIN_SOUND_PATH = APP_FOLDER + "/recording.wav";
    public static final String MAIN_FILE = ORIGIN_SOUND_PATH;
    public static final String outputFile = ORIGIN_SOUND_PATH;
    /**
     * A scratch WAV beside the recording; its name is fixed, so only one can exist at a time.
     */
    public static final String tempFile = APP_FOLDER + "/temp.wav";
    public static final String WAV_OUTPUT_PATH = APP_FOLDER + "/output.wav";
    public static final String MP3_OUTPUT_PATH = APP_FOLDER + "/output.mp3";
    public static final String SILENCE_SOUND_PATH = APP_FOLDER + "/silence.wav";
    // The picture and the video of the create-video job
    public static final String VIDEO_IMAGE_PATH = APP_FOLDER + "/video_image";
    public static final String VIDEO_OUTPUT_PATH = APP_FOLDER + "/video.mp4";
}
