/*
 * onPreExecute runs on the UI thread before the background step, so MainActivity.initTask points
 * at the task from the start and callers can poll its status. onPostExecute handles the launch
 * intent only once the saved folder exists.
 */
package com.tallevel.voicechanger.activities;

import android.os.AsyncTask;

import com.tallevel.voicechanger.AppConfig;

import java.io.File;

// Makes the app folders, then handles the intent that launched the activity
class InitTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	InitTask(MainActivity activity){
		this.activity = activity;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		activity.initTask = this;
	}

	@Override
	protected Void doInBackground(Void... params) {
		new File(AppConfig.SAVED_FOLDER).mkdirs();
		return null;
	}

	@Override
	protected void onPostExecute(Void result){
		activity.handleIncomingIntent(activity.getIntent());
	}
}
