/*
 * Handles the confirm button of a text-input dialog. Input that is empty or only whitespace is
 * ignored and leaves the dialog open. Otherwise it closes the dialog, shows loading and starts an
 * AudioConversion of the trimmed text into the temp file, with a ConvertCallback tied to this
 * listener.
 */
package com.tallevel.voicechanger.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.AudioConversion;
import com.templa.voicechanger.R;

class InputDialogClickListener implements View.OnClickListener{
	final MainActivity activity;
	final AlertDialog dialog;

	InputDialogClickListener(MainActivity activity, AlertDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		EditText tv = dialog.findViewById(R.id.inputEditText);
		String text = tv.getText().toString().trim();
		if (text.length() == 0) return;

		dialog.dismiss();

		activity.showLoadingDialog();

		// The session is kept on the activity because ResultRunnable and FileRenameTask later
		// release it through that field.
		activity.sessionHelper = new AudioConversion(text, AppConfig.tempFile);
		activity.sessionHelper.setCallback(new ConvertCallback(this)).start(activity);
	}
}
