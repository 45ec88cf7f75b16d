package com.sy.sdk.utls;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sign-in and registration statistics, kept by the SDK itself in its own SharedPreferences
 * ({@link #PREFS}). Nothing is recorded until init has been called (the init reply turns
 * statistics on by listing them). For each event the SDK keeps, under the key given to init
 * ("appid-channel"): a count, the last account and the time of the last one, e.g.
 * {@code 10001-100.login.count}, {@code 10001-100.login.account}, {@code 10001-100.login.time}.
 */
public class StatisticalUtl {

    public static final String PREFS = "SYStatistical";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_REGISTER = "register";

    private static SharedPreferences sp;
    private static String appKey;

    public static synchronized void init(Context context, String key) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        appKey = key;
    }

    /** A successful sign-in of account. */
    public static void setLoginSuccessBusiness(String account) {
        record(EVENT_LOGIN, account);
    }

    /** A new account was registered. */
    public static void setRegisterWithAccountID(String account) {
        record(EVENT_REGISTER, account);
    }

    private static synchronized void record(String event, String account) {
        if (sp == null) {
            return;
        }
        String prefix = appKey + "." + event + ".";
        sp.edit()
                .putInt(prefix + "count", sp.getInt(prefix + "count", 0) + 1)
                .putString(prefix + "account", account == null ? "" : account)
                .putLong(prefix + "time", System.currentTimeMillis())
                .commit();
    }
}
