/*
 * Runs the real-name verification form. It checks the entered name and ID number, sends them
 * through HttpManager.authentication, and on success saves both to shared preferences before
 * closing. The where value says which screen opened the form: when it is 1, closing by the image,
 * by the back key or after success first reopens the settings dialog; otherwise the dialog just
 * closes. Every close goes through BasePrsenter.fragmentDialogDismiss.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.AuthenticationDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.AuthenticationView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 实名认证界面表现层
 *
 */
@SuppressLint("NewApi")
public class AuthenticationPresenter extends BasePrsenter 
		implements DialogInterface.OnKeyListener, RequestCallback {
	private AuthenticationView authenticationView;

	private AuthenticationDialog dialog;

	private Context mContext;

	/**
	 * Caller code: 1 returns to the settings dialog on close, and any other value closes without
	 * opening anything.
	 */
	private int where = 0;

	private BtWanSharedPreferencesUtl preferencesUtl;
	
	public AuthenticationPresenter(
			AuthenticationView authenticationView,
			AuthenticationDialog dialog, 
			Context mContext,
			int where) {
		this.dialog = dialog;
		this.mContext = mContext;
		this.where = where;
		this.authenticationView = authenticationView;
		preferencesUtl = BtWanSharedPreferencesUtl.getInstance();
	}

	public void initView() {
		// 关闭
		RxView.clicks(imageView()).throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void arg0) {
						if (1 == where) {
							DialogUtl.showSettingDialog(mContext);
						}
						fragmentDialogDismiss(dialog);
					}
				});

		// 确定
		RxView.clicks(confirmTv()).throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void arg0) {
						String IDNo = cardIdTv().getText().toString();
						// Spaces are stripped from the name, so "A B" is sent as "AB", while the
						// ID number is sent as typed.
						String IdName = nameTv().getText().toString().replaceAll(" ", "");
						// Checks run in the order name, ID, ID format; the first failure shows its
						// toast and returns, so no request is sent.
						if(TextUtils.isEmpty(IdName)) {
							ToastUtls.getInstance().showToast(mContext, "请输入真实名字");
							return;
						}
						if(TextUtils.isEmpty(IDNo)) {
							ToastUtls.getInstance().showToast(mContext, "请输入身份证号码");
							return;
						}
						if(!BeanUtl.checkIsIDcard(IDNo)) {
							ToastUtls.getInstance().showToast(mContext, "请输入正确的身份证号码");
							return;
						}
						HttpManager.authentication(1, mContext, 
								AuthenticationPresenter.this, 
								BTSDKConstants.appId, 
								preferencesUtl.getUserId(), 
								IDNo, IdName, 
								BTSDKConstants.appKey);
					}
				});

		dialog.getDialog().setOnKeyListener(this);

		// The keyboard action moves from the name field to the ID field, and the ID field offers
		// Done.
		nameTv().setImeOptions(EditorInfo.IME_ACTION_NEXT);
		cardIdTv().setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	private ImageView imageView() {
		return authenticationView.imageView();
	}

	private TextView confirmTv() {
		return authenticationView.confirmTv();
	}

	private EditText nameTv() {
		return authenticationView.nameTv();
	}

	private EditText cardIdTv() {
		return authenticationView.cardIdTv();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Same close rule as the close image: reopen settings only when where is 1.
			if(1 == where) {
				DialogUtl.showSettingDialog(mContext);
			}
			fragmentDialogDismiss(this.dialog);
		}
		return false;
	}

	@Override
	public void onSuccess(int what, ResultItem resultItem) {
		// Any status other than 1 shows the server's msg text and leaves the form open for another
		// try.
		if(1 == resultItem.getIntValue("status")) {
			ToastUtls.getInstance().showToast(mContext,"实名认证成功!");
			// Values are reread from the fields on success; the name without spaces, as it was sent.
			String IDNo = cardIdTv().getText().toString();
			String IdName = nameTv().getText().toString().replaceAll(" ", "");
			// These saved values are what the details screen later reads to show the verified name
			// and ID.
			preferencesUtl.setIDno(IDNo);
			preferencesUtl.setIDnoName(IdName);
			
			if(1 == where) {
				DialogUtl.showSettingDialog(mContext);
			}
			fragmentDialogDismiss(dialog);
		}else {
			ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
		}
	}

	@Override
	public void onError(int what, String error) {
		// Network errors only show a toast, and the form stays open.
		ToastUtls.getInstance().showToast(mContext,error);
	}
}
