/*
 * Serves as the positive button of the notification sound dialog; the caller builds the render
 * intent, and it is started unchanged.
 */
package com.tallevel.voicechanger.activities;

import android.content.DialogInterface;
import android.content.Intent;

// Confirmed: renders the effect to set it as the notification sound (pending action 5)
class NotificationConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final Intent intent;

	NotificationConfirmListener(MainActivity activity, Intent intent){
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pending action is set before the service starts, so the status 0 broadcast finds it.
		activity.pendingAction = 5;
		activity.showLoadingDialog();
		activity.startService(intent);
	}
}
