/*
 * Reacts to the end of in-app billing setup. When result.b() is true it starts an asynchronous
 * inventory query with the activity's purchase helper and purchase listener; otherwise it only
 * logs in debug builds.
 */
package com.tallevel.voicechanger.activities;

import android.util.Log;

import com.tallevel.voicechanger.AppConfig;
import com.inapp.billing.iab.util.Result;
import com.inapp.billing.iab.util.SetupListener;

class BillingSetupListener implements SetupListener{
	final MainActivity activity;

	BillingSetupListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(Result result) {
		if (AppConfig.DEBUG) Log.v("VOICE_CHANGER","MainActivity -> onIabSetupFinished: " + result.b());

		if (result.b()) activity.purchaseHelper.queryInventoryAsync(activity.purchaseListener);
	}
}
