/*
 * Runs one text-to-speech job. start binds a TextToSpeech engine, and once the init callback
 * reports success it registers a progress listener and asks the engine to write the text to
 * outPath. The result reaches the CompletionListener as false on a failed init, a rejected
 * synthesize call or an engine error, and as true when the utterance finishes. setCallback has to
 * be called before start, and release shuts the engine down afterwards.
 */
package com.tallevel.voicechanger;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.tallevel.voicechanger.d.CompletionListener;

import java.io.File;

/**
 * Speaks a text into an audio file with the system's text-to-speech engine.
 */
public class AudioConversion {
    private final String text;
    private final String outPath;
    private CompletionListener callback;
    private TextToSpeech textToSpeech;

    public AudioConversion(String text, String outPath){
        this.text = text;
        this.outPath = outPath;
    }

    public AudioConversion setCallback(CompletionListener callback){
        this.callback = callback;
        return this;
    }

    /**
     * Callers can use this engine limit to cap the text they pass to the constructor.
     */
    public static int getMaxTextLength(){
        return TextToSpeech.getMaxSpeechInputLength();
    }

    public void start(Context context){
        // On success this lambda runs after the constructor has returned, so textToSpeech is
        // already assigned when it is used below; the failure branch never touches it.
        textToSpeech = new TextToSpeech(context, status -> {
            if (AppConfig.DEBUG) Log.v("VOICE_CHANGER", "AudioConversion -> TTS init status " + status);
            if (status != TextToSpeech.SUCCESS){
                callback.onComplete(false);
                return;
            }
            // The listener is registered before synthesizeToFile is called, so even a very quick
            // completion is reported.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener(){
                @Override
                public void onStart(String utteranceId){}

                @Override
                public void onDone(String utteranceId){
                    callback.onComplete(true);
                }

                @Override
                public void onError(String utteranceId){
                    callback.onComplete(false);
                }
            });
            // A non-SUCCESS return means the request was never queued, so no listener callback
            // will follow and the failure has to be reported here. The utterance ID is fixed,
            // which allows one job per instance.
            if (textToSpeech.synthesizeToFile(text, null, new File(outPath), "conversion") != TextToSpeech.SUCCESS){
                callback.onComplete(false);
            }
        });
    }

    public void release(){
        // A failed engine bind reports ERROR from inside the TextToSpeech constructor, before textToSpeech is set.
        if (textToSpeech != null) textToSpeech.shutdown();
    }
}
