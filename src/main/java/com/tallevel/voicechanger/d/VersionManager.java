/*
 * Shows a "what's new" dialog once per app upgrade. The last seen version code is kept in the
 * "versionmanager" preferences and compared with the installed code, and the provider's release
 * notes between the two are rendered as HTML. The stored code is updated on every upgrade, even
 * with no provider or no notes, so each version's notes are offered at most once.
 */
package com.tallevel.voicechanger.d;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Html;

import com.tallevel.voicechanger.ReleaseInfo;
import com.templa.voicechanger.R;

import java.util.ArrayList;

public class VersionManager {
	public static int getVersionCode(Context mContext){
		int v = 0;

		try {
			// A failed lookup returns 0, which can never exceed the stored value, so no dialog
			// appears.
			v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		return v;
	}

	public static boolean showWhatsNewIfUpdated(Context mContext, ReleaseNotesProvider provider){
		boolean r = false;

		// A fresh install reads 0, so any positive version code counts as an upgrade and notes are
		// requested from 0.
		int last_version = getPreferences(mContext).getInt("vu_current_version",0);
		int current_version = VersionManager.getVersionCode(mContext);

		//Mostrar novedades y guardar la version actual
		if (current_version > last_version){
			if (provider != null) 
				r = buildWhatsNewDialog(mContext, provider, last_version, current_version);
			getPreferences(mContext).edit().putInt("vu_current_version",current_version).commit();
		}

		return r;
	}

	private static boolean buildWhatsNewDialog(Context mContext, ReleaseNotesProvider releaseNotesProvider, int lastUpdateCode, int currentVersionCode){
		boolean result = false;
		ArrayList<ReleaseInfo> info = releaseNotesProvider.getReleaseNotes(mContext, lastUpdateCode, currentVersionCode);

		if (info != null){
			//Construir mensaje
			String html = "";
			for(int i=0; i<info.size(); i++){
				html += (i > 0 ? "<br /><br />" : "");
				html += "<b>v" + info.get(i).getVersion() + ":</b><br /><br />";
				for(int j=0; j<info.get(i).getNotes().length; j++){
					html += (j > 0 ? "<br /><br />" : "");
					html += "&#8226; " + info.get(i).getNotes()[j];
				}
			}

			// An empty list leaves html empty, so no dialog appears and false is returned; a null
			// list also returns false.
			if (!html.isEmpty()){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.whats_new)
				.setMessage(Html.fromHtml(html))
				.setCancelable(false)				
				.setPositiveButton(android.R.string.ok,new OkClickListener())
				.create()
				.show();

				result = true;
			}				
		}

		return result;
	}

	private static SharedPreferences getPreferences(Context mContext){
		return mContext.getSharedPreferences("versionmanager", Context.MODE_PRIVATE);
	}
}
