/*
 * Drives the username registration dialog. It checks the typed name and password, sends a register
 * request, and on success at once sends a login request with the same credentials through this
 * same callback object. Both responses come back to onSuccess and are told apart by the REGIST and
 * LOGIN codes. The login result is saved to preferences and to an account file, reported to the
 * SDK's login or switch callback, and may lead to one follow-up dialog. dismiss clears the
 * preference, resource and view-manager references, so any work that needs them must run before
 * it.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.AccountRegisterDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.utls.StatisticalUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.AccountRegisterView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

@SuppressLint({"DefaultLocale", "NewApi"})
public class AccountRegistPresenter implements RequestCallback, DialogInterface.OnKeyListener {
    private Context mContext;
    
    private AccountRegisterDialog dialog;
    
    private AccountRegisterView registerView;
    
    // The typed password is kept after the click so that the follow-up login request and the saved
    // account can reuse it once the register response arrives.
    private String password;
    
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    
    private ReflectResource resource;
    
    // Request codes passed first to each HttpManager call and handed back as what in onSuccess and
    // onError, which branch on them.
    public static final int REGIST = 1;
    
    public static final int LOGIN = 2;
    
    private ViewManager viewManager;
    
    // Nulls these references. onSuccess checks sharedPreferencesUtl against null so that responses
    // arriving after the dialog closed are ignored. mContext, dialog and password stay set.
    private void destroy() {
        sharedPreferencesUtl = null;
        resource = null;
        viewManager = null;
    }
    
    public AccountRegistPresenter(Context cxt, AccountRegisterView view,
                                  AccountRegisterDialog dialog) {
        this.dialog = dialog;
        this.mContext = cxt;
        this.registerView = view;
        this.sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        this.resource = ReflectResource.getInstance(mContext);
        this.viewManager = ViewManager.getInstance();
    }
    
    public void initView() {
        registerStyleTv().setText(resource.getString("phone_register"));
        // throttleFirst lets one tap through and drops further taps for 100 ms, so a quick double
        // tap sends only one register request.
        RxView.clicks(registerBt()).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                String userName = accountET().getText().toString();
                
                if (TextUtils.isEmpty(userName)) {
                    ToastUtls.getInstance()
                    .showToast(mContext, "请输入用户名");
                    return;
                }
                
                //正则表达式验证用户名
                String regex = "^(?!SY)(?![0-9]+$)[0-9A-Za-z]{6,16}$";
                // Accepts 6 to 16 ASCII letters or digits that do not start with uppercase SY and
                // are not all digits: "abc123" passes, while "123456" and "SYabc1" fail.
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(userName);
                if (!m.matches()) {
                    ToastUtls.getInstance()
                    .showToast(mContext, "用户名不规范");
                    return;
                }
                
                password = pwdET().getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtls.getInstance()
                    .showToast(mContext, "请输入密码");
                    return;
                }
                
                // Length is counted in chars with both bounds inclusive, so passwords of 6 through
                // 16 characters go on to the request.
                if (6 <= password.length() && 16 >= password.length()) {
                    String deviceID = TelephoneUtl.getImei(mContext);
                    String deviceMaker = TelephoneUtl.getDeviceBrand();
                    String deviceModel = TelephoneUtl.getSystemModel();
                    String systemVersion = TelephoneUtl.getSystemVersion();
                    //控制长度不超过40
                    if (deviceModel.length() > 40) {
                        // A model name longer than 40 characters is cut to its first 39.
                        deviceModel = deviceModel.substring(0, 39);
                    }
                    
                    // The response arrives later in onSuccess or onError, with what set to REGIST.
                    HttpManager.registerByUsername(REGIST, mContext,
                                                   AccountRegistPresenter.this, userName, password,
                                                   BTSDKConstants.appId, BTSDKConstants.channelId,
                                                   BTSDKConstants.appKey, deviceID, deviceMaker,
                                                   deviceModel, systemVersion);
                } else {
                    ToastUtls.getInstance()
                    .showToast(mContext, "请设置6~16位的密码");
                }
                
            }
        });
        RxView.clicks(registerStyleTv()).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                DialogUtl.showPhoneRegisterDialog(mContext);
                // Saves login style 1 before this dialog closes.
                sharedPreferencesUtl.setLoginStyle(1);
                dismiss();
            }
        });
        RxView.clicks(backTv()).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                // Goes back to the one-key play dialog when BTSDKConstants reports a new user, and
                // to the login dialog otherwise, passing on this dialog's tag.
                if (BTSDKConstants.isNew()) {
                    DialogUtl.showOneKeyPlayDialog(mContext,
                                                   dialog.getTag());
                } else {
                    DialogUtl.showLoginDialog(mContext, dialog.getTag());
                }
                dismiss();
            }
        });
        RxView.clicks(oneKeyPlayTv()).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                DialogUtl.showOneKeyPlayDialog(mContext,
                                               dialog.getTag());
                dismiss();
            }
        });
        // Back-key handling is done by this presenter's onKey.
        dialog.getDialog().setOnKeyListener(this);
        // The keyboard action moves focus from the account field to the password field, and the
        // password field shows Done.
        accountET().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        pwdET().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    
    private EditText accountET() {
        return registerView.accountET();
    }
    
    private EditText pwdET() {
        return registerView.pwdET();
    }
    
    private Button registerBt() {
        return registerView.registerBt();
    }
    
    private TextView registerStyleTv() {
        return registerView.registerStyleTv();
    }
    
    private TextView backTv() {
        return registerView.backTv();
    }
    
    private TextView oneKeyPlayTv() {
        return registerView.oneKeyPlayTv();
    }
    
    // Does nothing when the dialog is null or reports itself hidden. Otherwise the references are
    // cleared before the dialog is dismissed.
    private void dismiss() {
        if (null != dialog) {
            if (!dialog.isHidden()) {
                destroy();
                dialog.dismiss();
            }
        }
    }
    
    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if (null == sharedPreferencesUtl) return; // the dialog was dismissed while the request ran
        
        // A status of 1 marks success, and its data object goes to the handler for the request
        // code. Any other status shows the server's msg. Only a failed login is also reported to
        // the login callback, with the login state set to false, so a failed registration leaves
        // the dialog open with just the toast.
        if (1 == resultItem.getIntValue("status")) {
            ResultItem item = resultItem.getItem("data");
            switch (what) {
                case REGIST:
                    //NOTE: SDK注册接口成功的操作
                    doRegistResult(item);
                    break;
                case LOGIN:
                    //NOTE: SDK登录接口成功的操作
                    doLoginResult(item);
                    break;
                
                default:
                    break;
            }
            
        } else {
            //NOTE: SDK注册登录接口错误的统一操作
            ToastUtls.getInstance()
            .showToast(mContext,
                       resultItem.getString("msg"));
            
            if (LOGIN == what) {
                //NOTE:登录失败的回调
                BTSDKConstants.setLogin(false);
                CallbackManager.loginCallback.onFail(resultItem.getString("msg"));
            }
        }
    }
    
    @Override
    public void onError(int what, String error) {
        // Only login failures are reported outward. A failed register request gets no handling
        // here and the dialog stays open.
        if (LOGIN == what) {
            //NOTE:登录失败的回调
            BTSDKConstants.setLogin(false);
            CallbackManager.loginCallback.onFail(error);
        }
    }
    
    // Runs after the automatic login that follows registration. It stores the account, calls the
    // game's callback, may show the floating ball and one follow-up dialog, and dismisses last,
    // because dismiss nulls sharedPreferencesUtl and viewManager, which the earlier steps use.
    private void doLoginResult(ResultItem resultItem) {
        
        String userName = resultItem.getString("username");
        StatisticalUtl.setLoginSuccessBusiness(userName);
        String token = resultItem.getString("token");
        String mobile = resultItem.getString("mobile");
        String uid = resultItem.getString("id");
        String IDno = resultItem.getString("id_card");
        String IDname = resultItem.getString("id_name");
        String iconUrl = resultItem.getString("icon_url");
        BTSDKConstants.setQuestionContractEnabled(resultItem.getBooleanValue("question_contract_enabled", 1));
        int platform = resultItem.getIntValue("platform_money");
        BTSDKConstants.setPlatformCoin(platform);
        int speed = resultItem.getIntValue("max_speed");
        //如果小于老speed，替换
        int oldSpeed = sharedPreferencesUtl.getSpeed();
        // Keeps the smaller of the server and stored speeds. With 5 stored and 3 from the server,
        // 3 is saved; with 3 stored and 5 from the server, 3 stays.
        int minSpeed = Math.min(speed, oldSpeed);
        sharedPreferencesUtl.setSpeed(minSpeed);
        setSP(userName, mobile, uid, IDno, IDname, iconUrl);
        BTSDKConstants.setNew(false);
        // A dialog tag ending in "Setting" sends the result to the switch callback, and any other
        // tag sends it to the login callback.
        if (dialog.getTag().endsWith("Setting")) {
            CallbackManager.onSwitchCallback.onSwitchCallback(userName, token);
        } else {
            CallbackManager.loginCallback.onSuccess(userName, token);
        }
        
        if (sharedPreferencesUtl.getShowFloat()) {
            // The ball is placed at x 0, halfway down the screen.
            viewManager.showSuspensionBall(mContext, 0,
                                           ScreenUtl.getInstance(mContext).getScreenHeight() / 2);
        }
        
        // At most one follow-up dialog opens. Announcement data comes first. Next comes phone
        // binding, when no mobile is returned and that prompt is enabled. Last comes
        // authentication, when no ID number is returned and that prompt is enabled.
        if (null != BTSDKConstants.getAnnouncementData()) {
            DialogUtl.showSystemMessageDialog(mContext,
                                              BTSDKConstants.getAnnouncementData());
        } else {
            if (TextUtils.isEmpty(mobile) && BTSDKConstants.isShowBindMobile()) {
                DialogUtl.showBindMobileDialog(mContext);
            } else {
                if (TextUtils.isEmpty(IDno) && BTSDKConstants.isShowAuthentication()) {
                    DialogUtl.showAuthenticationDialog(mContext, 0);
                }
            }
        }
        dismiss();
    }
    
    private void doRegistResult(ResultItem resultItem) {
        
        String userName = resultItem.getString("username");
        
        // The login uses the username returned by the server and the password typed in this
        // dialog, and its response returns to onSuccess with what set to LOGIN.
        StatisticalUtl.setRegisterWithAccountID(userName);
        
        //NOTE:注册成功之后直接登录
        HttpManager.loginByUserNameRequest(LOGIN,
                                           mContext, this, userName,
                                           password, BTSDKConstants.appId,
                                           BTSDKConstants.appKey,
                                           BTSDKConstants.channelId,
                                           TelephoneUtl.getImei(mContext));
    }
    
    // Writes the name, password and phone to preferences, then writes the same values plus uid as
    // JSON to a file on a new thread, which reads password when it runs. The login flag is set
    // last. JSON errors are only printed.
    private void setSP(final String userName, final String mobile, final String uid,
                       String IDno,
                       String IDname, String iconUrl) {
        sharedPreferencesUtl.setUserName(userName);
        sharedPreferencesUtl.setPwd(password);
        sharedPreferencesUtl.setPhone(mobile);
        new Thread() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("userName", userName);
                    object.put("pwd", password);
                    object.put("phone", mobile);
                    object.put("uid", uid);
                    FileUtl.saveAccount(mContext, object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        sharedPreferencesUtl.setUserId(uid);
        
        sharedPreferencesUtl.setIDno(IDno);
        sharedPreferencesUtl.setIDnoName(IDname);
        sharedPreferencesUtl.setIconUrl(iconUrl);
        
        BTSDKConstants.setLogin(true);
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the release of a back press that is not a repeat, so one press opens the
        // login dialog once. Returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
            && event.getAction() == KeyEvent.ACTION_UP) {
            DialogUtl.showLoginDialog(mContext, "Login");
            dismiss();
        }
        return false;
    }
}
