/*
 * Shows the result of one-key play, an account name and password that are either reused from
 * BTSDKConstants or obtained by a new HttpManager request, and then logs in with them. Both
 * requests report back to this class as RequestCallback, and the integer tag, ONEPLAY or LOGIN,
 * picks the branch in onSuccess. A successful login saves the account to preferences and to a file
 * and reports to the login or switch callback. It may then show the floating ball and one
 * follow-up dialog before closing this dialog. The enter-game button waits until account is
 * filled.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.OnePlayResultDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.CharUtil;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.utls.StatisticalUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.OnePlayResultView;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

@TargetApi(11)
@SuppressLint({ "DefaultLocale" })
public class OnePlayResultPresenter implements RequestCallback {
    // Request tags echoed back in onSuccess and onError to tell the two calls apart.
    private static final int ONEPLAY = 0;
    private static final int LOGIN = 1;
    private OnePlayResultView onePlayResultView;
    private Context mContext;
    private View rootView;
    // Null until set from BTSDKConstants or from the one-key reply; the enter-game click checks
    // it.
    private String account;
    private OnePlayResultDialog dialog;
    // Replaced in initView before any request, either by the stored password or by a fresh random
    // one.
    private String pwd = "123456";
    private ReflectResource resource;
    BtWanSharedPreferencesUtl preferencesUtl;
    ViewManager viewManager;

    public OnePlayResultPresenter(Context context,
            OnePlayResultView onePlayResultView, OnePlayResultDialog dialog,
            View rootView) {
        mContext = context;
        this.onePlayResultView = onePlayResultView;
        this.dialog = dialog;
        resource = ReflectResource.getInstance(mContext);
        this.rootView = rootView;
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        viewManager = ViewManager.getInstance();
    }

    public void initView() {
        // A previous one-key reply stored the name in BTSDKConstants, so reopening this dialog
        // shows that account instead of requesting a new one.
        if (!TextUtils.isEmpty(BTSDKConstants.getUserName())) {
            account = BTSDKConstants.getUserName();
            pwd = BTSDKConstants.getPwd();
            accountTv().setText(resource.getString("your_account") + account);
            pwdTv().setText(resource.getString("your_pwd") + pwd);
        } else {
            // The password is generated locally with CharUtil.getRandomNum(6) and sent with the
            // request; the reply supplies only the user name, and this same pwd is later shown and
            // used to log in.
            pwd = CharUtil.getRandomNum(6);
            HttpManager.oneKeyPlay(ONEPLAY, mContext, this, pwd,
                    BTSDKConstants.appId, BTSDKConstants.appKey,
                    BTSDKConstants.channelId,
                    TelephoneUtl.getImei(mContext),
                    TelephoneUtl.getDeviceBrand(),
                    TelephoneUtl.getSystemModel(),
                    TelephoneUtl.getSystemVersion());
        }
        // 截屏
        RxView.clicks(cutTv()).throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void arg0) {
                        // Passes the rootView given to the constructor to FileUtl.cutScreen.
                        FileUtl.cutScreen(mContext, rootView);
                    }
                });

        // 进入游戏
        RxView.clicks(runTv()).throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void arg0) {
                        // Empty while the one-key request is pending or after it failed, so the
                        // user is asked to wait instead of sending a login with no name.
                        if (TextUtils.isEmpty(account)) {
                            ToastUtls
                                    .getInstance()
                                    .showToast(mContext, "系统正在为您分配账号,请稍候");
                        } else {
                            HttpManager.loginByUserNameRequest(LOGIN, mContext,
                                    OnePlayResultPresenter.this, account, pwd,
                                    BTSDKConstants.appId,
                                    BTSDKConstants.appKey,
                                    BTSDKConstants.channelId,
                                    TelephoneUtl.getImei(mContext));
                        }
                    }
                });
        // The quick-register link shows only while BTSDKConstants.isNew() holds; doLoginResult
        // clears that flag after a login.
        registerTv().setVisibility(BTSDKConstants.isNew() ? View.VISIBLE : View.GONE);
        // 返回
        RxView.clicks(backTv()).throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void arg0) {
                        // Reopens the login dialog under the tag Login before closing this one.
                        DialogUtl.showLoginDialog(mContext, "Login");
                        dismiss();
                    }
                });
        // 快速注册
        RxView.clicks(registerTv()).throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void arg0) {
                        DialogUtl.showAccountRegisterDialog(mContext,
                                dialog.getTag());
                        dismiss();
                    }
                });
    }

    private TextView accountTv() {
        return onePlayResultView.accountTv();
    }

    private TextView pwdTv() {
        return onePlayResultView.pwdTv();
    }

    private TextView cutTv() {
        return onePlayResultView.cutTv();
    }

    private TextView runTv() {
        return onePlayResultView.runTv();
    }

    private TextView backTv() {
        return onePlayResultView.backTv();
    }

    private TextView registerTv() {
        return onePlayResultView.registerTv();
    }

    private void dismiss() {
        if (null != dialog && !dialog.isHidden()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int tag, ResultItem resultItem) {
        // Status 1 means success, and the data object goes to the handler for the tag; any other
        // status toasts the server msg, and for LOGIN the login callback's onFail also receives
        // it.
        switch (tag) {
        case ONEPLAY:
            if (1 == resultItem.getIntValue("status")) {
                ResultItem data = resultItem.getItem("data");
                doOneKeyResult(data);
                return;
            } else {
                ToastUtls.getInstance()
                        .showToast(mContext, resultItem.getString("msg"));
            }

            break;
        case LOGIN:
            if (1 == resultItem.getIntValue("status")) {
                ResultItem data = resultItem.getItem("data");
                doLoginResult(data);
                return;
            } else {
                CallbackManager.loginCallback.onFail(resultItem
                        .getString("msg"));
                ToastUtls.getInstance()
                        .showToast(mContext, resultItem.getString("msg"));
            }
            break;
        }
    }

    @Override
    public void onError(int tag, String error) {
        // A network error for either tag toasts the error and marks the SDK as logged out.
        ToastUtls.getInstance().showToast(mContext, error);
        BTSDKConstants.setLogin(false);
    }

    // Persists the logged-in account and sets login style 0, so the login dialog next opens in
    // account-name mode with this name; it ends by setting the global logged-in flag.
    private void setSP(String userName, String phone, String uid, String IDno,
            String name, String url, String pwd) {
        preferencesUtl.setUserName(userName);
        preferencesUtl.setPwd(pwd);
        preferencesUtl.setPhone(phone);
        preferencesUtl.setUserId(uid);
        preferencesUtl.setIDno(IDno);
        preferencesUtl.setIDnoName(name);
        preferencesUtl.setIconUrl(url);
        preferencesUtl.setLoginStyle(0);
        BTSDKConstants.setLogin(true);
    }

    private void doOneKeyResult(ResultItem data) {
        // The name and password also go to BTSDKConstants, which initView reads when this dialog
        // is opened again.
        account = data.getString("username");
        accountTv().setText(resource.getString("your_account") + account);
        pwdTv().setText(resource.getString("your_pwd") + pwd);
        BTSDKConstants.setUserName(account);
        BTSDKConstants.setPwd(pwd);
        StatisticalUtl.setRegisterWithAccountID(account);
    }

    private void doLoginResult(ResultItem resultItem) {
        final String userName = resultItem.getString("username");
        StatisticalUtl.setLoginSuccessBusiness(userName);
        final String token = resultItem.getString("token");
        final String phone = resultItem.getString("mobile");
        final String uid = resultItem.getString("id");
        String IDno = resultItem.getString("id_card");
        String IDname = resultItem.getString("id_name");
        String icon = resultItem.getString("icon_url");
        BTSDKConstants.setQuestionContractEnabled(resultItem
                .getBooleanValue("question_contract_enabled", 1));
        int max = resultItem.getIntValue("max_speed");
        int money = resultItem.getIntValue("platform_money");
        // The account file is written on a separate thread; the JSON holds userName, pwd, phone
        // and uid, and a JSONException is only printed.
        new Thread() {
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userName", userName);
                    jsonObject.put("pwd", pwd);
                    jsonObject.put("phone", phone);
                    jsonObject.put("uid", uid);
                    FileUtl.saveAccount(mContext, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        BTSDKConstants.setPlatformCoin(money);
        // Keeps the saved speed no higher than the server max_speed: a saved 5 with a max of 3 is
        // stored as 3.
        int speed = preferencesUtl.getSpeed();
        preferencesUtl.setSpeed(Math.min(max, speed));
        setSP(userName, phone, uid, IDno, IDname, icon, pwd);
        // A tag ending in Setting selects the switch-account callback, and any other tag reports a
        // normal login; both receive the name and token.
        if (dialog.getTag().endsWith("Setting")) {// 切换账号
            CallbackManager.onSwitchCallback.onSwitchCallback(userName, token);
        } else {
            CallbackManager.loginCallback.onSuccess(userName, token);
        }
        BTSDKConstants.setNew(false);
        // The floating ball is placed at x 0, halfway down the screen, only when the preference
        // allows it.
        if (preferencesUtl.getShowFloat()) {
            viewManager
                    .showSuspensionBall(mContext,
                            0,
                            ScreenUtl.getInstance(mContext)
                                    .getScreenHeight() / 2);
        }
        // Shows at most one follow-up dialog. An announcement comes first, then mobile binding
        // when no phone is returned and that feature is on, then identity verification when no ID
        // number is returned.
        if (null != BTSDKConstants.getAnnouncementData()) {
            DialogUtl.showSystemMessageDialog(mContext,
                    BTSDKConstants.getAnnouncementData());
        } else if (TextUtils.isEmpty(phone)
                && BTSDKConstants.isShowBindMobile()) {
            DialogUtl.showBindMobileDialog(mContext);
        } else if (TextUtils.isEmpty(IDno) && BTSDKConstants.isShowAuthentication() ) {
            DialogUtl.showAuthenticationDialog(mContext, 0);
        }
        // Closed last, after callbacks and any follow-up dialog have been started.
        dismiss();
    }
}
