/*
 * Shows the bound phone number in masked form and routes the user on: the unbind action opens the
 * next unbind dialog, while the close icon and the back key return to the settings dialog. Each
 * route closes this dialog through dismiss, which drops its reference so later calls do nothing.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.ui.dialog.PhoneDialog;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.CharUtil;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.PhoneView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class PhonePresenter implements DialogInterface.OnKeyListener {

	private PhoneView view;
	private Context mContext;
	private PhoneDialog dialog;
	private BtWanSharedPreferencesUtl sharedPreferencesUtl;

	public PhonePresenter(PhoneView view, Context cxt,PhoneDialog phoneDialog) {
		this.dialog = phoneDialog;
		this.mContext = cxt;
		this.view = view;
		sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
	}

	public void initView() {
		String phone = sharedPreferencesUtl.getPhone();
		// The raw number from preferences is masked by CharUtil.getVisiblePhone before display.
		phone = CharUtil.getVisiblePhone(phone);
		phoneTv().setText("您绑定的手机是:"+phone);
		RxView.clicks(relieveTv())
				.throttleFirst(1000, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void arg0) {
						DialogUtl.showRelivePhoneNextDialog(mContext);
						dismiss();
					}
				});
		RxView.clicks(closeImg())
				.throttleFirst(1000, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void arg0) {
						DialogUtl.showSettingDialog(mContext);
						dismiss();
					}
				});
		// Registers this presenter as key listener of the underlying Dialog so onKey sees the back
		// key.
		dialog.getDialog().setOnKeyListener(this);
	}

	/**************************************** GET VIEW ***********************************/
	private TextView phoneTv() {
		return view.phoneTv();
	}

	private TextView relieveTv() {
		return view.relieveTv();
	}

	private ImageView closeImg() {
		return view.closeImg();
	}

	/*************************************** BUSINESS *********************************/

	private void dismiss() {
		if (null != dialog && !dialog.isHidden()) {
			dialog.dismiss();
			// Clearing the field turns any repeat call into a no-op, e.g. a back press after the
			// close icon already dismissed.
			dialog = null;
		}
	}

	/**
	 * Acts once per press, when the repeat count is 0 and only on ACTION_UP. The parameter dialog
	 * shadows the field, which is reached only through dismiss. Returning false leaves the key to
	 * default handling.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		//响应返回键
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							DialogUtl.showSettingDialog(mContext);
							PhonePresenter.this.dismiss();
						}
				}
		return false;
	}

}
