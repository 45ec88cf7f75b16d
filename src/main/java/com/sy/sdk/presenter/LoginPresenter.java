/*
 * Drives the login dialog: it reads saved credentials from BtWanSharedPreferencesUtl, fills the
 * account and password fields for the saved login style, and wires click handlers to views fetched
 * through LoginView. The login style lives in preferences, with 0 for account-name entry and 1 for
 * phone entry. It is both read and flipped here, so the prefill, input type, hint and toggle label
 * all follow the same value. Each action button opens a DialogUtl dialog and then dismisses this
 * one. initView needs a LoginView that can already supply its widgets.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.LoginDialog;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.LoginView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class LoginPresenter {

    // Source of every widget and of the hosting LoginDialog; the private getters below ask it on
    // each call instead of caching views.
    private LoginView loginView;

    private Context context;

    private ReflectResource resource;

    // Credentials cached by initLoginStyle so the style toggle can refill the fields without
    // reading preferences again. userName goes with pwd in account mode; in phone mode
    // tradingMobile/tradingPassword come first, then phone with pwd.
    private String userName = "";
    private String pwd = "";
    private String phone = "";
    private String tradingMobile = "";
    private String tradingPassword = "";

    private BtWanSharedPreferencesUtl preferencesUtl;

    // Only stores references; no view is touched until initView.
    public LoginPresenter(Context cxt, LoginView loginView) {
        context = cxt;
        this.loginView = loginView;
        resource = ReflectResource.getInstance(context);
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();
    }

    public void initView() {
        // Runs before any listener is attached, so the fields are already filled when the user can
        // interact.
        initLoginStyle();
        // 立即注册
        RxView.clicks(registerBT()).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Passes the login dialog's tag to the register dialog, then closes this
                        // one; throttleFirst drops further clicks within 1000 ms, so a double tap
                        // opens a single dialog.
                        DialogUtl.showAccountRegisterDialog(context, dialog()
                                .getTag());
                        dismiss();
                    }
                });
        // 一键试玩
        RxView.clicks(oneKPBT()).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        DialogUtl.showOneKeyPlayDialog(context, dialog()
                                .getTag());
                        dismiss();
                    }
                });
        // 点击登录
        RxView.clicks(loginBT()).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // This local shadows the field of the same name, so the typed text is
                        // checked and sent, not the value loaded from preferences.
                        String userName = accountET().getText().toString();
                        // Only the toast wording depends on the style: an empty field asks for a
                        // user name in style 0 and for a phone number in style 1.
                        if (0 == preferencesUtl.getLoginStyle()) {
                            if (TextUtils.isEmpty(userName)) {
                                ToastUtls.getInstance()
                                        .showToast(context, "请输入用户名");
                                return;
                            }
                        } else {
                            if (TextUtils.isEmpty(userName)) {
                                ToastUtls.getInstance()
                                        .showToast(context, "请输入手机号");
                                return;
                            }
                        }
                        // An empty password blocks login in either style.
                        String pwd = pwdET().getText().toString();
                        if (TextUtils.isEmpty(pwd)) {
                            ToastUtls.getInstance().showToast(context, "请输入密码");
                            return;
                        }
                        // The request itself is left to the logging dialog, which gets the typed
                        // name, password and this dialog's tag.
                        DialogUtl.showLoggingDialog(context, dialog().getTag(),
                                userName, pwd);
                        dismiss();
                    }
                });
        // 忘记密码
        RxView.clicks(forgetPBT()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DialogUtl.showForgetPwdDialog(context);
                dismiss();
            }
        });

        // 切换手机号/账号登录
        RxView.clicks(phoneLogin()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                // Clears both fields first, so text from the old mode never survives when the new
                // mode has nothing saved.
                resetEt();
                String loginBtText = null;
                String hint = null;
                // Reads the current style and stores the opposite one: from 0 it enters phone mode
                // and saves 1, and from 1 it enters account mode and saves 0. The label becomes
                // the mode one more click would switch to, e.g. in phone mode the toggle shows
                // account_login.
                switch (preferencesUtl.getLoginStyle()) {
                    case 0:
                        loginBtText = resource.getString("account_login");
                        hint = resource.getString("phone_hint");
                        accountET().setInputType(InputType.TYPE_CLASS_PHONE);
                        // Phone prefill prefers the tradingMobile pair and falls back to the bound
                        // phone with the account password only when tradingMobile is empty; with a
                        // number but no password, focus moves to the password field.
                        if (!TextUtils.isEmpty(tradingMobile)) {
                            accountET().setText(tradingMobile);
                            accountET().setSelection(tradingMobile.length());
                            if (TextUtils.isEmpty(tradingPassword)) {
                                pwdET().requestFocus();
                            } else {
                                pwdET().setText(tradingPassword);
                                pwdET().setSelection(tradingPassword.length());
                            }
                        } else if (!TextUtils.isEmpty(phone)) {
                            accountET().setText(phone);
                            accountET().setSelection(phone.length());
                            if (TextUtils.isEmpty(pwd)) {
                                pwdET().requestFocus();
                            } else {
                                pwdET().setText(pwd);
                                pwdET().setSelection(pwd.length());
                            }
                        }
                        preferencesUtl.setLoginStyle(1);
                        break;
                    case 1:
                        loginBtText = resource.getString("phone_login");
                        hint = resource.getString("account_hint");
                        accountET().setInputType(InputType.TYPE_CLASS_TEXT);
                        // This handler declares no locals, so userName and pwd here are the cached
                        // fields.
                        if (!TextUtils.isEmpty(userName)) {
                            accountET().setText(userName);
                            accountET().setSelection(userName.length());
                            if (TextUtils.isEmpty(pwd)) {
                                pwdET().requestFocus();
                            } else {
                                pwdET().setText(pwd);
                                pwdET().setSelection(pwd.length());
                            }
                        }
                        preferencesUtl.setLoginStyle(0);
                        break;
                }
                phoneLogin().setText(loginBtText);
                accountET().setHint(hint);
            }
        });

        // 自动登录监听
        RxCompoundButton.checkedChanges(autoLoginCB())
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean arg0) {
                        BtWanSharedPreferencesUtl.getInstance().setAutoLogin(
                                arg0);
                    }
                });
        // Restores the saved auto-login state to the checkbox; the subscription above writes user
        // changes back to preferences.
        autoLoginCB()
                .setChecked(BtWanSharedPreferencesUtl.getInstance().getAutoLogin());
        // Next on the account keyboard moves on to the password field, and Done on the password
        // keyboard ends input.
        accountET().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        pwdET().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    // Same branches as the toggle handler but without flipping the style: it refreshes the cached
    // credentials, then shows the mode already stored.
    private void initLoginStyle() {
        userName = preferencesUtl.getUserName();
        pwd = preferencesUtl.getPwd();
        phone = preferencesUtl.getPhone();
        tradingMobile = preferencesUtl.getTradingAccount();
        tradingPassword = preferencesUtl.getTradingPassword();
        resetEt();
        String loginBtText = null;
        String hint = null;
        switch (preferencesUtl.getLoginStyle()) {
            case 0:
                loginBtText = resource.getString("phone_login");
                hint = resource.getString("account_hint");
                accountET().setInputType(InputType.TYPE_CLASS_TEXT);
                if (!TextUtils.isEmpty(userName)) {
                    accountET().setText(userName);
                    accountET().setSelection(userName.length());
                    if (TextUtils.isEmpty(pwd)) {
                        pwdET().requestFocus();
                    } else {
                        pwdET().setText(pwd);
                        pwdET().setSelection(pwd.length());
                    }
                }
                break;
            case 1:
                loginBtText = resource.getString("account_login");
                hint = resource.getString("phone_hint");
                accountET().setInputType(InputType.TYPE_CLASS_PHONE);
                if (!TextUtils.isEmpty(tradingMobile)) {
                    accountET().setText(tradingMobile);
                    accountET().setSelection(tradingMobile.length());
                    if (TextUtils.isEmpty(tradingPassword)) {
                        pwdET().requestFocus();
                    } else {
                        pwdET().setText(tradingPassword);
                        pwdET().setSelection(tradingPassword.length());
                    }
                } else if (!TextUtils.isEmpty(phone)) {
                    accountET().setText(phone);
                    accountET().setSelection(phone.length());
                    if (TextUtils.isEmpty(pwd)) {
                        pwdET().requestFocus();
                    } else {
                        pwdET().setText(pwd);
                        pwdET().setSelection(pwd.length());
                    }
                }
                break;
        }
        phoneLogin().setText(loginBtText);
        accountET().setHint(hint);
    }

    private EditText accountET() {
        return loginView.accountET();
    }

    private EditText pwdET() {
        return loginView.pwdET();
    }

    private TextView registerBT() {
        return loginView.registerBT();
    }

    private TextView oneKPBT() {
        return loginView.oneKPBT();
    }

    private Button loginBT() {
        return loginView.loginBT();
    }

    private TextView forgetPBT() {
        return loginView.forgetPBT();
    }

    private CheckBox autoLoginCB() {
        return loginView.autoLoginCB();
    }

    private LoginDialog dialog() {
        return loginView.dialog();
    }

    private TextView phoneLogin() {
        return loginView.phoneLogin();
    }

    /**
     * dialog dismiss
     */
    public void dismiss() {

        // Does nothing when the dialog is null or hidden; otherwise it clears the shared
        // login-shown flag in BTSDKConstants right before dismissing, so the flag and the dialog
        // change together.
        if (null != dialog() && !dialog().isHidden()) {
            BTSDKConstants.setLoginIsShow(false);
            dialog().dismiss();
        }
    }

    private void resetEt() {
        accountET().setText("");
        pwdET().setText("");
    }
}
