package com.sy.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sy.sdk.SYSdk;
import com.sy.sdk.able.ExitCallback;
import com.sy.sdk.able.GMSendPropCallback;
import com.sy.sdk.able.InitCallback;
import com.sy.sdk.able.LoginCallback;
import com.sy.sdk.able.OnLogoutCallback;
import com.sy.sdk.able.OnSwitchCallback;
import com.sy.sdk.able.PayCallback;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.model.RoleInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: it uses the SDK the way a game does and logs every callback it receives.
 * Its app id and key are the ones the stand-in server (stubs/) knows.
 */
public class ExampleGameActivity extends Activity {

    public static final String APP_ID = "10001";
    public static final String APP_KEY = "5f2b8c3d9e";
    private static final String TAG = "ExampleGame";

    /** Every callback the game got, in order, e.g. "initSucceed" or "login:onSuccess:name". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /** The key the game passes to init; a test may set another before the Activity starts. */
    public static String appKey = APP_KEY;

    /** The app id the game passes to init; a test may set another before the Activity starts. */
    public static String appId = APP_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logout and switch callbacks are registered before init, so they are in place from
        // the first SDK call.
        SYSdk.getInstance().registerOnLogout(new OnLogoutCallback() {
            @Override
            public void onLogout() {
                log("onLogout");
            }
        });
        SYSdk.getInstance().registerOnSwitchCallback(new OnSwitchCallback() {
            @Override
            public void onSwitchCallback(String userName, String token) {
                log("onSwitchCallback:" + userName);
            }
        });
        // appId and appKey are read only here, so a test must set them before the activity is
        // created.
        SYSdk.getInstance().init(this, appId, appKey, new InitCallback() {
            @Override
            public void initSucceed() {
                log("initSucceed");
                // Login starts only after a successful init. A failed init just logs initDefeated
                // and the game waits.
                login();
            }

            @Override
            public void initDefeated(int tag) {
                log("initDefeated:" + tag);
            }
        });
    }

    public void login() {
        // Login events carry the user name, which logInByName waits for as "login:onSuccess:" plus
        // the name.
        SYSdk.getInstance().login(this, new LoginCallback() {
            @Override
            public void onSuccess(String userName, String token) {
                log("login:onSuccess:" + userName);
            }

            @Override
            public void onFail(String msg) {
                log("login:onFail:" + msg);
            }
        });
    }

    public void pay(PayParams payParams) {
        SYSdk.getInstance().pay(this, payParams, new PayCallback() {
            @Override
            public void onPaySuccess() {
                log("onPaySuccess");
            }

            @Override
            public void onPayFail(String msg) {
                log("onPayFail:" + msg);
            }

            @Override
            public void onPayCancle() {
                log("onPayCancle");
            }
        });
    }

    public void initGM(RoleInfo roleInfo) {
        SYSdk.getInstance().initGM(roleInfo, new GMSendPropCallback() {
            @Override
            public void onSendPropCallback(String gearId, String propId, RoleInfo role) {
                log("onSendPropCallback:" + gearId + ":" + propId);
            }
        });
    }

    public void submitExtraData(RoleInfo roleInfo) {
        SYSdk.getInstance().submitExtraData(roleInfo);
    }

    public void logout() {
        SYSdk.getInstance().logout(this, new ExitCallback() {
            @Override
            public void logout() {
                log("logout");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before the activity itself is destroyed.
        SYSdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    /**
     * Each event goes to logcat, stdout and the events list; tests read only the list.
     */
    private static void log(String event) {
        Log.i(TAG, event);
        System.out.println("[example game] " + event);
        events.add(event);
    }
}
