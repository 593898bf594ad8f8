/*
 * Carries a conversion's success flag back to the activity. On failure it dismisses loading, shows
 * an error toast and releases the session. On success it starts a FileRenameTask, which does that
 * cleanup itself after moving the file.
 */
package com.tallevel.voicechanger.activities;

import android.widget.Toast;

import com.templa.voicechanger.R;

class ResultRunnable implements Runnable{
	final ConvertCallback owner;
	final boolean success;

	ResultRunnable(ConvertCallback owner, boolean success) {
		this.owner = owner;
		this.success = success;
	}

	@Override
	public void run() {
		if (!success){
			owner.listener.activity.loadingDialog.dismiss();
			Toast.makeText(owner.listener.activity, R.string.error, Toast.LENGTH_LONG).show();
			owner.listener.activity.sessionHelper.release();
		}else{
			//Renombramos el archivo
			(new FileRenameTask(this)).execute();
		}
	}
}
