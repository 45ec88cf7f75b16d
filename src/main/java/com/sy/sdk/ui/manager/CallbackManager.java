/*
 * Holds the SDK's callbacks in static fields, so any code can store and fetch them without an
 * instance. Each setter replaces the previous value, and each getter returns null until its setter
 * has run. The fields are also public, and DialogManager reads exitCallback directly.
 */
package com.sy.sdk.ui.manager;

import com.sy.sdk.able.ExitCallback;
import com.sy.sdk.able.GMSendPropCallback;
import com.sy.sdk.able.InitCallback;
import com.sy.sdk.able.LoginCallback;
import com.sy.sdk.able.OnDataChangeListener;
import com.sy.sdk.able.OnLogoutCallback;
import com.sy.sdk.able.OnSwitchCallback;
import com.sy.sdk.able.PayCallback;

/**
 * description：回调管理类
 */

public class CallbackManager {
    public static LoginCallback loginCallback;
    public static ExitCallback exitCallback;
    public static InitCallback initCallback;
    public static OnLogoutCallback logoutCallback;
    public static PayCallback payCallback;
    public static GMSendPropCallback gmSendPropCallback;
    /**
     * Only one listener is kept; registering another replaces it, and registering null removes it.
     */
    public static OnDataChangeListener onDataChangeListener;
    public static OnSwitchCallback onSwitchCallback;

    public static LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public static void setLoginCallback(LoginCallback loginCallback) {
        CallbackManager.loginCallback = loginCallback;
    }

    public static ExitCallback getExitCallback() {
        return exitCallback;
    }

    public static void setExitCallback(ExitCallback exitCallback) {
        CallbackManager.exitCallback = exitCallback;
    }

    public static InitCallback getInitCallback() {
        return initCallback;
    }

    public static void setInitCallback(InitCallback initCallback) {
        CallbackManager.initCallback = initCallback;
    }

    public static OnLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public static void setLogoutCallback(OnLogoutCallback logoutCallback) {
        CallbackManager.logoutCallback = logoutCallback;
    }

    public static PayCallback getPayCallback() {
        return payCallback;
    }

    public static void setPayCallback(PayCallback payCallback) {
        CallbackManager.payCallback = payCallback;
    }

    public static GMSendPropCallback getGmSendPropCallback() {
        return gmSendPropCallback;
    }

    public static void setGmSendPropCallback(GMSendPropCallback gmSendPropCallback) {
        CallbackManager.gmSendPropCallback = gmSendPropCallback;
    }

    public static void registerOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        CallbackManager.onDataChangeListener = onDataChangeListener;
    }

    /**
     * Does nothing when no listener is registered, so callers can fire it without checking first.
     */
    public static void sendOnDataChange() {
        if (null != onDataChangeListener) {
            onDataChangeListener.onDataChange();
        }
    }
    public static OnSwitchCallback getOnSwitchCallback() {
        return onSwitchCallback;
    }

    public static void setOnSwitchCallback(OnSwitchCallback onSwitchCallback) {
        CallbackManager.onSwitchCallback = onSwitchCallback;
    }
}
