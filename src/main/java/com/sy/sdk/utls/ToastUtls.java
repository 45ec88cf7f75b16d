package com.sy.sdk.utls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the SDK's short messages. A new message replaces the one still on screen; calls from a
 * worker thread are moved to the main thread.
 */
public class ToastUtls {

    private static ToastUtls instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;

    /**
     * Synchronized so two threads calling at once never build two instances.
     */
    public static synchronized ToastUtls getInstance() {
        if (instance == null) {
            instance = new ToastUtls();
        }
        return instance;
    }

    public void showToast(final Context context, final String msg) {
        // Toasts must be made on the main thread, so a call from any other thread re-posts itself
        // there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
            return;
        }
        // Cancels the message still on screen so a new one replaces it instead of queueing behind
        // it.
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used because this singleton keeps the toast, which would
        // otherwise hold on to an Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
