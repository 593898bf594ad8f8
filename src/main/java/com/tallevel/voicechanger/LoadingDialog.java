/*
 * Thin wrapper over a ProgressDialog built by DialogUtils. showWithListener sets the dismiss
 * listener just before showing, so callers learn when the dialog closes, while dismiss and
 * isShowing pass straight through.
 */
package com.tallevel.voicechanger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tallevel.voicechanger.d.DialogUtils;

/**
 * The non-cancelable progress dialog shown while the service or a task works.
 */
public class LoadingDialog {
    protected final ProgressDialog dialog;

    /**
     * Protected so that instances come from create.
     */
    protected LoadingDialog(ProgressDialog dialog){
        this.dialog = dialog;
    }

    public static LoadingDialog create(Context context, String title, String message, boolean indeterminate){
        return new LoadingDialog(DialogUtils.createProgressDialog(context, title, message, indeterminate));
    }

    public void showWithListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }
}
