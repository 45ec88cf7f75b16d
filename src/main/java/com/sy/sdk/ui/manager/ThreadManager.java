/*
 * Runs SDK startup as two timed polling stages, plus a separate poll for GM permission, on static
 * java.util.Timer objects that first fire after 3 s and then every 3 s. InitThread first asks
 * HttpManager.getUrlMap (request code 8) for the URL map. A status-1 reply stops that timer and
 * starts a second timer, whose UrlThread signals a Handler that sends the signed init POST
 * (request code 10). The callbacks branch on the request code: a status-1 init reply hands its
 * data to BTWANSDKPresenter and sets the init flag, and failures report initDefeated(-1). Both
 * InitThread stages share the times counter, while InitGMThread counts with gmTimes.
 */
package com.sy.sdk.ui.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sy.sdk.SYSdk;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.HttpUrls;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.model.UrlThread;
import com.sy.sdk.presenter.BTWANSDKPresenter;
import com.sy.sdk.utls.ApkUtl;
import com.sy.sdk.utls.EncryptionUtils;
import com.sy.sdk.utls.HttpUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.UIStringBuilder;

import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.RequestBody;

@SuppressLint("DefaultLocale")
public class ThreadManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ThreadManager instance;
    private ThreadPoolProxy shortPool;
    private ThreadPoolProxy longPool;

    /**
     * These are only ever cancelled, never set back to null, so once mapTimer or initTimer exists,
     * that stage can never be scheduled again in the same process.
     */
    private static Timer mapTimer;
    private static Timer initTimer;
    private static Timer gmTimer;
    private static TimerTask mapTask;
    private static TimerTask initTask;
    private static TimerTask gmTask;

    private ThreadManager() {

    }

    public static ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * Each call replaces the stored proxy with a new one, and earlier proxies keep their own
     * executors.
     */
    public synchronized ThreadPoolProxy createShortPool() {
        shortPool = new ThreadPoolProxy(3, 3, 5 * 1000l);
        return shortPool;
    }

    public synchronized ThreadPoolProxy createLongPool() {
        longPool = new ThreadPoolProxy(3, 3, 5 * 1000l);
        return longPool;
    }

    /**
     * 自定义的线程池
     */
    public class ThreadPoolProxy {
        private ThreadPoolExecutor pool;
        private int corePoolSize;
        private int maximumPoolSize;
        private long time;

        /**
         * @param corePoolSize    核心的线程数
         * @param maximumPoolSize 最大的线程数
         * @param time            线程死亡的时间
         */
        public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long time) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.time = time;
        }

        /**
         * The executor is built on the first execute call. Its queue holds at most 10 tasks, so
         * with 3 threads busy and 10 tasks queued, a 14th task is rejected by ThreadPoolExecutor's
         * default abort policy.
         */
        public void execute(Runnable r) {
            if (pool == null) {
                // 创建一个线程池
                pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, time,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(10));
            }
            // 执行一个线程
            pool.execute(r);
        }

        /**
         * remove only takes out a task still waiting in the queue and does not affect a task that
         * is already running.
         */
        public void cancel(Runnable r) {
            if (pool != null && !pool.isShutdown() && !pool.isTerminated()) {
                // 移除一个线程
                pool.remove(r);
            }
        }
    }

    /**
     * Every call starts a new thread, but that thread returns at once if mapTimer already exists.
     */
    public void startPollingThread(Context context) {
        new InitThread(context).start();
    }

    public void startPollingGMInitThread(Context context) {
        new InitGMThread(context).start();
    }

    private class InitThread extends Thread implements RequestCallback {

        Context context;

        public InitThread(Context context) {
            this.context = context;
        }


        /**
         * The thread only schedules the timer and then ends, and the polling runs on the Timer's
         * own thread.
         */
        @Override
        public void run() {
            // 手动开启定时任务
            if (mapTimer != null) {
                return;
            }
            Log.i("ThreadManager","-----进入子线程");
            mapTimer = new Timer();
            mapTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks do nothing once the SDK is initialized, but the timer keeps running
                    // until cancelled. The first ten requests go out at 3 s to 30 s, and the tick
                    // at 33 s sees times at 11 and cancels without reporting any failure.
                    if (!BTSDKConstants.isInit()) {
                        times++;
                        if (times > 10) {
                            cancelMap();
                        } else {
                            requestGetUrl(context, InitThread.this);
                        }
                    }
                }
            };
            mapTimer.schedule(mapTask, 3 * 1000, 3 * 1000);
        }


        @Override
        public void onSuccess(int what, ResultItem resultItem) {
            // Code 8 is the URL-map reply and code 10 is the init reply, matching the codes passed
            // in requestGetUrl and initRequest.
            switch (what) {
                case 8:
                    //成功拿到域名

                    times = 0;
                    // times has just been reset because the init stage reuses the same counter,
                    // and cancelling stops any further URL-map requests.
                    cancelMap();
                    if (1 == resultItem.getIntValue("status")) {
                        startInitTask(resultItem.getItem("data"));
                    } else {
                        CallbackManager.initCallback.initDefeated(-1);
                    }
                    break;
                case 10:
                    Log.i("ThreadManager","-----请求初始化接口第"+times+"次返回onSuccess");
                    times = 0;
                    cancelInit();
                    // This guard stops a late or duplicate reply from initializing the presenter
                    // again once the flag is set.
                    if (!BTSDKConstants.isInit()) {
                        if (1 == resultItem.getIntValue("status")) {
                            initData(resultItem);
                            BTSDKConstants.setInit(true);
                        } else {
                            BTSDKConstants.setInit(false);
                            CallbackManager.initCallback.initDefeated(-1);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, String error) {
            // Only the timer of the failing stage is cancelled, so a single error ends that stage
            // even if attempts remain, and the failure is reported only while the SDK is still
            // uninitialized.
            if (!BTSDKConstants.isInit()) {
                switch (what) {
                    case 8:
                        cancelMap();
                        break;
                    case 10:
                        cancelInit();
                        break;
                }
                times = 0;
                CallbackManager.initCallback.initDefeated(-1);
            }
        }

        /**
         * Passes only the "data" sub-item of the init reply to the presenter.
         */
        private void initData(ResultItem resultItem) {
            BTWANSDKPresenter.getInstance(context, BTSDKConstants.appId, BTSDKConstants.appKey).
                    initSdkData(resultItem.getItem("data"));
        }

        /**
         * 开启轮训任务
         */
        private void startInitTask(final ResultItem resultItem) {
            // 手动开启定时任务run
            if (initTimer != null) {
                return;
            }
            initTimer = new Timer();
            initTask = new TimerTask() {
                @Override
                public void run() {
                    // Unlike the URL stage, these ticks do not check isInit. They stop only
                    // through cancelInit, from a callback or when times passes 10.
                    times++;
                    if (times > 10) {
                        cancelInit();
                    } else {
                        // Posts to requestInitHandler rather than calling requestInit directly.
                        new UrlThread(resultItem, requestInitHandler).start();
                    }
                }
            };
            initTimer.schedule(initTask, 3 * 1000, 3 * 1000);
        }

        /**
         * The Handler is built while InitThread is constructed, so it binds to the Looper of the
         * thread calling startPollingThread. That thread therefore needs a Looper, and requestInit
         * runs on it. The message content is ignored.
         */
        @SuppressLint("HandlerLeak")
        Handler requestInitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                requestInit(context, InitThread.this);
                super.handleMessage(msg);
            }
        };
    }

    /**
     * This is an instance field of the singleton, shared by both InitThread stages and by every
     * InitThread created from it.
     */
    private int times = 0;

    // 拿到域名地址
    private synchronized void requestGetUrl(Context context, RequestCallback requestCallback) {
        HttpManager.getUrlMap(8, context, requestCallback);
    }

    // 请求初始化
    private synchronized void requestInit(Context context, RequestCallback requestCallback) {
        initRequest(context, requestCallback, BTSDKConstants.appId, BTSDKConstants.channelId,
                ApkUtl.getInstance(context).getVersionName() + "",
                TelephoneUtl.getImei(context), BTSDKConstants.appKey);
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why the null check in InitThread.run
     * ends this stage permanently.
     */
    public void cancelMap() {
        if (mapTimer != null) {
            mapTimer.cancel();
        }
        if (mapTask != null) {
            mapTask.cancel();
        }
    }

    public void cancelInit() {
        if (initTimer != null) {
            initTimer.cancel();
        }
        if (initTask != null) {
            initTask.cancel();
        }
    }

    /**
     * The sign is the lowercase MD5 of the field string with appkey appended directly. For
     * example, appid "a", channel "c", version "1.0", deviceID "d" and appkey "k" give
     * "appid=a&channel=c&version=1.0&system=1&machine_code=dk".
     */
    private synchronized void initRequest(Context cxt, RequestCallback listener,
                                          String appid, String channel, String version, String deviceID, String appkey) {

        String url = HttpUrls.getDo_init();

        UIStringBuilder builder = new UIStringBuilder();
        builder.append("appid=" + appid + "&");
        builder.append("channel=" + channel + "&");
        builder.append("version=" + version + "&");
        builder.append("system=1&");
        builder.append("machine_code=" + deviceID);
        builder.append(appkey);

        // If MD5 is unavailable, sign stays empty and an empty sign field is posted.
        String sign = "";
        try {
            sign = EncryptionUtils.getMD5(builder.toString()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // appkey is not sent as a field; it only enters the signature.
        RequestBody body = new FormBody.Builder()
                .add("appid", TextUtils.isEmpty(appid) ? "" : appid)
                .add("channel", TextUtils.isEmpty(channel) ? "" : channel)
                .add("version", TextUtils.isEmpty(version) ? "" : version)
                .add("system", "1")
                .add("machine_code", TextUtils.isEmpty(deviceID) ? "" : deviceID)
                .add("sign", TextUtils.isEmpty(sign) ? "" : sign)
                .build();

        // Request code 10 sends the reply to case 10 of the callback.
        HttpUtl.postHttpNoLoading(cxt, 10, url, body, listener);
    }

    // ==========================GM 权限申请
    private int gmTimes = 0;

    /**
     * Polls the GM permission request every 3 s. Unlike InitThread, each start cancels and replaces
     * the static timer.
     */
    private class InitGMThread extends Thread implements RequestCallback {
        private Context context;
        /**
         * Captured once at construction, and its role info is read on every tick.
         */
        private SYSdk sySdk;

        public InitGMThread(Context context) {
            this.context = context;
            sySdk = SYSdk.getInstance();
        }

        @Override
        public void run() {

            // Cancelling first means only the newest timer polls, so repeated starts do not stack
            // timers.
            cancelTimer();
            gmTimer = new Timer();
            gmTask = new TimerTask() {
                @Override
                public void run() {
                    // The counter rises before the check, so requests go out on ticks 1 to 9 and
                    // tick 10 cancels. gmTimes is reset only in the callbacks, so a restart after
                    // the limit was reached cancels on its first tick.
                    gmTimes++;
                    if (!BTSDKConstants.isGMInit() && gmTimes < 10) {
                        // 2 is the request code. getRoleInfo() is dereferenced here, so role info
                        // must be set before polling starts.
                        HttpManager.initGM(2, context, InitGMThread.this,
                                sySdk.getRoleInfo().getServerID(),
                                BTSDKConstants.channelId, BTSDKConstants.appId,
                                BTSDKConstants.appKey);
                    } else {
                        cancelTimer();
                    }
                }
            };
            gmTimer.schedule(gmTask, 3 * 1000, 3 * 1000);

            // No Runnable target was given, so super.run() does nothing.
            super.run();
        }

        @Override
        public void onSuccess(int what, ResultItem resultItem) {
            // Any reply ends polling, whatever its status, and a non-1 status is only logged.
            gmTimes = 0;
            cancelTimer();
            if (1 == resultItem.getIntValue("status")) {
                // showBall runs before setGMInit(true) because showBall itself requires the flag
                // to still be false.
                if (!BTSDKConstants.isGMInit()) {
                    showBall();
                    BTSDKConstants.setGMInit(true);
                }
            } else {
                Log.e("bisdk", "gm权限初始化失败,原因是:" + resultItem.getString("msg"));
            }
        }

        @Override
        public void onError(int what, String error) {
            gmTimes = 0;
            cancelTimer();
            // Setting the flag on error stops later polls, and the GM ball stays hidden.
            BTSDKConstants.setGMInit(true);
        }

        private synchronized void showBall() {
            // The ball appears only for a logged-in user, and ViewManager adds its own shown-flag
            // guard.
            if (BTSDKConstants.isLogin() && !BTSDKConstants.isGMInit()) {
                ViewManager.getInstance().showGMBall(context);
            }
        }

        private synchronized void cancelTimer() {
            if (gmTimer != null) {
                gmTimer.cancel();
            }
            if (gmTask != null) {
                gmTask.cancel();
            }
        }
    }
}
