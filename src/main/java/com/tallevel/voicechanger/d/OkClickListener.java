/*
 * Handles a dialog button by only dismissing the dialog it belongs to.
 */
package com.tallevel.voicechanger.d;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
