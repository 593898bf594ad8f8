/*
 * Keeps the full duration so each tick can turn the remaining time into elapsed seconds and a
 * progress fraction.
 */
package com.tallevel.voicechanger.activities;

import android.os.CountDownTimer;

/**
 * Times a recording: ticks update the time text and the progress, the end stops the recording as a
 * tap would.
 */
class CountdownTimer extends CountDownTimer {
	final MainActivity activity;
	final long millisInFuture;

	CountdownTimer(MainActivity activity, long millisInFuture, long countDownInterval){
		super(millisInFuture, countDownInterval);
		this.activity = activity;
		this.millisInFuture = millisInFuture;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long elapsed = millisInFuture - millisUntilFinished;
		activity.updateTimeText((int)(elapsed / 1000));
		// Progress scales elapsed time to the bar's max, so 15000 ms of 60000 ms on a bar with max
		// 100 gives 25. The multiplication is done first in long arithmetic, so the result is not
		// truncated to 0.
		activity.recordingProgressBar.setProgress((int)(elapsed * activity.recordingProgressBar.getMax() / millisInFuture));
	}

	@Override
	public void onFinish() {
		// The recording is stopped only when recordingState is 1; in any other state the timer's
		// end is ignored.
		if (activity.recordingState == 1) activity.recordImageButton_Click(activity.recordImageButton);
	}
}
