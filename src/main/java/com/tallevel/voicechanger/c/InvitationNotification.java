/*
 * Notification with id 1000 that opens MainActivity. Title and ticker share the
 * invitation-accepted string. The launch intent carries a "MainActivity.extra.message" extra built
 * from the description, a blank line, and the second description formatted with "10".
 */
package com.tallevel.voicechanger.c;

import android.content.Context;
import android.content.Intent;

import com.tallevel.voicechanger.activities.MainActivity;
import com.templa.voicechanger.R;

public class InvitationNotification extends BaseNotification {
	public InvitationNotification(Context context) {
		super(context);
	}

	@Override
	protected int getNotificationId() {
		return 1000;
	}

	@Override
	protected Class getActivityClass() {
		return MainActivity.class;
	}

	@Override
	protected void configureIntent(Intent intent) {
		super.configureIntent(intent);
		intent.putExtra("MainActivity.extra.message",context.getString(R.string.invitation_accepted_desc)
				+ "\n\n" + String.format(context.getString(R.string.invitation_accepted_desc2), String.valueOf(10)));
	}

	@Override
	protected String getContentTitle() {
		return context.getString(R.string.invitation_accepted);
	}

	@Override
	protected String getTickerText() {
		return context.getString(R.string.invitation_accepted);
	}

	@Override
	protected String getContentText() {
		return context.getString(R.string.invitation_accepted_desc);
	}
}
