/*
 * Persists SDK settings, ad URLs, login details and trading credentials as string, int and boolean
 * entries in the private SharedPreferences file named by KEY_SETTINGS. initSharedPreferences must
 * be called with a Context before any getter or setter, because sp is static and stays null until
 * then. The singleton holds no state of its own, and every instance reads and writes the same
 * static sp. Each setter writes with commit(), and each getter falls back to a fixed default when
 * its key is absent.
 */
package com.sy.sdk.utls;

import android.content.Context;
import android.content.SharedPreferences;

public class BtWanSharedPreferencesUtl {
    private static final String KEY_SETTINGS = "SYSharedPreferences";
    private static SharedPreferences sp;
    /**
     * Created lazily on the first getInstance call and shared from then on.
     */
    public static BtWanSharedPreferencesUtl instance;

    public static BtWanSharedPreferencesUtl getInstance()
    {
        if (instance == null)
        {
            instance = new BtWanSharedPreferencesUtl();
        }
        return instance;
    }

    /**
     * Calling this again replaces sp, but the same file name means it still points at the same
     * stored data.
     */
    public synchronized static void initSharedPreferences(Context context)
    {
        sp = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
    }

    public synchronized void showFloat(boolean show)
    {
        // commit() writes to disk synchronously on the caller's thread; its boolean result is
        // ignored, so a failed write goes unreported.
        sp.edit().putBoolean("showFloat", show).commit();
    }

    public synchronized boolean getShowFloat()
    {
        return sp.getBoolean("showFloat", false);
    }

    public synchronized void allowSpeed(boolean isa)
    {
        sp.edit().putBoolean("allowSpeed", isa).commit();
    }

    public synchronized boolean getAllowSpeed()
    {
        return sp.getBoolean("allowSpeed", false);
    }

    public void showAd(boolean show)
    {
        sp.edit().putBoolean("showAd", show).commit();
    }

    public boolean getShowAd()
    {
        return sp.getBoolean("showAd", false);
    }

    public synchronized void setAdUrl(String adUrl)
    {
        sp.edit().putString("adImgUrl", adUrl).commit();
    }

    public synchronized String getAdUrl()
    {
        return sp.getString("adImgUrl", "");
    }

    public synchronized void setAdJumpUrl(String adJumpUrl)
    {
        // The stored key is "adDumpUrl"; renaming it would orphan values saved under the old key.
        sp.edit().putString("adDumpUrl", adJumpUrl).commit();
    }

    public synchronized String getAdJumpUrl()
    {
        return sp.getString("adDumpUrl", "");
    }

    public synchronized void setAutoLogin(boolean autoLogin)
    {
        sp.edit().putBoolean("autoLogin", autoLogin).commit();
    }

    public synchronized boolean getAutoLogin()
    {
        // Unlike the other flags, autoLogin defaults to true, so it counts as enabled until
        // something stores false.
        return sp.getBoolean("autoLogin", true);
    }

    public synchronized void setLoginStyle(int loginStyle)
    {
        sp.edit().putInt("loginStyle", loginStyle).commit();
    }

    public synchronized int getLoginStyle()
    {
        // A missing loginStyle reads as 1, and speed below likewise defaults to 1.
        return sp.getInt("loginStyle", 1);
    }

    public synchronized void setCacheAdvertisement(String url)
    {
        // The entry lives under the key "CachAdvertisement", which must stay as written for
        // existing data to be found.
        sp.edit().putString("CachAdvertisement", url).commit();
    }

    public synchronized String getCacheAdvertisement()
    {
        return sp.getString("CachAdvertisement", "");
    }

    /*登录相关信息*/
    public synchronized void setUserId(String userId)
    {
        sp.edit().putString("userId", userId).commit();
    }

    public synchronized String getUserId()
    {
        // String getters return "" rather than null when the entry was never set.
        return sp.getString("userId", "");
    }

    public synchronized void setPhone(String phone)
    {
        sp.edit().putString("phone", phone).commit();
    }

    public synchronized String getPhone()
    {
        return sp.getString("phone", "");
    }

    public synchronized void setIDno(String IDno)
    {
        sp.edit().putString("IDno", IDno).commit();
    }

    public synchronized String getIDno()
    {
        return sp.getString("IDno", "");
    }

    public synchronized void setIDnoName(String IDnoName)
    {
        sp.edit().putString("IDnoName", IDnoName).commit();
    }

    public synchronized String getIDnoName()
    {
        return sp.getString("IDnoName", "");
    }

    public synchronized void setIconUrl(String iconUrl)
    {
        sp.edit().putString("iconUrl", iconUrl).commit();
    }

    public synchronized String getIconUrl()
    {
        return sp.getString("iconUrl", "");
    }

    public synchronized void setUserName(String userName)
    {
        sp.edit().putString("userName", userName).commit();
    }

    public synchronized String getUserName()
    {
        return sp.getString("userName", "");
    }


    public synchronized void setPwd(String pwd)
    {
        sp.edit().putString("pwd", pwd).commit();
    }

    public synchronized String getPwd()
    {
        return sp.getString("pwd", "");
    }

    public synchronized void setSpeed(int speed)
    {
        sp.edit().putInt("speed", speed).commit();
    }

    public synchronized int getSpeed()
    {
        return sp.getInt("speed",1);
    }

    /*交易信息*/
    public synchronized void setTradingAccount(String mobile)
    {
        // The account is stored under the key "tradingMobile", so getTradingAccount returns
        // whatever mobile string was passed here.
        sp.edit().putString("tradingMobile", mobile).commit();
    }

    public synchronized String getTradingAccount()
    {
        return sp.getString("tradingMobile", "");
    }


    public synchronized void setTradingPassword(String password)
    {
        sp.edit().putString("tradingPassword", password).commit();
    }

    public synchronized String getTradingPassword()
    {
        return sp.getString("tradingPassword", "");
    }

}
