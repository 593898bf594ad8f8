/*
 * Completion callback that reaches the activity through a StatusReceiver; it dismisses the loading
 * dialog, resets pendingAction to 0 and shows a success or error toast.
 */
package com.tallevel.voicechanger.activities;

import android.widget.Toast;

import com.tallevel.voicechanger.d.CompletionListener;
import com.templa.voicechanger.R;

class ProcessingCompleteHandler implements CompletionListener{
	
	final StatusReceiver holder;
	
	ProcessingCompleteHandler(StatusReceiver holder){
		this.holder = holder;
	}
	
	@Override
	public void onComplete(boolean success) {
		holder.activity.loadingDialog.dismiss();
		holder.activity.pendingAction = 0;
		
		Toast.makeText(holder.activity, 
				holder.activity.getString((success) ? R.string.completed_succefully : R.string.error), 
				Toast.LENGTH_LONG).show();
	}    	
}
