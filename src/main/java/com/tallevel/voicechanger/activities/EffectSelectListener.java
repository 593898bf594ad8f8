/*
 * Works through fields shared on MainActivity: selectedEffect, pendingAction, the loading dialog
 * and the context menu helper. The rendered file reaches the caller only through StatusReceiver's
 * handling of status 0.
 */
package com.tallevel.voicechanger.activities;

import android.content.Intent;
import android.view.View;

import com.tallevel.voicechanger.EffectItem;
import com.tallevel.voicechanger.EffectListener;
import com.tallevel.voicechanger.services.FMODService;

/**
 * The effect's select button. Launched for a result it renders the effect and returns it (pending
 * action 6); otherwise it opens the effect's menu.
 */
class EffectSelectListener implements EffectListener {
	final MainActivity activity;

	EffectSelectListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onEffect(EffectItem effect, View view) {
		activity.selectedEffect = effect.getId();

		if (activity.launchedForResult){
			// This is set before the service starts, so that status 0 finds action 6 and not a
			// stale value.
			activity.pendingAction = 6;
			activity.showLoadingDialog();

			Intent intent = new Intent(activity, FMODService.class);
			intent.setAction("action.FMODService.saveAsAudio");
			intent.putExtra("extra.FMODService.effect", effect.getId());
			activity.startService(intent);
		}else{
			activity.contextMenuHelper.showMenu(view, effect);
		}
	}
}
