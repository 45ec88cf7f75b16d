/*
 * Runs the second step of password recovery for a given phone number. initView sends a
 * verification code right away and starts a 60-second countdown on the get-code button; later taps
 * resend the code and restart the countdown. Submitting the entered code calls verifyPhone. On
 * success, the token and id from the response open the submit-password dialog. The timer, the task
 * and `time` are shared by startTimer, the countdown ticks and cancelTimer. dismiss always cancels
 * the timer so no tick can touch the button after the dialog closes.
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
import com.sy.sdk.ui.dialog.ForgetPwdNextDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.ForgetPwdNextView;

import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

@SuppressLint({"HandlerLeak", "NewApi"})
public class ForgetPwdNextPresenter implements RequestCallback,DialogInterface.OnKeyListener{

    private Context mContext;
    private ForgetPwdNextView nextView;
    private ForgetPwdNextDialog dialog;
    private String phoneNum;
    private ReflectResource resource ;

    // These request codes come back as `what` in onSuccess and pick the branch that handles the
    // response.
    private final static int GETCODE = 0;
    private final static int VERIFY = 1;

    private Timer timer;
    private TimerTask task;

    public ForgetPwdNextPresenter(Context cxt, ForgetPwdNextView view, ForgetPwdNextDialog nextDialog,String phoneNum){
        dialog= nextDialog;
        mContext=cxt;
        nextView= view;
        this.phoneNum=phoneNum;
        resource = ReflectResource.getInstance(mContext);
    }


    public void initView(){
        // 发送验证码
        HttpManager.getCode(GETCODE,4,mContext,this,BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey);
        // Locks the get-code button as soon as the first code is requested, even before the server
        // answers.
        startTimer();
        // phone
        phoneTextView().setText(resource.getString("bind_phone")+":"+phoneNum);
        // get code
        RxView.clicks( getCodeTv()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Returns before any timer restart or request is made when no phone number was
                // passed in.
                if(TextUtils.isEmpty(phoneNum))return;
                startTimer();
                HttpManager.getCode(GETCODE,4,mContext,ForgetPwdNextPresenter.this,BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey);
            }
        });

        // find now
        RxView.clicks( findNowTv()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String code = codeEt().getText().toString();
                if(TextUtils.isEmpty(code)){
                    ToastUtls.getInstance().showToast(mContext,"请输入验证码");
                    return;
                }
                HttpManager.verifyPhone(VERIFY,mContext,ForgetPwdNextPresenter.this,BTSDKConstants.appId,phoneNum,BTSDKConstants.appKey,code);
            }
        });

        // back
        RxView.clicks( backTv()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DialogUtl.showLoginDialog(mContext,"Login");
                dismiss();
            }
        });

        dialog.getDialog().setOnKeyListener(this);
        codeEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    // Seconds left in the countdown. Each tick decrements it, and cancelTimer resets it to 60.
    int time=60;
    // Created when the presenter is, on that thread's looper. It is used only to post tick work
    // back to that thread, so handleMessage has nothing to do.
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private void startTimer(){
        // Cancels any running countdown first, so a repeat tap restarts from 60 instead of running
        // two timers at once.
        cancelTimer();
        timer = new Timer();
        task = new TimerTask(){
            public void run() {
                // Timer runs its tasks on its own background thread. Posting through the handler
                // moves the view updates onto the handler's thread.
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        time--;
                        // The first tick comes 1 s after scheduling and shows "(59)". The 60th
                        // tick brings time to 0 and calls cancelTimer, which restores the button
                        // and resets time to 60.
                        if(time==0){
                            cancelTimer();
                        }else {
                            getCodeTv().setClickable(false);
                            getCodeTv().setText("("+time+")重新获取");
                            Drawable drawable =resource.getDrawable("shape_gray_radius");
                            getCodeTv().setBackground(drawable);
                        }
                    }
                });
            }
        };
        // Starts after a 1000 ms delay and repeats every 1000 ms.
        timer.schedule(task, 1000,1000);
    }
    // Also puts the button back into its clickable, themed state. startTimer relies on this when
    // it calls it as its first step.
    private void cancelTimer(){
        if(timer!=null){
            timer.cancel();
        }
        if(task!=null) {
            task.cancel();
        }
        timer=null;
        task=null;
        time=60;
        getCodeTv().setClickable(true);
        getCodeTv().setText("获取验证码");
        Drawable drawable =resource.getDrawable("shape_theme_radius");
        getCodeTv().setBackground(drawable);
    }
    private TextView phoneTextView(){
        return nextView.phoneTextView();
    }
    private TextView getCodeTv(){
        return nextView.getCodeTv();
    }
    private EditText codeEt(){
        return nextView.codeEt();
    }
    private TextView findNowTv(){
        return nextView.findNowTv();
    }
    private TextView backTv(){
        return nextView.backTv();
    }

    private void dismiss(){
        if(dialog!=null&&!dialog.isHidden()){
            // Stops the countdown before closing, so no posted tick goes on updating the button
            // afterwards.
            cancelTimer();
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if(1==resultItem.getIntValue("status")) {
            switch (what) {
                case GETCODE:
                    ToastUtls.getInstance().showToast(mContext, "验证码发送成功,请注意查收");
                    break;
                case VERIFY:
                    // The token and id are read from the "data" object of the verify response.
                    ResultItem item = resultItem.getItem("data");
                    String token =item.getString("token");
                    String uid = item.getString("id");

                    DialogUtl.showSubmitPwdDialog(mContext,token,uid);
                    dismiss();

                    break;
            }
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        // The back key returns to the first recovery step, not to login. Returning false leaves
        // the event to the dialog's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            DialogUtl.showForgetPwdDialog(mContext);
            dismiss();
        }
        return false;
    }
}
