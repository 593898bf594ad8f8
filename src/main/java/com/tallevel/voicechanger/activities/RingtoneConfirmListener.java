/*
 * Serves as the positive button of the ringtone dialog and starts the render intent that the
 * caller prepared.
 */
package com.tallevel.voicechanger.activities;

import android.content.DialogInterface;
import android.content.Intent;

// Confirmed: renders the effect to set it as the ringtone (pending action 4)
class RingtoneConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final Intent intent;

	RingtoneConfirmListener(MainActivity activity, Intent intent){
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before the service starts, so the status 0 broadcast finds action 4.
		activity.pendingAction = 4;
		activity.showLoadingDialog();
		activity.startService(intent);
	}
}
