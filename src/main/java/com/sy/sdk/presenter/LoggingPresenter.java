/*
 * Runs the auto-login splash. A three-second countdown lets the user tap "switch account";
 * otherwise, when it reaches zero, a login is sent in the remembered style. initView picks the
 * credentials, and the Timer's TimerTask posts each tick to the UI thread through the switch
 * layout view. request() sends a username login (code 0) or a mobile login (code 1). onSuccess
 * either opens account selection when a mobile login returns several accounts, or runs
 * doLoginResult. That method stores the profile, fires the login or switch callback, and may chain
 * one follow-up dialog. Every failure path clears the login and auto-login state, reopens the
 * login dialog and dismisses this one.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.AccountModel;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.LoggingDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.utls.StatisticalUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.LoggingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class LoggingPresenter implements RequestCallback {

    private LoggingView view;
    private LoggingDialog dialog;
    private Context mContext;
    private ViewManager viewManager;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    private Timer timer;
    private TimerTask task;
    /**
     * Set once the countdown fires the login request. After that, taps on switch account are
     * ignored.
     */
    private boolean isRequest = false;
    private String account;
    /**
     * Seconds left on the countdown shown in the label, counted down once per timer tick.
     */
    private int time = 3;
    private String pwd;
    private String tag;

    public LoggingPresenter(LoggingView view, LoggingDialog dialog, Context context,String tag,String account,String pwd) {
        this.view = view;
        this.dialog = dialog;
        this.mContext = context;
        this.tag = tag;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        viewManager = ViewManager.getInstance();
        this.account = account;
        this.pwd = pwd;
    }

    public void initView(){
        //为空说明登陆请求
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)){
            if(0 == sharedPreferencesUtl.getLoginStyle()){
                account = sharedPreferencesUtl.getUserName();
                if(TextUtils.isEmpty(account)){
                    account = sharedPreferencesUtl.getPhone();
                    sharedPreferencesUtl.setLoginStyle(1);
                }
                pwd = sharedPreferencesUtl.getPwd();
            }else{
                if(!TextUtils.isEmpty(sharedPreferencesUtl.getTradingAccount()) && !TextUtils.isEmpty(sharedPreferencesUtl.getTradingPassword())){
                    account = sharedPreferencesUtl.getTradingAccount();
                    pwd = sharedPreferencesUtl.getTradingPassword();
                    sharedPreferencesUtl.setLoginStyle(1);
                }else{
                    account = sharedPreferencesUtl.getPhone();
                    if(TextUtils.isEmpty(account)){
                        account = sharedPreferencesUtl.getUserName();
                        sharedPreferencesUtl.setLoginStyle(0);
                    }
                    pwd = sharedPreferencesUtl.getPwd();
                }
            }
        }

        accountTv().setText("正在登录账号:"+account);
        timeTv().setText("切换账号  ("+time+")");
        initTimer();
        // The first tick comes after one second, then one every second. With time starting at 3,
        // the label shows (2), (1), then (0) before it is replaced by the logging-in text and
        // request() fires, about three seconds in.
        timer.schedule(task,1000,1000);

        // throttleFirst drops taps within 1000 ms of the last accepted tap, so a double tap cannot
        // open two login dialogs.
        RxView.clicks(changeLt()).throttleFirst(1000L,TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if(!isRequest){
                    cancelTask();
                    BTSDKConstants.setLogin(false);
                    DialogUtl.showLoginDialog(mContext,tag);
                    dismiss();
                }
            }
        });

    }
    private void initTimer(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the label update is posted to the
                // UI thread through the view.
                changeLt().post(new Runnable() {
                    @Override
                    public void run() {
                        if(time > 0){
                            time--;
                            if(time > -1){
                                timeTv().setText("切换账号  ("+time+")");
                            }
                            if(time == 0){
                                timeTv().setText("正在登录...");
                                isRequest = true;
                                request();
                                // Cancelling right after the request stops further ticks, so the
                                // login is sent only once per countdown.
                                cancelTask();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Safe to call repeatedly. The fields are nulled after cancelling, so later calls skip them.
     */
    private void cancelTask(){
        if(null != task){
            task.cancel();
            task = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void request() {
        //  0 账号登录   1短信登录
        switch (sharedPreferencesUtl.getLoginStyle()){
            case 0:
                HttpManager.loginByUserNameRequest(0,mContext,this,account,pwd, BTSDKConstants.appId, BTSDKConstants.appKey, BTSDKConstants.channelId, TelephoneUtl.getImei(mContext));
                break;
            default:
                HttpManager.mobileLoginV2(1,mContext,this,account,pwd, BTSDKConstants.appId, BTSDKConstants.appKey, BTSDKConstants.channelId, TelephoneUtl.getImei(mContext));
                break;
        }
    }


    private TextView accountTv(){
        return view.accountTv();
    }
    private TextView timeTv(){
        return view.timeTv();
    }
    private LinearLayout changeLt(){
        return view.changeLt();
    }



    private void dismiss(){
        // The dialog visibility check makes dismiss a no-op once the dialog is hidden, so the
        // several failure and success paths that call it do not dismiss twice.
        if(null != dialog && !dialog.isHidden()){
            cancelTask();
            BTSDKConstants.setLoginIsShow(false);
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if(1 == resultItem.getIntValue("status")){
            ResultItem item = resultItem.getItem("data");
            // Only a mobile login (code 1) can return several linked accounts. A non-empty list
            // sends the user to account selection rather than finishing the login here.
            if(what == 1){
                List<ResultItem> items = item.getItems("list");
                if(!BeanUtl.isEmpty(items)){
                    toSelectAccount(items,item.getString("mobile"),item.getString("token"));
                }else{
                    doLoginResult(item);
                }
            }else{
                doLoginResult(item);
            }

        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
            BTSDKConstants.setLogin(false);
            sharedPreferencesUtl.setAutoLogin(false);
            DialogUtl.showLoginDialog(mContext,tag);
            dismiss();
        }
    }


    private void toSelectAccount(List<ResultItem> items, String mobile, String token) {
        ArrayList<AccountModel> list = new ArrayList<>();
        for (ResultItem item : items) {
            AccountModel loginModel = new AccountModel();
            loginModel.setUid(item.getString("sdk_uid"));
            loginModel.setUserName(item.getString("sdk_username"));
            loginModel.setNickName(item.getString("nick_name"));
            list.add(loginModel);
        }
        // The mobile number, password and token are passed on so the selection dialog can finish
        // the login for the chosen account.
        DialogUtl.showSelectAccountDialog(mContext,tag,mobile,pwd,token,list);
        dismiss();
    }

    @Override
    public void onError(int what, String error) {
        BTSDKConstants.setLogin(false);
        ToastUtls.getInstance().showToast(mContext,error);
        sharedPreferencesUtl.setAutoLogin(false);
        DialogUtl.showLoginDialog(mContext,tag);
        dismiss();
    }

    private void setSP(final String userName, final String mobile, final String uid, final String IDno , final String IDname , final String iconUrl){
        sharedPreferencesUtl.setUserName(userName);
        sharedPreferencesUtl.setPhone(mobile);

        // The account JSON, including the password, is written to a file on a background thread.
        // The preference writes before and after it run on the caller's thread.
        new Thread(){
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("userName",userName);
                    object.put("pwd",pwd);
                    object.put("phone",mobile);
                    object.put("uid",uid);
                    FileUtl.saveAccount(mContext,object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        sharedPreferencesUtl.setUserId(uid);
        sharedPreferencesUtl.setIDno(IDno);
        sharedPreferencesUtl.setIDnoName(IDname);
        sharedPreferencesUtl.setIconUrl(iconUrl);
        // Marks the session as logged in after the profile has been stored, and before
        // doLoginResult fires the external callbacks.
        BTSDKConstants.setLogin(true);
    }

    private void doLoginResult(ResultItem item) {
        final String username = item.getString("username");
        StatisticalUtl.setLoginSuccessBusiness(username);
        String token = item.getString("token");
        String mobile = item.getString("mobile");
        String uid = item.getString("id");
        String IDno = item.getString("id_card");
        String IDname = item.getString("id_name");
        String iconUrl = item.getString("icon_url");
        int platformCoin = item.getIntValue("platform_money");
        BTSDKConstants.setPlatformCoin(platformCoin);
        BTSDKConstants.setNew(false);
        BTSDKConstants.setQuestionContractEnabled(item.getBooleanValue("question_contract_enabled",1));
        int maxSpeed = item.getIntValue("max_speed");
        int speed = sharedPreferencesUtl.getSpeed();
        // The stored speed is capped at the server's max_speed. For example, a stored 5 with
        // max_speed 3 becomes 3, while a stored 2 stays 2.
        sharedPreferencesUtl.setSpeed(Math.min(maxSpeed,speed));
        setSP(username,mobile,uid,IDno,IDname,iconUrl);
        // Tags ending in "Setting" come from an account switch, so the switch callback is used
        // instead of the login callback.
        if(tag.endsWith("Setting")){
            CallbackManager.onSwitchCallback.onSwitchCallback(username,token);
        }else{
            CallbackManager.loginCallback.onSuccess(username, token);
        }
        //开启悬浮球
        if(sharedPreferencesUtl.getShowFloat()){
            viewManager.showSuspensionBall(mContext,0, ScreenUtl.getInstance(mContext).getScreenHeight()/2);
        }

        // Only one follow-up dialog is shown, in priority order: announcement, then mobile binding
        // if there is no mobile, then ID authentication if there is no ID number.
        if(null != BTSDKConstants.getAnnouncementData()){
            DialogUtl.showSystemMessageDialog(mContext, BTSDKConstants.getAnnouncementData());
        }else if(TextUtils.isEmpty(mobile) && BTSDKConstants.isShowBindMobile()){
            DialogUtl.showBindMobileDialog(mContext);
        }else if(TextUtils.isEmpty(IDno) && BTSDKConstants.isShowAuthentication()){
            DialogUtl.showAuthenticationDialog(mContext,0);
        }
        dismiss();
    }


}
