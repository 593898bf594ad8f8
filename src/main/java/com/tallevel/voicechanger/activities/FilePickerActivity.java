/*
 * Opens the system chooser for an openable audio file without showing a screen of its own. It
 * passes the picked Uri straight back to its own caller, then finishes.
 */
package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.templa.voicechanger.R;

public class FilePickerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity already has the picker open.
		if (savedInstanceState == null){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*").addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel, missing data or a missing Uri all report RESULT_CANCELED; the request code is
		// not checked.
		if (resultCode == RESULT_OK && data != null && data.getData() != null)
			setResult(RESULT_OK, new Intent().setData(data.getData()));
		else
			setResult(RESULT_CANCELED);
		finish();
	}
}
