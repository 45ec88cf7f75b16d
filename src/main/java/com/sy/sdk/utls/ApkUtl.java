package com.sy.sdk.utls;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the host app's package.
 */
public class ApkUtl {

    private static ApkUtl instance;
    private Context context;

    private ApkUtl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApkUtl getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUtl(context);
        } else {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /** The host app's versionName, or "" when it has none. */
    public String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
