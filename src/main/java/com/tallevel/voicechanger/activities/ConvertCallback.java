/*
 * Text-to-speech completions can arrive on a background thread, so the flag is wrapped in a
 * ResultRunnable and run on the listener's activity's UI thread.
 */
package com.tallevel.voicechanger.activities;

import com.tallevel.voicechanger.d.CompletionListener;

/**
 * Hands the text-to-speech result to the UI thread.
 */
class ConvertCallback implements CompletionListener{
	final InputDialogClickListener listener;

	ConvertCallback(InputDialogClickListener listener){
		this.listener = listener;
	}

	@Override
	public void onComplete(boolean success) {
		listener.activity.runOnUiThread(new ResultRunnable(this, success));
	}
}
