/*
 * Runs the first step of binding a mobile number: the close control and the back key leave the
 * flow, and the next control checks the typed number and asks the server whether it is already
 * taken. The constructor only stores its collaborators, and initView must run afterwards to wire
 * the click throttles, the key listener and the keyboard action. The existence query reports back
 * through onSuccess or onError. A free number opens the verify dialog with the stored phoneNum and
 * closes this one. dismiss clears the dialog reference, so the close control and the back key can
 * both reach it without closing twice.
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
import com.sy.sdk.ui.dialog.BindMobileDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.BindMobileView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class BindMobilePresenter implements DialogInterface.OnKeyListener,RequestCallback {

    /**
     * Set to null by dismiss after the first close, which turns every later dismiss call into a
     * no-op.
     */
    private BindMobileDialog dialog;
    private Context mContext;
    private BindMobileView view;
    private BtWanSharedPreferencesUtl preferencesUtl;
    /** The number that passed the checks and was sent to the existence query. */
    private String phoneNum;

    /**
     * Touches no widgets, so the view may still be unbuilt here; the widgets are read only from
     * initView onward.
     */
    public BindMobilePresenter(BindMobileView view,Context mContext,BindMobileDialog dialog){
        this.dialog = dialog;
        this.mContext = mContext;
        this.view = view;
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();

    }

    public void initView(){
        // throttleFirst passes only the first click in each 1000 ms window, so a double tap runs
        // the close logic once.
        RxView.clicks(closeTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The authentication dialog is offered only when no ID number is stored and the
                // constant's flag allows it; in every case this dialog then closes.
                if (TextUtils.isEmpty(preferencesUtl.getIDno())){
                    if (BTSDKConstants.isShowAuthentication()){
                        DialogUtl.showAuthenticationDialog(mContext,0);
                    }
                }
                dismiss();
            }
        });

        RxView.clicks(nextTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Stored before validation because onSuccess reads the field later, after the
                // asynchronous reply arrives.
                phoneNum = phoneEt().getText().toString();
                if (TextUtils.isEmpty(phoneNum)){
                    ToastUtls.getInstance().showToast(mContext,"请输入手机号");
                    return;
                }
                if (!BeanUtl.checkIsMobile(phoneNum)){
                    ToastUtls.getInstance().showToast(mContext,"请输入正确的手机号码");
                    return;
                }
                // Request code 1 comes back as what, but onSuccess here does not branch on it.
                HttpManager.exist(1,mContext,BindMobilePresenter.this,
                        BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey);
            }
        });

        // getDialog must already return the live dialog, or the back-key handling below is never
        // installed.
        dialog.getDialog().setOnKeyListener(this);
        phoneEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private TextView nextTv(){
        return view.nextTv();
    }

    private EditText phoneEt(){
        return view.phoneEt();
    }

    private TextView closeTv(){
        return view.closeTv();
    }

    private void dismiss() {
        if (dialog != null && !dialog.isHidden()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Reacts once per press, on the first ACTION_UP of the back key only. Returning false in both
     * branches leaves the event unconsumed, so the dialog's own back handling still runs.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (TextUtils.isEmpty(preferencesUtl.getIDno())){
                if (BTSDKConstants.isShowAuthentication()){
                    DialogUtl.showAuthenticationDialog(mContext,0);
                }
            }
            dismiss();
            return false;
        }else{
            return false;
        }
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // A status other than 1 shows the server's msg text instead; an is_exsists value of 1
        // means the number is already bound elsewhere.
        if (1 == resultItem.getIntValue("status")){
            if (1 == resultItem.getIntValue("is_exsists")){
                ToastUtls.getInstance().showToast(mContext,"手机号已被绑定");
            }else{
                // The checked number goes on, even if the field was edited during the request.
                DialogUtl.showBindMobileVerifyDialog(mContext,phoneNum);
                dismiss();
            }
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    /**
     * Network or parse errors only show a toast, so the dialog stays open for another try.
     */
    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }


}
