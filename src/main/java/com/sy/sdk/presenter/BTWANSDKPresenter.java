/*
 * Carries out SDK start-up. requestInit sends the init request with the app id, channel, app
 * version and IMEI, and initSdkData applies the reply's data object. On status 1 it loads the
 * statistics keys, stores the feature switches, contact and announcement data in BTSDKConstants,
 * and saves the float, speed and ad settings to shared preferences. It then picks one outcome: an
 * update dialog, an ad that is shown if already cached and otherwise cached now, or plain success
 * through CallbackManager.initCallback. A failing status reports initDefeated(-1), and once init
 * is marked done, later replies and errors are ignored.
 */
package com.sy.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.HttpUrls;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.model.StatisticalModel;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.ApkUtl;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ImageLoaderUtl;
import com.sy.sdk.utls.StatisticalUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;

import java.util.List;

/**
 * 初始化表现层
 *
 */

public class BTWANSDKPresenter implements RequestCallback
{
    private Context mContext;

    private BtWanSharedPreferencesUtl preferencesUtl;

    private String appid;

    private String appkey;

    /**
     * Returns one shared instance, made anew when the game starts init from another Activity.
     */
    public static BTWANSDKPresenter getInstance(Context context, String appId, String appKey)
    {
        return BtwanSdkPersenterHolder.getInstance(context, appId, appKey);
    }

    /**
     * Holds one static instance. It is rebuilt when none exists or when the Context is a different
     * object, using the new appId and appKey; a call with the same Context returns the old
     * instance and ignores the id and key passed in.
     */
    public static class BtwanSdkPersenterHolder
    {
        private static BTWANSDKPresenter instance;

        public static BTWANSDKPresenter getInstance(Context context, String appId, String appKey)
        {
            if (null == instance || instance.mContext != context)
            {
                instance = new BTWANSDKPresenter(context, appId, appKey);
            }
            return instance;
        }
    }

    public BTWANSDKPresenter(Context context, String appId, String appKey)
    {
        this.mContext = context;
        this.appid = appId;
        this.appkey = appKey;
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();
    }

    /**
     * 请求初始化
     */
    public void requestInit()
    {
        Log.i("SYSDK", "requestInit ....");
        HttpManager.initRequest(mContext, BTWANSDKPresenter.this, appid, BTSDKConstants.channelId, ApkUtl.getInstance(mContext).getVersionName(),
                TelephoneUtl.getImei(mContext), appkey);
    }

    /**
     * Only the data object is passed on, so its own status field, not the outer one, decides
     * success in initSdkData.
     */
    @Override
    public void onSuccess(int what, ResultItem resultItem)
    {
        // 数据
        ResultItem item = resultItem.getItem("data");

        // 处理数据
        initSdkData(item);
    }

    /**
     * 初始化SDK数据
     */
   public synchronized void initSdkData(ResultItem resultItem)
    {
        // Together with synchronized, this check turns any reply after init has finished into a
        // no-op, so callbacks do not run twice.
        if (!BTSDKConstants.isInit())
        {
            if (1 == resultItem.getIntValue("status"))
            {
                // 统计
                List<ResultItem> statistical = resultItem.getItems("static_type");
                // The statistics list is replaced only when the reply carries a non-empty one;
                // otherwise earlier entries stay and StatisticalUtl is not set up.
                if (!BeanUtl.isEmpty(statistical))
                {
                    BTSDKConstants.getStatisticalArray().clear();
                    for (ResultItem data : statistical)
                    {
                        StatisticalModel model = new StatisticalModel(data.getString("key"), data.getString("type"));
                        BTSDKConstants.getStatisticalArray().add(model);
                    }
                    // Statistics are keyed by app id and channel joined by a dash, so app id 1001
                    // and channel 7 give "1001-7".
                    StatisticalUtl.init(mContext, appid + "-" + BTSDKConstants.channelId);
                }
                Log.i("SYSDK", "init request success");
                boolean showFloat = resultItem.getBooleanValue("isdisplay_buoy", 1);
                boolean allowSpeed = resultItem.getBooleanValue("is_accelerate", 1);
                boolean showAd = resultItem.getBooleanValue("isdisplay_ad", 1);
                boolean showBindMobile = resultItem.getBooleanValue("bind_mobile_enabled", 1);
                boolean showAuthentication = resultItem.getBooleanValue("name_auth_enabled", 1);
                boolean showPlatform = resultItem.getBooleanValue("platform_money_enabled", 1);
                boolean registerEnabled = resultItem.getBooleanValue("register_enabled", 1);
                String url = resultItem.getString("ad_pic");
                String jumpUrl = resultItem.getString("ad_url");
                String qq = resultItem.getString("qq");
                String username = resultItem.getString("username");
                ResultItem item = resultItem.getItem("notice_info");
                BTSDKConstants.setDiscount(resultItem.getString("discount"));
                BTSDKConstants.setShowBindMobile(showBindMobile);
                BTSDKConstants.setShowAuthentication(showAuthentication);
                BTSDKConstants.setShowPlatform(showPlatform);
                BTSDKConstants.setQq(qq);
                // An empty username in the reply marks the player as new.
                BTSDKConstants.setNew(TextUtils.isEmpty(username));
                BTSDKConstants.setAnnouncementData(item);
                BTSDKConstants.setRegisterEnabled(registerEnabled);

                // The server username is saved only when no name is stored, so a name already on
                // the device is kept.
                if (TextUtils.isEmpty(preferencesUtl.getUserName()))
                {
                    preferencesUtl.setUserName(username);
                }
                preferencesUtl.showFloat(showFloat);
                preferencesUtl.allowSpeed(allowSpeed);
                preferencesUtl.showAd(showAd);
                // The ad path is saved with the asset base prefixed; that same full URL is
                // compared with the cached advertisement below.
                preferencesUtl.setAdUrl(HttpUrls.getAsset_url() + url);
                preferencesUtl.setAdJumpUrl(jumpUrl);
                Log.i("InitSdk", "adUrl is " + url + " drump is " + jumpUrl + " qq is " + qq + " usermame is " + username + " showFloat is "
                        + showFloat + " showAd is " + showAd + "registerEnabled is " + registerEnabled +" showPlatform is " + showPlatform);

                // An update value of "1" makes the update mandatory, and any other value besides
                // "0" shows an optional one.
                if (!"0".equals(resultItem.getString("update")))
                {
                    boolean isMandatory = false;
                    String updateUrl = resultItem.getString("udpate_url");
                    if ("1".equals(resultItem.getString("update")))
                    {
                        isMandatory = true;
                    }
                    // 显示升级弹窗
                    DialogUtl.showUpdateDialog(mContext, updateUrl, isMandatory);
                    Log.i("SYSDK", "the updating...");
                    // Init is marked done on this path as well, but initSucceed is not called
                    // here.
                    BTSDKConstants.setInit(true);
                }
                else if (showAd)
                {
                    Log.i("SYSDK", "have ad...");
                    BTSDKConstants.setInit(true);
                    // When ads are on but there is no picture path, init succeeds at once.
                    if (TextUtils.isEmpty(url))
                    {
                        CallbackManager.initCallback.initSucceed();
                    }
                    else
                    {
                        // The ad dialog shows only when this exact full URL matches the cached
                        // advertisement; a different URL is sent to the image cache and init
                        // succeeds without showing an ad.
                        if ((HttpUrls.getAsset_url() + url).equals(BtWanSharedPreferencesUtl.getInstance().getCacheAdvertisement()))
                        {
                            DialogUtl.showAdvertisementDialog(mContext, HttpUrls.getAsset_url() + url, jumpUrl);
                        }
                        else
                        {
                            // 缓存广告图片
                            ImageLoaderUtl.cacheImage(mContext, HttpUrls.getAsset_url() + url);

                            CallbackManager.initCallback.initSucceed();
                        }
                    }

                }
                else
                {
                    Log.i("SYSDK", "haven't ad...");
                    BTSDKConstants.setInit(true);
                    CallbackManager.initCallback.initSucceed();
                }

            }
            else
            {
                Log.i("SYSDK", "init request defeated...because:" + resultItem.getString("msg"));
                // A failed status clears init, forbids another attempt through setCanInit(false),
                // and reports code -1.
                BTSDKConstants.setInit(false);
                BTSDKConstants.setCanInit(false);
                CallbackManager.initCallback.initDefeated(-1);
            }
        }
    }

    @Override
    public void onError(int what, String error)
    {
        // Errors are shown and reported only before init finished, so later request failures stay
        // silent.
        if (!BTSDKConstants.isInit())
        {
            ToastUtls.getInstance().showToast(mContext, error);
            CallbackManager.initCallback.initDefeated(-1);
        }
    }

}
