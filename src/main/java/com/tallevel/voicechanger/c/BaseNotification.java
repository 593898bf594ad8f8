/*
 * Template for building and posting one notification. Subclasses supply the id, texts and an
 * optional target activity, and may add extras to the launch intent through configureIntent.
 * show() builds the tap intent when an activity class is given, picks the defaults from the ringer
 * mode and posts with auto-cancel and an LED.
 */
package com.tallevel.voicechanger.c;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.templa.voicechanger.R;

@SuppressWarnings("deprecation")
public abstract class BaseNotification {
	
	protected NotificationManager notificationManager;
	protected AudioManager audioManager;
	protected NotificationCompat.Builder builder;
	protected Context context;
	
	public BaseNotification(Context context){
		this.context = context;
		this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Returning null posts a notification that has no tap action.
	 */
	protected abstract Class getActivityClass();
	
	/**
	 * Hook that runs just before the PendingIntent is created; the base version adds nothing.
	 */
	protected void configureIntent(Intent intent){
		
	}
	
	protected abstract int getNotificationId();
	
	protected abstract String getContentTitle();
	
	protected abstract String getTickerText();
	
	protected abstract String getContentText();
	
	public void show(){		
		//Definir el intent que se lanza tras pulsar en la notificacion
		PendingIntent pi = null;
		if (getActivityClass() != null){
			Intent intent = new Intent(context,getActivityClass());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			configureIntent(intent);
			
			// Every subclass uses request code 0; FLAG_CANCEL_CURRENT cancels any matching earlier
			// PendingIntent so the new extras take effect.
			pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
        
		builder = new NotificationCompat.Builder(context)
		.setContentTitle(getContentTitle())
		.setTicker(getTickerText())
		.setContentText(getContentText())
		.setSmallIcon(R.drawable.ic_stat_notification)
		.setWhen(System.currentTimeMillis());
		
		if (pi != null) builder.setContentIntent(pi);

		//Verificar el modo del ringer
		int defaults;
		// Sound is requested in both branches; vibration is added only when the ringer is set to
		// vibrate.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
			defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		else
			defaults = Notification.DEFAULT_SOUND;
		
		builder.setDefaults(defaults);
		Notification notif = builder.build();
		// Assigning flags replaces the builder's flags with just auto-cancel and show-lights; the
		// LED is opaque blue, on for 1000 ms and off for 2000 ms.
		notif.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		notif.ledARGB = 0xff0000ff;
		notif.ledOnMS = 1000;
		notif.ledOffMS = 2000;
		
		//Mostrar notificacion
		notificationManager.notify(getNotificationId(), notif);
	}
}
