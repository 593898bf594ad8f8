/*
 * Opens a screen for a tapped navigation drawer row, chosen by the row's DrawerItem title
 * resource, and always closes the drawer afterwards.
 */
package com.tallevel.voicechanger.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.tallevel.voicechanger.DrawerItem;
import com.templa.voicechanger.R;

class DrawerItemClickListener implements AdapterView.OnItemClickListener{
	final MainActivity activity;

	DrawerItemClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with any other title open nothing and only close the drawer.
		switch (((DrawerItem)activity.drawerAdapter.getItem(position)).getTitleResId()){
			case R.string.settings:
				activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 200);
				break;
			case R.string.saved_recordings:
				// The flag lets the recordings list hand a tapped file back when MainActivity
				// itself was launched for a result.
				activity.startActivityForResult(new Intent(activity, SavedRecordingsActivity.class)
						.putExtra(SavedRecordingsActivity.EXTRA_LAUNCHED_FOR_RESULT, activity.launchedForResult), 300);
				break;
		}
		activity.drawerLayout.closeDrawer(Gravity.START);
	}
}
