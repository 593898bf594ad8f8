/*
 * On confirm, stops FMODService, deletes the recording file without checking the result, and
 * resets the activity with setStatus(0), in that order.
 */
package com.tallevel.voicechanger.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.services.FMODService;

import java.io.File;

class DeleteRecordingConfirmListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	DeleteRecordingConfirmListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.stopService(new Intent(activity, FMODService.class));
		new File(AppConfig.MAIN_FILE).delete();
		activity.setStatus(0);
	}
}
