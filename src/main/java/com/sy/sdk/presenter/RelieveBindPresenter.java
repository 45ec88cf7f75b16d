/*
 * Drives the first step of removing a phone binding: the user enters a phone number, it is checked
 * locally, and then the server is asked whether that number is bound. Only a bound number moves
 * the flow on to the next dialog. initView must run after construction to wire the click handlers
 * and the back key. Server replies arrive through onSuccess and onError. Every way out opens
 * another dialog and then closes this one through the shared dismiss method.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.RelieveBindDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.RelieveBindView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * @description:解除绑定
 */
@SuppressLint("NewApi")
public class RelieveBindPresenter implements DialogInterface.OnKeyListener, RequestCallback {
    private RelieveBindView view;
    private Context mContext;
    private RelieveBindDialog dialog;

    public RelieveBindPresenter(RelieveBindView relievePhoneView, Context context, RelieveBindDialog dialog) {
        view = relievePhoneView;
        mContext = context;
        this.dialog = dialog;
    }

    public void initView() {
        // 不能解绑
        RxView.clicks(noRelieveTv()).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // throttleFirst lets the first click through and drops any further click within
                // the next second, so a double tap opens the phone dialog only once.
                DialogUtl.showPhoneDialog(mContext);
                dismiss();
            }
        });
        dialog.getDialog().setOnKeyListener(this);
        // 下一步
        RxView.clicks(nextTv()).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String phone = phoneEt().getText().toString();
                // An empty field is reported before the format check, so each failure shows its
                // own message; an empty string never reaches checkIsMobile.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtls.getInstance().showToast(mContext, "请输入手机号码");
                    return;
                } else {
                    if (!BeanUtl.checkIsMobile(phone)) {
                        ToastUtls.getInstance().showToast(mContext, "请输入正确的手机号码");
                        return;
                    }
                }
                // Only input that passes both checks reaches the server; the reply comes back to
                // this presenter's onSuccess or onError.
                HttpManager.exist(1, mContext, RelieveBindPresenter.this, BTSDKConstants.appId, phone, BTSDKConstants.appKey);
            }
        });
        phoneEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    private TextView nextTv() {
        return view.nextTv();
    }

    private TextView noRelieveTv() {
        return view.noRelieveTv();
    }

    private EditText phoneEt() {
        return view.phoneEt();
    }

    private void dismiss() {
        // Clearing the dialog field after the first dismiss makes any later call do nothing, for
        // example a click and a back key handled one after the other.
        if (null != dialog && !dialog.isHidden()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on the first ACTION_UP of the back key keeps a held or repeated key from
        // opening the phone dialog more than once; returning false leaves the event unconsumed for
        // the dialog's own handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            DialogUtl.showPhoneDialog(mContext);
            dismiss();
        }
        return false;
    }

    @Override
    public void onSuccess(int requestCode, ResultItem result) {
        int status = result.getIntValue("status");
        if (1 == status) {
            ResultItem data = result.getItem("data");
            // is_exsists equal to 1 moves on to the code step; any other value keeps this dialog
            // open with a "not bound yet" hint.
            int exists = data.getIntValue("is_exsists");
            if (1 == exists) {
                DialogUtl.showRelivePhoneNextDialog(mContext);
                dismiss();
            } else {
                ToastUtls.getInstance().showToast(mContext, "手机号还未绑定");
            }
        } else {
            // A status other than 1 shows the server's msg text as given and leaves the dialog
            // open.
            ToastUtls.getInstance().showToast(mContext, result.getString("msg"));
        }
    }

    @Override
    public void onError(int requestCode, String error) {
        ToastUtls.getInstance().showToast(mContext, error);
    }
}
