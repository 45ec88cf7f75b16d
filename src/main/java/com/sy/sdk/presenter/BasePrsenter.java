/*
 * Shared helpers for presenters: a short toast, plus dismiss calls that act only on a non-null
 * dialog that is showing (for a plain Dialog) or not hidden (for a DialogFragment).
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.widget.Toast;

/**
 * 基类
 *
 */
@SuppressLint("NewApi")
public class BasePrsenter {
    
    public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
    
    public void dialogDismiss(Dialog dialog) {
    	if ((null != dialog) && (dialog.isShowing())) {
			dialog.dismiss();
		}
    }
    
    public void fragmentDialogDismiss(DialogFragment dialog) {
		if ((null != dialog) && (!dialog.isHidden())) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
