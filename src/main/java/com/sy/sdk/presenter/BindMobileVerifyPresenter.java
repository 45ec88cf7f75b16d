/*
 * Runs the code-verification step of binding a mobile number. initView requests a code for the
 * given number at once and starts a 60-second lock on the get-code control. The confirm control
 * sends the typed code with the stored user ID to bind the number. Both requests answer through
 * onSuccess, which switches on the request code: 0 for sending, 1 for binding. startTimer,
 * cancelTimer and dismiss share the timer, task and time fields, and every widget change goes
 * through the view's accessors. The back key returns to the first bind dialog, while the close
 * control only closes this one.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.BindMobileVerifyDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.BindMobileVerifyView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class BindMobileVerifyPresenter implements DialogInterface.OnKeyListener,RequestCallback{

    private BindMobileVerifyDialog dialog;
    private Context mContext;
    private BindMobileVerifyView view;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    private String phoneNum;
    private ReflectResource resource;

    /**
     * The resource loader supplies the gray and theme drawables that the countdown swaps on the
     * get-code control.
     */
    public BindMobileVerifyPresenter(BindMobileVerifyView view,Context mContext,BindMobileVerifyDialog dialog,String phoneNum){
        this.dialog = dialog;
        this.mContext = mContext;
        this.view = view;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        this.phoneNum = phoneNum;
        resource = ReflectResource.getInstance(mContext);
    }



    /**
     * Call once after the view's widgets exist: the first code request and the countdown both
     * start here, before the user does anything.
     */
    public void initView(){
        // Request code 0 makes onSuccess update the label, not bind.
        HttpManager.getCode(0,2,mContext,BindMobileVerifyPresenter.this,
                BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey);
        // Started before any reply arrives, so the resend lock applies even if the request later
        // fails.
        startTimer();
        phoneNumTv().setText("正在发送验证码至: "+phoneNum);
        dialog.getDialog().setOnKeyListener(this);

        // Close only dismisses, which also stops the countdown. Unlike the back key, it reopens no
        // earlier dialog.
        RxView.clicks(closeTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                dismiss();
            }
        });

        RxView.clicks(confirmTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Only emptiness is checked; a wrong code is rejected by the server and shown
                // through the msg toast.
                String code = codeEt().getText().toString();
                if (TextUtils.isEmpty(code)){
                    ToastUtls.getInstance().showToast(mContext,"请输入验证码!");
                    return;
                }
                // Request code 1 routes the reply to the binding branch of onSuccess; the user ID
                // is read from preferences at click time.
                HttpManager.bind(1,mContext,BindMobileVerifyPresenter.this,
                        BTSDKConstants.appId,sharedPreferencesUtl.getUserId(),phoneNum,code,BTSDKConstants.appKey);
            }
        });

        RxView.clicks(getCodeTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // startTimer cancels any running countdown first, so a resend restarts from 60 and
                // never runs two timers.
                startTimer();
                HttpManager.getCode(0,2,mContext,BindMobileVerifyPresenter.this,
                            BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey);
            }
        });

        codeEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The countdown state below is used on the main thread only: each tick of the timer thread
     * counts down and changes the UI through the handler.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Seconds left on the lock; cancelTimer puts it back to 60.
     */
    private int time = 60;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message message){

        }
    };


    /**
     * A new Timer is built each time because a cancelled java.util.Timer cannot schedule further
     * tasks.
     */
    private void startTimer(){
        cancelTimer();
        timer = new Timer();

        task = new TimerTask() {
            @Override
            public void run() {
                // The decrement and the check run on the main thread. With the 1 s period, the
                // labels go (59) down to (1), then reset on the tick that reaches 0.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        time--;
                        if (time == 0){
                            cancelTimer();
                        }else{
                            // Disabled and repainted gray on every tick; cancelTimer undoes all
                            // three settings.
                            getCodeTv().setClickable(false);
                            getCodeTv().setText("("+time+")重新获取");
                            Drawable drawable = resource.getDrawable("shape_gray_radius");
                            getCodeTv().setBackground(drawable);
                        }
                    }
                });
            }
        };

        timer.schedule(task, 1000, 1000);

    }

    /**
     * Handles null timer and task, so it serves both to stop a countdown and as the reset when
     * time hits 0. It reads widgets, so the view must be built.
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
        // Restores the theme background that marks the control as clickable again.
        Drawable drawable = resource.getDrawable("shape_theme_radius");
        getCodeTv().setBackground(drawable);

    }


   

    private TextView closeTv(){
        return view.closeTv();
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
     * Stops the countdown before closing. The dialog field is never cleared here, so a second call
     * depends on isHidden.
     */
    private void dismiss() {
        if (dialog != null && !dialog.isHidden()) {
            cancelTimer();
            dialog.dismiss();
        }
    }
    /**
     * On the first back-key release, reopens the first bind dialog and closes this one; returning
     * false leaves the event unconsumed.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyEvent.getRepeatCount() == 0
                && keyEvent.getAction() == KeyEvent.ACTION_UP) {
           DialogUtl.showBindMobileDialog(mContext);
            dismiss();
            return false;
        }else{
            return false;
        }
    }

    /**
     * Any what value other than 0 or 1 falls through the switch with no effect.
     */
    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if (1 == resultItem.getIntValue("status")){
            switch (what){
                case 0:
                    phoneNumTv().setText("已发送验证码至: "+phoneNum+",请注意查收");
                    break;
                case 1:
                    ToastUtls.getInstance().showToast(mContext,"手机绑定成功!");

                    // The mobile value the server returns is stored, not the local phoneNum.
                    String mobile = resultItem.getString("mobile");
                    sharedPreferencesUtl.setPhone(mobile);

                    // Here the authentication dialog appears whenever no ID number is stored,
                    // without the flag check the first step uses.
                    if (TextUtils.isEmpty(sharedPreferencesUtl.getIDno())){
                        DialogUtl.showAuthenticationDialog(mContext,0);
                    }
                    dismiss();
                    break;
            }
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    /**
     * Errors from either request only toast; a running countdown continues.
     */
    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }
}
