/*
 * Inventory-query callback. When result.b() holds, it writes whatever inventory.a returns for the
 * remove-ads SKU into RemoveAdsPrefs, so it can clear the stored flag as well as set it. It then
 * updates ad visibility from the stored flag and rebuilds the drawer; on any other result nothing
 * changes.
 */
package com.tallevel.voicechanger.activities;

import android.util.Log;

import com.tallevel.voicechanger.AppConfig;
import com.tallevel.voicechanger.RemoveAdsPrefs;
import com.inapp.billing.iab.util.Inventory;
import com.inapp.billing.iab.util.InventoryListener;
import com.inapp.billing.iab.util.Result;
import com.templa.voicechanger.R;

class QueryInventoryListener implements InventoryListener{
	final MainActivity activity;

	QueryInventoryListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void a(Result result, Inventory inventory) {
		if (AppConfig.DEBUG) Log.v("VOICE_CHANGER","MainActivity -> onQueryInventoryFinished");

		if (result.b()){
			//Actualizar preferencia indicando si fue comprado el producto con el cual se
			//remueven ads
			RemoveAdsPrefs.setRemoveAdsPurchased(activity, inventory.a(activity.getString(R.string.iab_sku_remove_ads)));

			//Actualizar visibilidad ads
			activity.adManager.updateAdsVisibility(activity, RemoveAdsPrefs.isRemoveAdsPurchased(activity));

			//Actualizar drawer
			activity.refreshDrawerItems();
		}
	}
}
