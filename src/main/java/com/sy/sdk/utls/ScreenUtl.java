/*
 * Keeps one shared instance whose context is replaced on each getInstance call, and reads pixel
 * sizes, density and the status bar height from that context's resources.
 */
package com.sy.sdk.utls;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels, read from the context last passed to getInstance.
 */
public class ScreenUtl {

    private static ScreenUtl instance;
    private Context context;

    private ScreenUtl(Context context) {
        this.context = context;
    }

    public static synchronized ScreenUtl getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtl(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.0, so 5 rather than 4.
        return (int) (dp * metrics().density + 0.5f);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** Height of the system status bar, 0 when the system does not name one. */
    public int getStatusBarHeight() {
        // Looks the dimension up by name in the system package; an id of 0 means there is no such
        // resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
