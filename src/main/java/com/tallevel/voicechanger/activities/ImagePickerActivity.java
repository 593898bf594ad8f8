/*
 * Lets the user pick an image through the system chooser and copies it to
 * AppConfig.VIDEO_IMAGE_PATH. It reports only success or cancel to its caller, with no data.
 */
package com.tallevel.voicechanger.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.d.FileUtils;
import com.templa.voicechanger.R;

import java.io.File;

public class ImagePickerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int result = RESULT_CANCELED;
		if (resultCode == RESULT_OK && data != null && data.getData() != null){
			// The video job reads the picture from VIDEO_IMAGE_PATH.
			File out = new File(AppConfig.VIDEO_IMAGE_PATH);
			// Creates the folder when it is missing; if that fails, the copy throws and the result
			// stays cancelled.
			out.getParentFile().mkdirs();
			try{
				// The copy replaces any earlier picture, and any exception, such as an unreadable
				// Uri, leaves the result cancelled.
				FileUtils.copy(getContentResolver().openInputStream(data.getData()), out);
				result = RESULT_OK;
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		setResult(result);
		finish();
	}
}
