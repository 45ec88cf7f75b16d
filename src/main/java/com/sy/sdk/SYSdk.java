/*
 * Acts as the single entry point a game calls, kept as a lazily created singleton whose state
 * lives mostly in the static BTSDKConstants and CallbackManager fields. init stores the keys,
 * reads SdkConfig.xml, unpacks a resource APK, fetches the server URL map and hands it to a
 * UrlThread, whose message to requestInitHandler triggers the init request. login loads a stored
 * account and opens either an auto-login or a manual login dialog. pay, initGM and submitExtraData
 * each require the logged-in flag, and all of them rely on init having run first. A background
 * RandomThread keeps a per-channel random identifier in a file.
 */
package com.sy.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.sy.sdk.able.ExitCallback;
import com.sy.sdk.able.GMSendPropCallback;
import com.sy.sdk.able.InitCallback;
import com.sy.sdk.able.LoginCallback;
import com.sy.sdk.able.OnLogoutCallback;
import com.sy.sdk.able.OnSwitchCallback;
import com.sy.sdk.able.PayCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.model.RoleInfo;
import com.sy.sdk.model.SdkConfig;
import com.sy.sdk.model.UrlThread;
import com.sy.sdk.presenter.BTWANSDKPresenter;
import com.sy.sdk.presenter.GMPresenter;
import com.sy.sdk.resloader.ReadConfig;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ThreadManager;
import com.sy.sdk.utls.AssetsUtl;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.DownloadUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ToastUtls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import rx.functions.Action1;

public class SYSdk {

    private static final String TAG = "SYSDK";
    /**
     * Set to the Activity passed to init; later methods use it, not their own Context arguments,
     * for account files, toasts and HTTP calls.
     */
    private Context mContext;

    /**
     * Static and assigned only inside init, so login, logout, pay and initGM need init to have
     * reached that point first.
     */
    private static BtWanSharedPreferencesUtl sharedPreferencesUtl;

    /**
     * Cleared by onDestroy, so the next getInstance builds a fresh object whose mContext is null
     * until init runs again.
     */
    private static SYSdk instance;
    private int type = -1;
    /**
     * Request code passed to getUrlMap and matched again in the onSuccess switch, so only a reply
     * tagged with it starts the UrlThread.
     */
    private static final int GETURL = 2;

    /**
     * Written by initGM only after the role's user name matches the stored one.
     */
    private RoleInfo roleInfo;

    public int getType() {
        return type;
    }

    public synchronized RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Synchronized so two threads calling it at once cannot both see null and create two
     * instances.
     */
    public static synchronized SYSdk getInstance() {
        if (instance == null) {
            instance = new SYSdk();
        }
        return instance;
    }

    /**
     * Each failure path reports through initDefeated and returns, so later steps such as the URL
     * fetch never run after an earlier failure.
     */
    @SuppressLint("InlinedApi")
    public void init(final Activity activity, final String appid, String appkey, InitCallback initCallback) {
        mContext = activity;
        String[] permissionStorage = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // Both permission batches are requested before any other check, so the prompts appear even
        // when init later returns early.
        BeanUtl.requestPermission(activity, permissionStorage, 110);
        String[] permissionNet = new String[]{
                Manifest.permission.CHANGE_CONFIGURATION,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.KILL_BACKGROUND_PROCESSES,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH};
        BeanUtl.requestPermission(activity, permissionNet, 112);
        if (mContext == null) {
            Log.i(TAG, "the Context is null...");
            return;
        }
        // The callback is stored before the null check; with a null callback init stops here and
        // the keys and preferences are never set.
        CallbackManager.initCallback = initCallback;
        if (CallbackManager.initCallback == null) {
            Log.i(TAG, "the initCallback is null...");
            return;
        }
        //设置公参
        BTSDKConstants.appId = appid;
        BTSDKConstants.appKey = appkey;
        //初始化SharedPreferences
        BtWanSharedPreferencesUtl.initSharedPreferences(activity);
        // From here on, the static preferences helper is available to every other public method.
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        DownloadUtl.initFileDownloader(mContext, 1, 3);
        // When getCanInit is false, init returns without calling any callback method and without
        // starting the random-identifier thread.
        if (BTSDKConstants.getCanInit()){
            try {
                // A null config or any parse or read exception reports code -2 and returns, so no
                // resources are unpacked and no URL map is fetched.
                SdkConfig sdkConfig = ReadConfig.initConfigModle(activity, "SdkConfig.xml",appid);
                if (sdkConfig == null){
                    CallbackManager.initCallback.initDefeated(-2);
                    Log.i(TAG, "SdkConfig.xml is null...");
                    return;
                }
                // The channel id read here is what RandomThread compares against and writes, which
                // is why that thread is only started inside this branch.
                BTSDKConstants.channelId = sdkConfig.getChannelID();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                CallbackManager.initCallback.initDefeated(-2);
                return;
            } catch (SAXException e) {
                e.printStackTrace();
                CallbackManager.initCallback.initDefeated(-2);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                CallbackManager.initCallback.initDefeated(-2);
                return;
            }
            /**初始化抽离的资源文件*/
            final String path = activity.getFilesDir().getAbsolutePath() + "/" + "SYSDK/Resource/";
            // The subscriber sets the reflection paths, requests the URL map and starts polling
            // only when unpacking succeeds; on failure it reports code 51 instead.
            AssetsUtl.initResourceApk(activity, path).subscribe(new Action1<Boolean>() {

                @Override
                public void call(Boolean success) {
                    if (success) {
                        Log.i(TAG, "initResourceApk success...");
                        //如果抽离APK初始化成功就开启所有功能
                        //设置对应参数
                        ReflectResource.setBTWResDexpath(path + "/" + "SYSdkResources.apk");
                        ReflectResource.setBTWResPackageName("com.sysdk.resources");
                        ReflectResource.setSourceDebug(false);
                        //连网获取所有接口地址
                        HttpManager.getUrlMap(GETURL, mContext, new RequestCallback() {
                            @Override
                            public void onSuccess(int what, ResultItem resultItem) {
                                if (1 == resultItem.getIntValue("status")) {
                                    Log.i(TAG, "getUrlMap success....");
                                    switch (what) {
                                        case GETURL:
                                            ResultItem item = resultItem.getItem("data");
                                            UrlThread urlThread = new UrlThread(item, requestInitHandler);
                                            urlThread.start();
                                            break;
                                    }
                                } else {
                                    //初始化失败
                                    Log.i(TAG, "获取接口地址时返回出错...");
                                    CallbackManager.initCallback.initDefeated(-2);
                                }
                            }

                            @Override
                            public void onError(int what, String errorMsg) {
                                //初始化失败
                                Log.i(TAG, "获取接口地址时网络出错...");
                                CallbackManager.initCallback.initDefeated(-2);
                            }
                        });
                        //开启轮询线程
                        ThreadManager.getInstance().startPollingThread(mContext);
                    } else {
                        //初始化失败
                        CallbackManager.initCallback.initDefeated(51);
                    }
                }

            });
            // Started without waiting for the resource subscriber, so it runs alongside the
            // unpacking and URL fetch.
            RandomThread randomThread = new RandomThread();
            randomThread.start();
        }
    }

    /**
     * Stored credentials are copied into preferences before the init and logged-in checks, so that
     * copy happens even when the method then returns early.
     */
    public void login(Context context, LoginCallback loginCallback) {
        // The flag is set at the end of this method and is not cleared anywhere in this class, so
        // a second call returns here.
        if (BTSDKConstants.isLoginIsShow()) {
            Log.i(TAG, "the login dialog is show already");
            return;
        }
        /**读取本地存储的信息*/
        String fileStr = FileUtl.getAccount(mContext);
        String userName = "";
        String phone = "";
        String password = "";
        String tradingMobile = "";
        String tradingPassword = "";
        if (TextUtils.isEmpty(fileStr)) {
            fileStr = FileUtl.getAccountOld(mContext);
            if (!TextUtils.isEmpty(fileStr)) {
                /**有登录文件*/
                String account[] = fileStr.split(";");
                if (account.length > 0) {
                    userName = account[0];
                    sharedPreferencesUtl.setUserName(userName);
                }
                if (account.length > 1) {
                    password = account[1];
                    sharedPreferencesUtl.setPwd(password);
                }
                if (account.length > 2) {
                    sharedPreferencesUtl.setUserId(account[2]);
                }
                if (account.length > 3) {
                    phone = account[3];
                    sharedPreferencesUtl.setPhone(phone);
                }
            }
        } else {
            try {
                // optString yields an empty string for a missing key, so an absent field
                // overwrites the stored preference with an empty value; a parse error leaves every
                // local empty and preferences untouched.
                JSONObject jsonObject = new JSONObject(fileStr);
                userName = jsonObject.optString("userName");
                phone = jsonObject.optString("phone");
                password = jsonObject.optString("pwd");
                tradingMobile = jsonObject.optString("tradingMobile");
                tradingPassword = jsonObject.optString("tradingPassword");
                sharedPreferencesUtl.setUserName(userName);
                sharedPreferencesUtl.setPwd(password);
                sharedPreferencesUtl.setUserId(jsonObject.optString("uid"));
                sharedPreferencesUtl.setPhone(phone);
                sharedPreferencesUtl.setTradingAccount(tradingMobile);
                sharedPreferencesUtl.setTradingPassword(tradingPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "the login dialog init...");
        // The callback is registered before the init check, so it is in place even if login
        // returns because init has not finished.
        CallbackManager.loginCallback = loginCallback;
        if (!BTSDKConstants.isInit()) {
            Log.i(TAG, "the sdk is not init");
            return;
        }
        if (BTSDKConstants.isLogin()) {
            Log.i(TAG, "the sdk login already");
            return;
        }

        // Auto-login tries the trading account first, then phone, then user name; the first two
        // set login style 1 and the user name sets style 0, and with no usable pair the manual
        // dialog opens.
        if (sharedPreferencesUtl.getAutoLogin()) {
            //自动登录
            if (!TextUtils.isEmpty(tradingMobile) && !TextUtils.isEmpty(tradingPassword)) {
                sharedPreferencesUtl.setLoginStyle(1);
                DialogUtl.showLoggingDialog(context, "Logging", tradingMobile, tradingPassword);
            } else if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                sharedPreferencesUtl.setLoginStyle(1);
                DialogUtl.showLoggingDialog(context, "Logging", phone, password);
            } else if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                sharedPreferencesUtl.setLoginStyle(0);
                DialogUtl.showLoggingDialog(context, "Logging", userName, password);
            } else {
                DialogUtl.showLoginDialog(context, "Login");
            }
        } else {
            //非自动登录
            DialogUtl.showLoginDialog(context, "Login");
        }
        BTSDKConstants.setLoginIsShow(true);
    }


    /**
     * The exit callback is only stored here, not called; clearing auto-login makes the next login
     * open the manual dialog, and clearing the GM flag lets initGM run again.
     */
    public void logout(Context context, ExitCallback exitCallback) {
        CallbackManager.exitCallback = exitCallback;
        BTSDKConstants.setLogin(false);
        //在用户点击了退出账号后要将自动登陆设置为手动登陆
        sharedPreferencesUtl.setAutoLogin(false);
        BTSDKConstants.setGMInit(false);
        DialogManager.getInstance().reset();

    }

    /**
     * 注册登出回调
     */
    public void registerOnLogout(OnLogoutCallback callback) {
        CallbackManager.logoutCallback = callback;
    }

    /**
     * 注册切换账号回调
     */
    public void registerOnSwitchCallback(OnSwitchCallback onSwitchCallback) {
        CallbackManager.setOnSwitchCallback(onSwitchCallback);
    }

    /**
     * With no login it returns without calling payCallback, but once logged in every failure path
     * reports through onPayFail.
     */
    public void pay(final Context context, final PayParams payParams, final PayCallback payCallback) {
        if (!BTSDKConstants.isLogin()) {
            Log.i(TAG, "the sdk is not login");
            return;
        }
        Log.i(TAG, "the pay dialog init...");
        CallbackManager.setPayCallback(payCallback);
        if (!BTSDKConstants.isInit()) {
            CallbackManager.payCallback.onPayFail("请等待初始化成功");
            Log.i(TAG, "Success is not initialized");
            return;
        }
        // The server is asked first whether payment is available; only a status of 1 opens the pay
        // dialog.
        HttpManager.payReady(1, context, new RequestCallback() {

            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                if (1 == resultItem.getIntValue("status")) {
                    DialogUtl.showPayDialog(context, payParams, 1);
                    Log.i(TAG, "the payReady success...");
                } else {
                    ToastUtls.getInstance().showToast(mContext, "支付系统维护中...");
                    payCallback.onPayFail("支付系统维护中...");
                }
            }

            @Override
            public void onError(int what, String errorMsg) {
                ToastUtls.getInstance().showToast(mContext, errorMsg);
                payCallback.onPayFail("网络错误");
            }
        }, BTSDKConstants.appId, sharedPreferencesUtl.getUserId(), BTSDKConstants.appKey);
    }

    public void initGM(RoleInfo roleInfo, GMSendPropCallback gmSendPropCallback) {
        // The guards run in order: an already initialised GM returns silently, no login shows a
        // toast, an empty role returns, and a user-name mismatch shows a toast.
        if (BTSDKConstants.isGMInit()) {
            Log.i("bisdk", "the gm is init already...");
            return;
        }
        if (!BTSDKConstants.isLogin()) {
            //还未登录游戏，请登录游戏
            ToastUtls.getInstance().showToast(mContext, "还未登录游戏,请登录游戏");
            return;
        }
        CallbackManager.gmSendPropCallback = gmSendPropCallback;
        if (BeanUtl.checkObjIsEmpty(mContext, roleInfo)) {
            return;
        }
        // The stored user name must equal the role's user name exactly; only then is the role
        // saved and the GM request and polling started.
        if (!sharedPreferencesUtl.getUserName().equals(roleInfo.getUserNAME())) {
            ToastUtls.getInstance().showToast(mContext, "用户名不一致,请检查用户名");
            return;
        }
        setRoleInfo(roleInfo);
        //用户名没问题才开始请求GM
        GMPresenter.init(mContext, roleInfo);
        //开启轮询，轮询GM
        ThreadManager.getInstance().startPollingGMInitThread(mContext);
    }

    /**
     * Only the logged-in flag is checked; the report's outcome is only logged and never passed
     * back to the game.
     */
    public void submitExtraData(RoleInfo roleInfo) {
        if (!BTSDKConstants.isLogin()) {
            Log.i(TAG, "the sdk is not login");
            return;
        }
        //上报游戏数据
        HttpManager.reportData(1, mContext, new RequestCallback() {
            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                if (1 == resultItem.getIntValue("status")) {
                    Log.i(TAG, "上报玩家数据成功");
                } else {
                    Log.i(TAG, resultItem.getString("msg"));
                }
            }

            @Override
            public void onError(int what, String errorMsg) {
                Log.i(TAG, "上报玩家数据失败" + errorMsg);
            }
        }, roleInfo);
    }

    /**
     * Only the dialogs and the instance are cleared; the static preferences helper, constants and
     * callbacks keep their values.
     */
    public void onDestroy(Context context) {
        DialogManager.getInstance().destroy();
        instance = null;
    }

    /**
     * 接口地址获取完成后请求初始化
     */
    @SuppressLint("HandlerLeak")
    private Handler requestInitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The check keeps repeated messages from requesting init again once it has succeeded.
            if (!BTSDKConstants.isInit()) {
                BTWANSDKPresenter.getInstance(mContext, BTSDKConstants.appId, BTSDKConstants.appKey).requestInit();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 读取或生成按渠道保存的随机标识
     */
    private class RandomThread extends Thread {
        @Override
        public void run() {
            try {
                File file = getRandomFile();
                String saved = readRandom(file);

                // The default is the current time in milliseconds, used whenever no matching saved
                // value exists.
                String random = String.valueOf(System.currentTimeMillis());
                Log.i("SYSdk", "defulat random is " + random);
                if (!TextUtils.isEmpty(saved)) {
                    String[] parts = saved.split("-");
                    // Saved text with no dash yields one part, so the fresh timestamp is used for
                    // this run but nothing is written.
                    if (parts != null && parts.length > 1) {
                        String id = parts[0];
                        if (BTSDKConstants.getChannelId().equals(id)) {
                            random = parts[1];
                        } else {
                            saveRandom(file, random);
                        }
                        Log.i("SYSdk", "get random is " + random);
                    }
                } else {
                    saveRandom(file, random);
                }
                BTSDKConstants.setRandom(random);
            } catch (SecurityException e) {
                Log.i("SYSdk", "has not WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE permission");
            }
            super.run();
        }

        @NonNull
        private File getRandomFile() {
            // A missing file is created empty, so the first read returns an empty string and a
            // fresh value is saved.
            File file = new File(FileUtl.getFileDirectory(mContext).getAbsolutePath() + "/random.ini");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file;
        }

        @NonNull
        private String readRandom(File file) {
            try {
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(inputStream, "utf-8");
                // The buffer is sized from available() and filled by one read; trim strips
                // surrounding whitespace such as a trailing newline.
                char[] buffer = new char[inputStream.available()];
                reader.read(buffer);
                reader.close();
                return new String(buffer).trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any read error falls through to an empty string, which the caller treats like a
            // missing file and overwrites.
            return "";
        }

        private void saveRandom(File file, String random) {
            FileOutputStream fos = null;
            try {
                // The stream opens without append, so each save replaces the whole file with one
                // "channel-value" pair.
                fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
                osw.write(BTSDKConstants.getChannelId() + "-" + random);
                osw.flush();
                fos.flush();
                osw.close();
                fos.close();
            } catch (IOException e) {
                Log.e("185GameBox", "保存随机文件出错了...");
                e.printStackTrace();
            }
        }
    }
}
