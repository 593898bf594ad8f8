/*
 * Whenever the dialog it is set on is dismissed, this resets pendingAction to 0, so a later status
 * 0 from the service finishes no action.
 */
package com.tallevel.voicechanger.activities;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	LoadingDismissListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.pendingAction = 0;
	}
}
