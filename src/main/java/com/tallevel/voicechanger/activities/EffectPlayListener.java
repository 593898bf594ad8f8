/*
 * Playback goes through an FMODService intent, so the service does the playing. The row stays
 * marked as selected until StatusReceiver clears every item on status 0.
 */
package com.tallevel.voicechanger.activities;

import android.content.Intent;
import android.view.View;

import com.tallevel.voicechanger.EffectItem;
import com.tallevel.voicechanger.EffectListener;
import com.tallevel.voicechanger.services.FMODService;

// Selects the effect (shown as playing) and plays the recording through it
class EffectPlayListener implements EffectListener {
	final MainActivity activity;

	EffectPlayListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onEffect(EffectItem effect, View view) {
		// Items are compared by reference, so every item other than the tapped one is cleared.
		for (Object eObj : activity.effectsAdapter.effectItems){
			((EffectItem)eObj).setSelected(eObj == effect);
		}
		activity.effectsAdapter.notifyDataSetChanged();

		Intent intent = new Intent(activity, FMODService.class);
		intent.setAction("action.FMODService.play");
		intent.putExtra("extra.FMODService.effect", effect.getId());
		activity.startService(intent);
	}
}
