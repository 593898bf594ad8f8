/*
 * Counts launches in the "apprater" preferences and decides when to ask for a rating.
 * shouldShowRateDialog turns true after 7 counted launches once 2 days have passed since the
 * first. showRateDialog marks the dialog as shown, and its buttons open the rating page, turn off
 * the prompt, or restart the 2-day wait. Once "dontshowagain" is set, counting stops and
 * shouldShowRateDialog returns false.
 */
package com.tallevel.voicechanger.d;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.templa.voicechanger.R;

public class AppRater {
	
	public static void incrementLaunchCount(Context context){
		SharedPreferences settings = getPreferences(context);
		// After the user rates or declines, launches are no longer counted and the stored count
		// stays frozen.
		if (!settings.getBoolean("dontshowagain", false)) {      
            SharedPreferences.Editor editor = settings.edit();     
            // Incrementar launch count
            long launch_count = settings.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            
            //Obtener fecha "date_firstlaunch"
            Long date_firstLaunch = settings.getLong("date_firstlaunch", 0); 
            // Only the first counted launch records the timestamp; later calls keep it.
            if (date_firstLaunch == 0){
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            
            editor.commit();
        }
	}
	
	public static void openRatingPage(Context context, String intentUrl){
		Intent rate=new Intent(Intent.ACTION_VIEW,Uri.parse(intentUrl));
		// The flag is written only after startActivity returns, so an exception from it leaves the
		// prompt enabled.
		context.startActivity(rate);
		
		SharedPreferences.Editor editor = getPreferences(context).edit();     
        editor.putBoolean("dontshowagain", true);
        editor.commit();
	}
	
	@SuppressLint("NewApi")
	public static void showRateDialog(Context context, String intentUrl, DialogInterface.OnDismissListener listener) {
		AlertDialog.Builder builder;
		// The custom style is used only on Lollipop and later; older devices get the default
		// dialog theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(context, R.style.LongButtonTextAlertDialogStyle);
		} else {
			builder = new AlertDialog.Builder(context);
		}
    	
    	builder
    	.setTitle(R.string.app_name)
    	.setIcon(R.drawable.ic_launcher)
    	.setMessage(getRateMessage(context))
    	.setCancelable(false)
    	.setPositiveButton(R.string.yes, new RateClickListener(context, intentUrl));
             
    	builder.setNegativeButton(R.string.no, new NoThanksListener(context));
             
    	builder.setNeutralButton(R.string.remind_me_later, new RemindLaterListener(context));
                
    	AlertDialog dlg = builder.create();
    	if (listener != null) dlg.setOnDismissListener(listener);
    	dlg.show();

        // "shown" is written as soon as the dialog appears, whichever button is pressed later;
        // shouldShowRateItem depends on it.
        SharedPreferences.Editor editor = getPreferences(context).edit();     
        editor.putBoolean("shown", true);
        editor.commit();
    }
	
	public static boolean hasNoFirstLaunchDate(Context context){		
		return (getPreferences(context).getLong("date_firstlaunch", 0) == 0); 
	}
	
	public static boolean shouldShowRateDialog(Context context){
		boolean r = false;
		 
		SharedPreferences settings = getPreferences(context);
		if (!settings.getBoolean("dontshowagain", false)) {      
            //Obtener launch count
            long launch_count = settings.getLong("launch_count", 0);

            //Obtener fecha "date_firstlaunch"
            Long date_firstLaunch = settings.getLong("date_firstlaunch", 0); 
            // With no stored date, now is used, so the 2-day check can't pass until a date is
            // recorded.
            if (date_firstLaunch == 0){
                date_firstLaunch = System.currentTimeMillis();
            }
            
            // Example: first launch at T and 7th launch at T plus 1 day gives false; any check at
            // or after T + 172,800,000 ms with 7 or more launches gives true.
            if (launch_count >= 7){
                if (System.currentTimeMillis() >= date_firstLaunch + (2*(86400*1000))){
                    r = true;
                }
            }
        }
		
		return r;
    }
	
	//Indica si solicito que se muestre el dialogo de hacer rating a la aplicacion por lo menos una vez
	public static boolean wasRateDialogShown(Context context){
		return getPreferences(context).getBoolean("shown", false); 
	}
	
	//Indica que no se muestre nuevamente el dialogo de hacer rating a la aplicacion
	public static void disableRateDialog(Context context){
		SharedPreferences.Editor editor = getPreferences(context).edit();     
        editor.putBoolean("dontshowagain", true);
        editor.commit();
	}
	
	/**
	 * Restarts the 2-day wait from now while keeping the launch count, so the dialog can return
	 * two days later.
	 */
	public static void setFirstLaunchDate(Context context){
		Long date_firstLaunch = System.currentTimeMillis();
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong("date_firstlaunch", date_firstLaunch);
        editor.commit();
	}
	
	private static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}
	
	public static String getRateMessage(Context context) {
		return String.format(context.getString(R.string.rateMessage) , context.getString(R.string.app_name));
	}

	// True once the user rated or declined: the "dontshowagain" flag
	public static boolean hasUserRated(Context context){
		return getPreferences(context).getBoolean("dontshowagain", false);
	}

	// The drawer's rate item shows once the dialog was shown and the user has not rated
	public static boolean shouldShowRateItem(Context context){
		return wasRateDialogShown(context) && !hasUserRated(context);
	}

	/**
	 * Yes button: opens intentUrl and turns off further prompts.
	 */
	static class RateClickListener implements DialogInterface.OnClickListener {
		final Context context;
		final String intentUrl;

		RateClickListener(Context context, String intentUrl){
			this.context = context;
			this.intentUrl = intentUrl;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			openRatingPage(context, intentUrl);
		}
	}

	/**
	 * No button: turns off further prompts without opening anything.
	 */
	static class NoThanksListener implements DialogInterface.OnClickListener {
		final Context context;

		NoThanksListener(Context context){
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			disableRateDialog(context);
		}
	}

	/**
	 * Later button: restarts the 2-day wait.
	 */
	static class RemindLaterListener implements DialogInterface.OnClickListener {
		final Context context;

		RemindLaterListener(Context context){
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setFirstLaunchDate(context);
		}
	}
}
