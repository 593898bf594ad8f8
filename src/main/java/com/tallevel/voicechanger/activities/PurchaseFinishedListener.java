/*
 * Purchase-finished callback for the activity's billing flow. Only when result.b() holds and the
 * purchase's b() and c() equal the remove-ads SKU and payload strings does it store the purchase
 * in RemoveAdsPrefs, update ad visibility from the stored flag and rebuild the drawer items. Any
 * other outcome changes nothing.
 */
package com.tallevel.voicechanger.activities;

import android.util.Log;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.RemoveAdsPrefs;
import com.inapp.billing.iab.util.Purchase;
import com.inapp.billing.iab.util.PurchaseListener;
import com.inapp.billing.iab.util.Result;
import com.templa.voicechanger.R;

class PurchaseFinishedListener implements PurchaseListener{
	final MainActivity activity;

	PurchaseFinishedListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void a(Result result, Purchase purchase) {
		if (AppConfig.DEBUG) Log.v("VOICE_CHANGER","MainActivity -> onIabPurchaseFinished: " + result.b());

		if (result.b() && 
			purchase.b().equals(activity.getString(R.string.iab_sku_remove_ads)) &&
			purchase.c().equals(activity.getString(R.string.iab_payload_remove_ads))){
			//Marcar en las preferencias que fue comprado el producto que remueve ads
			RemoveAdsPrefs.setRemoveAdsPurchased(activity, true);

			//Actualizar visibilidad ads
			activity.adManager.updateAdsVisibility(activity, RemoveAdsPrefs.isRemoveAdsPurchased(activity));

			//Actualizar drawer
			activity.refreshDrawerItems();
		}
	}
}
