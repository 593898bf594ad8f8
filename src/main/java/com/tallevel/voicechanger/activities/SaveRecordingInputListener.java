/*
 * Receives the text typed into the save prompt and starts the prepared FMODService intent with it.
 */
package com.tallevel.voicechanger.activities;

import android.content.Intent;

import com.tallevel.voicechanger.d.DialogUtils;

// The save dialog's OK: renders the effect with the typed title (pending action 3)
class SaveRecordingInputListener implements DialogUtils.PromptCallback {
	final MainActivity activity;
	final Intent intent;

	SaveRecordingInputListener(MainActivity activity, Intent intent){
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onPrompt(String text) {
		activity.pendingAction = 3;
		// The typed title rides on the intent; StatusReceiver.save later falls back to a timestamp
		// when the title is blank.
		intent.putExtra("extra.FMODService.mp3Title", text);
		activity.showLoadingDialog();
		activity.startService(intent);
	}
}
