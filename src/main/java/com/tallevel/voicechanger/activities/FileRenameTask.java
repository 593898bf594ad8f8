/*
 * Moves the converted temporary audio file onto the output path on a background thread, then
 * reports the outcome on the UI thread. It reaches the activity through the ResultRunnable that
 * started it and that runnable's owner and listener chain. doInBackground replaces the old output
 * with the temp file, and the completion step dismisses the loading dialog, shows a toast, sets
 * the status and releases the conversion session.
 */
package com.tallevel.voicechanger.activities;

import android.os.AsyncTask;
import android.widget.Toast;

import com.tallevel.voicechanger.AppConfig;
import com.templa.voicechanger.R;

import java.io.File;

class FileRenameTask extends AsyncTask<Void, Void, Void>{
	final ResultRunnable parent;
	
	FileRenameTask(ResultRunnable parent){
		this.parent = parent;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		File source = new File(AppConfig.tempFile);
		File dest = new File(AppConfig.outputFile);
		// Any previous output is removed first. The delete and renameTo results are not checked,
		// so the toast and status are later read from whether the output file exists.
		dest.delete();
		source.renameTo(dest);

		return null;
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		
		// Stores the running task on the activity before the background work starts.
		parent.owner.listener.activity.fileRenameTask = this;
	}
	
	@Override
	protected void onPostExecute(Void result){
		onRenameComplete(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the session must
		// also be released here or it would stay held.
		parent.owner.listener.activity.sessionHelper.release();
	}
	
	protected void onRenameComplete(Void result){
		super.onPostExecute(result);
		
		parent.owner.listener.activity.loadingDialog.dismiss();

		Toast.makeText(parent.owner.listener.activity, ((new File(AppConfig.outputFile)).exists()) ? R.string.completed_succefully : R.string.error, Toast.LENGTH_LONG).show();
		parent.owner.listener.activity.setStatus(((new File(AppConfig.outputFile)).exists()) ? 2 : 0);
		
		parent.owner.listener.activity.sessionHelper.release();
	}
}
