/*
 * Sends form POSTs through one shared OkHttpClient and hands the parsed reply, or an error
 * message, to a RequestCallback on the main thread. postHttp and postHttpNoLoading both go through
 * post, which may show the loading dialog, checks the URL, enqueues the call and passes failures
 * and replies to deliver. deliver hides the dialog before calling back when it was shown, so show
 * and hide run in order on the main thread. Each call carries the caller's what, so one callback
 * can tell its requests apart.
 */
package com.sy.sdk.utls;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form POSTs to the platform server. The reply, or the failure, is handed to the callback on the
 * main thread together with the caller's what.
 */
public class HttpUtl {

    private static final String TAG = "SYSDK";

    /**
     * Created on first use by getClient and then reused by every request, so all calls share one
     * connection pool.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Posts while the loading dialog is shown; it is hidden again before the answer is delivered.
     */
    public static void postHttp(Context context, int what, String url, RequestBody body, RequestCallback callback) {
        // The loading dialog is only shown for an Activity context; any other context posts
        // without it.
        post(context, what, url, body, callback, context instanceof Activity);
    }

    public static void postHttpNoLoading(Context context, int what, String url, RequestBody body, RequestCallback callback) {
        post(context, what, url, body, callback, false);
    }

    private static void post(final Context context, final int what, String url, RequestBody body,
                             final RequestCallback callback, final boolean loading) {
        // The dialog and the callback both go through this main-looper handler, so a hide posted
        // from OkHttp's worker thread always runs after the show posted here.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (loading) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtl.showLoading(context);
                }
            });
        }
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            Log.e(TAG, "bad url: " + url);
            deliver(handler, loading, what, callback, null, "网络错误");
            return;
        }
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "request failed: " + call.request().url(), e);
                deliver(handler, loading, what, callback, null, "网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "HTTP " + response.code() + ": " + call.request().url());
                        deliver(handler, loading, what, callback, null, "服务器错误(" + response.code() + ")");
                        return;
                    }
                    String text = response.body().string();
                    ResultItem item = new ResultItem(new JSONObject(text));
                    deliver(handler, loading, what, callback, item, null);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "bad reply: " + call.request().url(), e);
                    deliver(handler, loading, what, callback, null, "数据错误");
                } finally {
                    // Closing here releases the connection on every path through onResponse,
                    // including the early return for a non-2xx code.
                    response.close();
                }
            }
        });
    }

    private static void deliver(Handler handler, final boolean loading, final int what, final RequestCallback callback,
                                final ResultItem item, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    DialogUtl.hideLoading();
                }
                if (item != null) {
                    callback.onSuccess(what, item);
                } else {
                    callback.onError(what, error);
                }
            }
        });
    }
}
