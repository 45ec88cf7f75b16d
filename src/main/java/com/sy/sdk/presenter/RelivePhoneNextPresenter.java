/*
 * Drives the second step of removing a phone binding. A verification code is requested for the
 * phone stored in preferences, and a 60-second countdown blocks new requests. The code the user
 * types is then sent, together with the stored user id and phone, to unbind. initView must be
 * called once after construction; it fires the first code request and starts the countdown at
 * once. The timer thread only posts work to a main-thread handler, which updates the get-code
 * button. dismiss stops the countdown and releases shared fields, and the posted ticks and
 * onSuccess check those fields so late events do nothing.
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
import com.sy.sdk.ui.dialog.RelivePhoneNextDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.CharUtil;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.RelivePhoneNextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * @description:解绑手机号下一步
 */
@SuppressLint("NewApi")
public class RelivePhoneNextPresenter implements DialogInterface.OnKeyListener, RequestCallback {
    private RelivePhoneNextView view;
    private Context mContext;
    private RelivePhoneNextDialog dialog;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    /**
     * timer, task and time together form the countdown; time holds the seconds left and is reset
     * to 60 whenever the countdown is cancelled.
     */
    private Timer timer;
    private TimerTask task;
    private int time = 60;
    private ReflectResource resource;

    /**
     * Nulls resource and sharedPreferencesUtl, the fields that the posted tick and onSuccess test
     * to tell that the dialog has gone; after this the presenter can no longer restyle the
     * get-code button.
     */
    private void destroy() {
        if (null != task)
            task.cancel();
        if (null != timer)
            timer.cancel();
        task = null;
        timer = null;
        resource = null;
        sharedPreferencesUtl = null;
    }

    public RelivePhoneNextPresenter(RelivePhoneNextView relievePhoneNextView, Context context, RelivePhoneNextDialog relivePhoneNextDialog) {
        view = relievePhoneNextView;
        dialog = relivePhoneNextDialog;
        mContext = context;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        resource = ReflectResource.getInstance(mContext);
    }

    public void initView() {
        // The first code request goes out as soon as the view is set up, and the countdown starts
        // with it rather than waiting for a click.
        HttpManager.getCode(0, 3, mContext, this, BTSDKConstants.appId, sharedPreferencesUtl.getPhone(), BTSDKConstants.appKey);
        startTimer();
        String visiblePhone = "正在发送验证码至: "+ CharUtil.getVisiblePhone(sharedPreferencesUtl.getPhone());
        phoneTv().setText(visiblePhone);
        // 获取验证码
        RxView.clicks(getCodeTv()).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // startTimer cancels any running countdown first, so this restarts the count at 60
                // instead of adding a second timer.
                startTimer();
                HttpManager.getCode(0, 3, mContext, RelivePhoneNextPresenter.this, BTSDKConstants.appId,
                        sharedPreferencesUtl.getPhone(), BTSDKConstants.appKey);
            }
        });
        // 解除绑定
        RxView.clicks(nextTv()).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String code = codeEt().getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtls.getInstance().showToast(mContext, "请输入验证码");
                } else {
                    // Passes 1 as the first argument, which onSuccess matches to handle the unbind
                    // result; the code requests pass 0 and fall into its default branch.
                    HttpManager.unbind(1, mContext, RelivePhoneNextPresenter.this, BTSDKConstants.appId,
                            sharedPreferencesUtl.getUserId(), sharedPreferencesUtl.getPhone(), code, BTSDKConstants.appKey);
                }
            }
        });

        RxView.clicks(noRelieveTv()).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DialogUtl.showPhoneDialog(mContext);
                dismiss();
            }
        });
        dialog.getDialog().setOnKeyListener(this);
        codeEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * 倒计时
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs its task on its own background thread, so each tick is posted to
                // handler, which was built with the constructing thread's looper, and the views
                // are changed there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == resource) return; // dismissed after this tick was posted
                        // Worked example: time starts at 60, so the first tick, one second after
                        // scheduling, shows (59). The 60th tick reaches 0 and calls cancelTimer,
                        // which restores the button and resets time to 60.
                        time--;
                        if (time == 0) {
                            cancelTimer();
                        } else {
                            // While counting, the button is made unclickable and gets the grey
                            // background, so no new code can be requested until the count ends.
                            getCodeTv().setClickable(false);
                            getCodeTv().setText("(" + time + ")重新获取");
                            Drawable drawable = resource.getDrawable("shape_gray_radius");
                            getCodeTv().setBackground(drawable);
                        }
                    }
                });
            }
        };
        // First run after one second, then once every second.
        timer.schedule(task, 1000, 1000);
    }

    private void cancelTimer() {
        if (null != timer)
            timer.cancel();
        if (null != task)
            task.cancel();
        timer = null;
        task = null;
        time = 60;
        // Restoring clickability, text and background here means every end of the countdown,
        // whether natural or forced, leaves the button ready for a new request.
        getCodeTv().setClickable(true);
        getCodeTv().setText("获取验证码");
        Drawable drawable = resource.getDrawable("shape_theme_radius");
        getCodeTv().setBackground(drawable);
    }

    private TextView phoneTv() {
        return view.phoneTv();
    }

    private TextView getCodeTv() {
        return view.getCodeTv();
    }

    private TextView nextTv() {
        return view.nextTv();
    }

    private TextView noRelieveTv() {
        return view.noRelieveTv();
    }

    private EditText codeEt() {
        return view.codeEt();
    }

    private void dismiss() {
        if (null != dialog && !dialog.isHidden()) {
            // cancelTimer has to run before destroy because it reads resource for the button
            // background, and destroy sets that field to null.
            cancelTimer();
            destroy();
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Same back handling as the first step: only the first ACTION_UP of the back key returns
        // to the phone dialog, and false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            DialogUtl.showPhoneDialog(mContext);
            dismiss();
        }
        return false;
    }

    @Override
    public void onSuccess(int requestCode, ResultItem result) {
        if (null == sharedPreferencesUtl) return; // the dialog was dismissed while the request ran
        int status = result.getIntValue("status");
        if (1 == status) {
            // requestCode 1 is the unbind reply; every other code is treated as a sent
            // verification code.
            switch (requestCode) {
                case 1:
                    ToastUtls.getInstance().showToast(mContext, "手机绑定已解除!");
                    sharedPreferencesUtl.setLoginStyle(0);
                    // The settings page picks its bind-phone path from whether getPhone is empty;
                    // here the stored phone is set to an empty string and the login style to 0.
                    sharedPreferencesUtl.setPhone("");
                    DialogUtl.showSettingDialog(mContext);
                    dismiss();
                    break;
                default:
                    ToastUtls.getInstance().showToast(mContext, "验证码发送成功,请注意查收");
                    // The hint changes from "sending" to "sent", and the number is still masked
                    // through CharUtil.getVisiblePhone.
                    String visiblePhone = "验证码已发送至: "+CharUtil.getVisiblePhone(sharedPreferencesUtl.getPhone());
                    phoneTv().setText(visiblePhone);
                    break;
            }
        } else {
            ToastUtls.getInstance().showToast(mContext, result.getString("msg"));
        }
    }

    @Override
    public void onError(int requestCode, String error) {
        ToastUtls.getInstance().showToast(mContext, error);
    }
}
