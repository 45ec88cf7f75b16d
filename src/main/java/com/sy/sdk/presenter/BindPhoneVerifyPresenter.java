/*
 * Runs the code-verification step of the phone-binding flow for a number and where value from the
 * first step. initView requests a code immediately and starts a 60-second lock on the get-code
 * control, shown as a countdown label. Confirm sends the typed code with the stored user ID, and
 * onSuccess tells the two replies apart by request code: 0 for sending, 1 for binding. The back
 * image and the back key both reopen the first bind dialog with the same where value. A successful
 * bind stores the returned mobile and opens the settings dialog only when where is 1. The timer,
 * task and time fields are shared by startTimer, cancelTimer and dismiss.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import com.sy.sdk.ui.dialog.BindPhoneVerifyDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.BindPhoneVerifyView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class BindPhoneVerifyPresenter implements DialogInterface.OnKeyListener,RequestCallback{

    private BindPhoneVerifyDialog dialog;
    private Context mContext;
    private BindPhoneVerifyView view;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    /**
     * Handed back to the first bind dialog on cancel, and compared with 1 after a successful bind.
     */
    private int where = 0;
    private String phoneNum;

    public BindPhoneVerifyPresenter(BindPhoneVerifyView view, Context mContext, BindPhoneVerifyDialog dialog, String phoneNum, int where){
        this.dialog = dialog;
        this.mContext = mContext;
        this.view = view;
        this.where = where;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        this.phoneNum = phoneNum;
    }



    /**
     * Call once after the view is built: the first code request goes out here, with no user
     * action.
     */
    public void initView(){
        // Request code 0 routes the reply to the label update in onSuccess.
        HttpManager.getCode(0,2,mContext,BindPhoneVerifyPresenter.this,
                BTSDKConstants.appId, phoneNum, BTSDKConstants.appKey);
        // The lock starts at once, whether or not the request succeeds.
        startTimer();
        phoneNumTv().setText("正在发送验证码至: "+phoneNum);
        dialog.getDialog().setOnKeyListener(this);
        RxView.clicks(imageView()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The first dialog is opened before this one closes, so the flow never has no
                // dialog shown.
                DialogUtl.showBindPhoneDialog(mContext,where);
                dismiss();
            }
        });

        RxView.clicks(confirmTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Only emptiness is checked locally; a wrong code comes back as the server's msg.
                String code = codeEt().getText().toString();
                if (TextUtils.isEmpty(code)){
                    ToastUtls.getInstance().showToast(mContext,"请输入验证码!");
                    return;
                }
                // Request code 1 selects the binding branch; the user ID is read from preferences
                // when confirm is clicked.
                HttpManager.bind(1,mContext,BindPhoneVerifyPresenter.this,
                        BTSDKConstants.appId,sharedPreferencesUtl.getUserId(),phoneNum,code,BTSDKConstants.appKey);
            }
        });

        RxView.clicks(getCodeTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // startTimer first cancels and resets any running countdown, so a resend always
                // restarts from 60.
                startTimer();
                HttpManager.getCode(0,2,mContext,BindPhoneVerifyPresenter.this,
                        BTSDKConstants.appId, phoneNum, BTSDKConstants.appKey);
            }
        });

        codeEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left on the lock, decremented once per tick and reset to 60 by cancelTimer.
     */
    private int time = 60;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message message){

        }
    };


    /**
     * A fresh Timer is needed because a cancelled java.util.Timer cannot take new tasks.
     */
    private void startTimer(){
        cancelTimer();
        timer = new Timer();

        task = new TimerTask() {
            @Override
            public void run() {
                // Ticks every 1 s after a 1 s delay, showing (59) down to (1). The tick that
                // reaches 0 resets the button. The count is kept on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        time--;
                        if (time == 0){
                            cancelTimer();
                        }else{
                            // Set again on every tick; cancelTimer makes it clickable when time
                            // reaches 0.
                            getCodeTv().setClickable(false);
                            getCodeTv().setText("("+time+")重新获取");
                        }
                    }
                });
            }
        };

        timer.schedule(task, 1000, 1000);

    }

    /**
     * Accepts null timer and task, so it is both the stop routine and the end-of-countdown reset.
     * It touches widgets, so the view must exist.
     */
    private void cancelTimer(){
        if(timer != null){
            timer.cancel();
        }
        if(task != null ){
            task.cancel();
        }
        task = null;
        timer = null;
        time = 60;
        getCodeTv().setClickable(true);
        getCodeTv().setText("获取验证码");
    }



    private ImageView imageView(){
        return view.imageView();
    }

    private TextView confirmTv(){
        return view.confirmTv();
    }

    private TextView phoneNumTv(){
        return view.phoneNumTv();
    }

    private EditText codeEt(){
        return view.codeEt();
    }

    private TextView getCodeTv(){
        return view.getCodeTv();
    }

    /**
     * The countdown stops before the dialog closes. The field stays set, so repeat calls rely on
     * isHidden.
     */
    private void dismiss() {
        if (dialog != null && !dialog.isHidden()) {
            cancelTimer();
            dialog.dismiss();
        }
    }
    /**
     * On the first back-key release, reopens the first bind dialog and closes this one; false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
           DialogUtl.showBindPhoneDialog(mContext,where);
            dismiss();
            return false;
        }else{
            return false;
        }
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // Any what value other than 0 or 1 passes through the switch with no effect.
        if (1 == resultItem.getIntValue("status")){
            switch (what){
                case 0:
                    phoneNumTv().setText("已发送验证码至: "+phoneNum+",请注意查收");
                    break;
                case 1:
                    ToastUtls.getInstance().showToast(mContext,"手机绑定成功!");
                    // The server's mobile value is the one saved, not the local phoneNum.
                    String mobile = resultItem.getString("mobile");
                    sharedPreferencesUtl.setPhone(mobile);
                    // A where of 0, or any value other than 1, closes with no follow-up dialog.
                    if (1 == where){
                        DialogUtl.showSettingDialog(mContext);
                    }
                    dismiss();
                    break;
            }
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    /**
     * Errors from either request only toast, and the countdown keeps running.
     */
    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }
}
