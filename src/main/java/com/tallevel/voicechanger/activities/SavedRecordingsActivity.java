/*
 * Lists the MP3 files in AppConfig.SAVED_FOLDER by name. Depending on the launch extra, a tap
 * either returns the file's Uri to the caller and finishes, or asks FMODService to play the file.
 */
package com.tallevel.voicechanger.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.services.FMODService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SavedRecordingsActivity extends ListActivity {
	// Set when MainActivity was launched for a result: a tap then returns the file.
	static final String EXTRA_LAUNCHED_FOR_RESULT = "extra.SavedRecordingsActivity.launchedForResult";

	final ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] files = new File(AppConfig.SAVED_FOLDER).list();
		// list() returns null when the folder is missing, which leaves the list empty. Only names
		// ending in lower-case ".mp3" are kept, so "x.MP3" is skipped.
		if (files != null)
			for (String name : files)
				if (name.endsWith(".mp3")) names.add(name);
		// Natural String order is case-sensitive, so "B.mp3" sorts before "a.mp3".
		Collections.sort(names);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// names never changes after onCreate, so the position maps straight to the row shown.
		File file = new File(AppConfig.SAVED_FOLDER, names.get(position));
		if (getIntent().getBooleanExtra(EXTRA_LAUNCHED_FOR_RESULT, false)){
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
		else
			startService(new Intent(this, FMODService.class).setAction("action.FMODService.play_file").putExtra("extra.FMODService.filePath", file.getAbsolutePath()));
	}
}
