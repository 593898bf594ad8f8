/*
 * Handles the stop action of an effect row: it sends the stop intent to FMODService, then clears
 * the selected state of that row only and redraws the list.
 */
package com.tallevel.voicechanger.activities;

import android.content.Intent;
import android.view.View;

import com.tallevel.voicechanger.EffectItem;
import com.tallevel.voicechanger.EffectListener;
import com.tallevel.voicechanger.services.FMODService;

class EffectStopListener implements EffectListener {
	final MainActivity activity;

	EffectStopListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onEffect(EffectItem effect, View view) {
		activity.startService(new Intent(activity, FMODService.class).setAction("action.FMODService.stop"));

		effect.setSelected(false);
		activity.effectsAdapter.notifyDataSetChanged();
	}
}
