/*
 * Runs the first step of binding a phone number, with the caller's where value deciding which
 * dialog follows a cancel. When where is 0, the close image and the back key offer authentication
 * if no ID number is stored; any other value opens the settings dialog. The next control checks
 * the typed number and queries the server whether it exists, and a free number opens the verify
 * dialog carrying both phoneNum and where. initView must run after construction to wire the
 * throttled clicks, the key listener and the keyboard action. dismiss keeps the dialog reference
 * and relies on isHidden to skip repeat closes.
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
import com.sy.sdk.ui.dialog.BindPhoneDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.BindPhoneView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class BindPhonePresenter implements DialogInterface.OnKeyListener,RequestCallback {

    private BindPhoneDialog dialog;
    private Context mContext;
    private BindPhoneView view;
    private BtWanSharedPreferencesUtl preferencesUtl;
    /**
     * 0 selects the authentication branch on cancel; any other value selects the settings dialog.
     * It is passed on unchanged to the verify step.
     */
    private int where = 0;
    /** The number that passed the checks and was sent to the existence query. */
    private String phoneNum;

    /**
     * Only stores its arguments; widgets are first read in initView.
     */
    public BindPhonePresenter(BindPhoneView view, Context mContext, BindPhoneDialog dialog,int where){
        this.dialog = dialog;
        this.mContext = mContext;
        this.view = view;
        this.where = where;
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();

    }

    public void initView(){
        // One click per 1000 ms window gets through, so the cancel path cannot open two follow-up
        // dialogs.
        RxView.clicks(imageView()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (0 == where){
                    // With where 0 and an ID number already stored, the click just closes with
                    // nothing opened after it.
                    if (TextUtils.isEmpty(preferencesUtl.getIDno())){
                        DialogUtl.showAuthenticationDialog(mContext,where);
                    }
                }else {
                    DialogUtl.showSettingDialog(mContext);
                }
                dismiss();
            }
        });

        RxView.clicks(nextTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Kept in the field so the asynchronous onSuccess forwards the number that passed
                // these checks.
                phoneNum = phoneEt().getText().toString();
                if (TextUtils.isEmpty(phoneNum)){
                    ToastUtls.getInstance().showToast(mContext,"请输入手机号");
                    return;
                }
                if (!BeanUtl.checkIsMobile(phoneNum)){
                    ToastUtls.getInstance().showToast(mContext,"请输入正确的手机号码");
                    return;
                }
                // Request code 1 is passed through, but onSuccess does not read what.
                HttpManager.exist(1,mContext,BindPhonePresenter.this,
                        BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey);
            }
        });

        // Requires the live dialog from getDialog, or back presses bypass onKey.
        dialog.getDialog().setOnKeyListener(this);
        phoneEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private TextView nextTv(){
        return view.nextTv();
    }

    private EditText phoneEt(){
        return view.phoneEt();
    }

    private ImageView imageView(){
        return view.imageView();
    }

    /**
     * The dialog reference stays set, so a second call is skipped only when the dialog reports
     * itself hidden.
     */
    private void dismiss() {
        if (dialog != null && !dialog.isHidden()) {
            dialog.dismiss();
        }
    }


    /**
     * Mirrors the close image for the first back-key release only; false keeps the event
     * unconsumed.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (0 == where){
                if (TextUtils.isEmpty(preferencesUtl.getIDno())){
                    DialogUtl.showAuthenticationDialog(mContext,where);
                }
            }else {
                DialogUtl.showSettingDialog(mContext);
            }
            dismiss();
            return false;
        }else{
            return false;
        }
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // A status other than 1 shows the server's msg; an is_exsists value of 1 blocks the
        // number.
        if (1 == resultItem.getIntValue("status")){
            if (1 == resultItem.getIntValue("is_exsists")){
                ToastUtls.getInstance().showToast(mContext,"手机号已被绑定");
            }else{
                // The checked number goes on, and "where" is forwarded so the verify step returns
                // to the same place.
                DialogUtl.showBindPhoneVerifyDialog(mContext,phoneNum,where);
                dismiss();
            }
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    /**
     * Only toasts, so the user can correct the number and press next again.
     */
    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }
}
