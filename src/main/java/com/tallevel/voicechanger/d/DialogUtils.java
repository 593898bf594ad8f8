/*
 * Factory helpers for the app's dialogs: a text prompt, message and yes/no dialogs that fall back
 * to the app name as title, and a non-cancelable progress dialog, plus dp-to-pixel conversion. The
 * nested listeners send the prompt text to a callback, cancel or dismiss dialogs, and raise the
 * soft keyboard when the prompt's field gets focus. The helpers only create dialogs; callers show
 * them.
 */
package com.tallevel.voicechanger.d;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.templa.voicechanger.R;

public class DialogUtils {

	//Convert from DP to pixels
    public static float dpToPx(float dp, Context context){
        // Scales by densityDpi over the 160 dpi baseline, e.g. 16 dp on a 480 dpi screen gives 16
        // × 3 = 48 px.
        return dp * (getDisplayMetrics(context).densityDpi / 160f);
    }
    
    //Prompt dialog
    public static AlertDialog createPromptDialog(Context context, int titleId, String defaultValue, Integer maxLength, PromptCallback callback){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(new ContextThemeWrapper(context,R.style.DialogTheme)).inflate(R.layout.ui_utils_prompt, null);
		// The layout must contain an EditText with id inputEditText; InputDialogClickListener
		// looks up the same id.
		EditText et = view.findViewById(R.id.inputEditText);
		builder.setView(view);
		
		AlertDialog dlg = builder
				.setIcon(R.drawable.ic_launcher)
				.setTitle(titleId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new PromptConfirmListener(callback, et))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener())
                .create();
		
		// A default value appears fully selected, so typing replaces it; a null or empty value
		// leaves the field blank.
		if (defaultValue != null && defaultValue.length() > 0) {
            et.setText(defaultValue);
            et.setSelection(0, defaultValue.length());
        }
		
		// A null, zero or negative maxLength leaves the length unlimited.
		if (maxLength != null && maxLength.intValue() > 0)
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength)});
		
		// Set after create() because the listener needs the dialog instance to change its window's
		// soft-input mode.
		et.setOnFocusChangeListener(new FocusDialogListener(dlg));
		
		return dlg;
    }

    //Message dialog
    public static AlertDialog createMessageDialog(Context context, Integer titleId, int text){
    	// A null titleId passes a null title, which createAlertDialog replaces with the app name.
    	return createAlertDialog(context, (titleId != null) ? context.getString(titleId) : null, context.getString(text));
    }
    
	public static AlertDialog createConfirmDialog(Context context, Integer titleId, int text, DialogInterface.OnClickListener clickListener){
		return createYesNoDialog(context, (titleId != null) ? context.getString(titleId) : null, context.getString(text), clickListener);
	}
    
    public static AlertDialog createAlertDialog(Context context, String titulo, String mensaje){
    	return new AlertDialog.Builder(context)
        	.setMessage(mensaje)
	        .setTitle((titulo == null || titulo.length() == 0) ? context.getString(R.string.app_name) : titulo)
	        .setIcon(R.drawable.ic_launcher)
	        .setPositiveButton(android.R.string.ok, null)
		    .create();
    }
    
    public static AlertDialog createYesNoDialog(Context context, String titulo, String mensaje, DialogInterface.OnClickListener clickListener){
    	return createCustomDialog(context, titulo, mensaje, context.getString(R.string.yes), context.getString(R.string.no), clickListener);
    }
    
    /**
     * Not cancelable; the negative button dismisses the dialog, while the positive button's action
     * is left entirely to clickListener.
     */
    public static AlertDialog createCustomDialog(Context context, String titulo, String mensaje, String btnPositiveText, String btnNegativeText, DialogInterface.OnClickListener clickListener){
    	return new AlertDialog.Builder(context)
    							.setMessage(mensaje)
						        .setTitle((titulo == null || titulo.length() == 0) ? context.getString(R.string.app_name) : titulo)
						        .setIcon(R.drawable.ic_launcher)
						        .setCancelable(false)
						        .setPositiveButton(btnPositiveText, clickListener)
						        .setNegativeButton(btnNegativeText, new DismissClickListener())
						        .create();
    }
    
    /**
     * Neither back nor outside touches close it, so the caller must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context context, String titulo, String mensaje, boolean indeterminate){
    	ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle((titulo == null || titulo.length() == 0) ? context.getString(R.string.app_name) : titulo);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setMessage(mensaje);
		progressDialog.setIndeterminate(indeterminate);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		return progressDialog;
    }
    
    //Obtener metricas de pantalla
   public static DisplayMetrics getDisplayMetrics(Context context) {
	   return context.getResources().getDisplayMetrics();
   }

   public interface PromptCallback {
	   void onPrompt(String text);
   }

   // Hands the entered text to the callback
   static class PromptConfirmListener implements DialogInterface.OnClickListener {
	   final PromptCallback callback;
	   final EditText editText;

	   PromptConfirmListener(PromptCallback callback, EditText editText){
		   this.callback = callback;
		   this.editText = editText;
	   }

	   @Override
	   public void onClick(DialogInterface dialog, int which) {
		   if (callback != null) callback.onPrompt(editText.getText().toString());
	   }
   }

   /**
    * Unlike dismiss, cancel also fires the dialog's OnCancelListener.
    */
   static class CancelClickListener implements DialogInterface.OnClickListener {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
		   dialog.cancel();
	   }
   }

   static class DismissClickListener implements DialogInterface.OnClickListener {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
		   dialog.dismiss();
	   }
   }

   // Shows the keyboard when the field gets focus
   static class FocusDialogListener implements View.OnFocusChangeListener {
	   final AlertDialog dialog;

	   FocusDialogListener(AlertDialog dialog){
		   this.dialog = dialog;
	   }

	   @Override
	   public void onFocusChange(View v, boolean hasFocus) {
		   // Losing focus changes nothing; the keyboard mode is only set on gaining focus.
		   if (hasFocus) dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	   }
   }
}
