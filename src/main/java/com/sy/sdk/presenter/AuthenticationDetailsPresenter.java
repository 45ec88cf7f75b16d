/*
 * Shows the real-name verification details that were stored earlier and leads back to the settings
 * dialog. initView fills the name and ID-number labels from shared preferences, masked through
 * CharUtil's visible-text helpers. It then wires the back image, throttled to one click per
 * second, and the dialog's key listener. Both paths open the settings dialog before dismissing
 * this one.
 */
package com.sy.sdk.presenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.ui.dialog.AuthenticationDetailsDialog;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.CharUtil;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.AuthenticationDetailsView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 认证详情表现层
 *
 */

public class AuthenticationDetailsPresenter implements DialogInterface.OnKeyListener {
	private AuthenticationDetailsView view;
	
	private AuthenticationDetailsDialog dialog;
	
	private Context mContext;
	
	private BtWanSharedPreferencesUtl sharedPreferencesUtl;
	
	public AuthenticationDetailsPresenter(AuthenticationDetailsView view
			, AuthenticationDetailsDialog dialog, Context cxt) {
		this.dialog = dialog;
		this.mContext = cxt;
		this.view = view;
		sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void initView() {
		// Reads the name and ID number that the verification screen saves on success and masks
		// them through CharUtil before showing them.
		nameTv().setText("姓名:" + CharUtil.getVisibleName(sharedPreferencesUtl.getIDnoName()));
		numTv().setText("证件号:" + CharUtil.getVisibleIDNo(sharedPreferencesUtl.getIDno()));
		
		// 返回
		RxView.clicks(imageView())
			.throttleFirst(1000, TimeUnit.MILLISECONDS)
			.subscribe(new Action1<Void>() {

				@Override
				public void call(Void arg0) {
					DialogUtl.showSettingDialog(mContext);
					dismiss();
				}
			});
		
		dialog.getDialog().setOnKeyListener(this);
	}
	
	private TextView nameTv() {
		return view.nameTv();
	}
	
	private TextView numTv() {
		return view.numTv();
	}
	
	private ImageView imageView() {
		return view.imageView();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void dismiss() {
		// Dismisses only when the fragment exists and is not hidden.
		if((null != dialog) && (!dialog.isHidden())) {
			dialog.dismiss();
		}
		
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Handles only the first key-up of a back press; returning false leaves the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0  
                && event.getAction() == KeyEvent.ACTION_UP) {
			DialogUtl.showSettingDialog(mContext);
			dismiss();  
        } 
		return false;
	}

}
