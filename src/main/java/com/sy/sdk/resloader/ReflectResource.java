/*
 * Resolves SDK resources by name: it turns a name and a type into an id with
 * Resources.getIdentifier, then inflates or fetches the resource from the chosen Resources. The
 * static setters must run before getInstance, because the constructor reads sourceDebug, dexPath
 * and resPackageName to choose between the host's Resources and Resources built over the resource
 * APK. The APK Resources are built under the class lock and reused by every instance until dexPath
 * changes.
 */
package com.sy.sdk.resloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Looks up the SDK's layouts, widgets, drawables, colours and strings by name. They live in the
 * resource APK (SYSdkResources.apk, copied out of the assets by SYSdk.init), which is loaded into
 * its own AssetManager; with setSourceDebug(true) the host app's own resources are used instead.
 */
public class ReflectResource {

    private static String dexPath;
    private static String resPackageName;
    private static boolean sourceDebug;

    // Resources of the APK, shared by all instances; rebuilt when the path changes
    private static Resources apkResources;
    private static String loadedPath;

    private final Context mContext;
    private final Resources resources;
    private final String packageName;

    private ReflectResource(Context context) {
        mContext = context;
        // In debug mode names resolve in the host's own package; otherwise they resolve in
        // resPackageName inside the loaded APK.
        if (sourceDebug) {
            resources = context.getResources();
            packageName = context.getPackageName();
        } else {
            resources = loadApkResources(context);
            packageName = resPackageName;
        }
    }

    public static ReflectResource getInstance(Context context) {
        return new ReflectResource(context);
    }

    public static void setBTWResDexpath(String path) {
        dexPath = path;
    }

    public static void setBTWResPackageName(String packageName) {
        resPackageName = packageName;
    }

    public static void setSourceDebug(boolean debug) {
        sourceDebug = debug;
    }

    private static synchronized Resources loadApkResources(Context context) {
        // Builds only when nothing is cached or dexPath differs from the path last built. A null
        // dexPath throws NullPointerException here.
        if (apkResources == null || !dexPath.equals(loadedPath)) {
            try {
                // AssetManager's constructor and addAssetPath are hidden from the public SDK, so
                // both are reached by reflection; the call adds the APK at dexPath to the new
                // manager.
                AssetManager assets = AssetManager.class.newInstance();
                Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assets, dexPath);
                Resources base = context.getResources();
                // Takes the host's display metrics and configuration, so density and locale
                // qualifiers pick the same resource variants that the host would.
                apkResources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
                loadedPath = dexPath;
            } catch (Exception e) {
                // Any reflection or load failure becomes an unchecked exception, and apkResources
                // and loadedPath keep their old values, so the next call tries again.
                throw new IllegalStateException("cannot load resource apk " + dexPath, e);
            }
        }
        return apkResources;
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 when no resource has this name and type. The Resources getters
        // below then throw NotFoundException for that 0.
        return resources.getIdentifier(name, type, packageName);
    }

    public View getLayoutView(String name) {
        // Inflated with no parent, so the layout_ attributes of the root are not applied until the
        // caller places the view.
        return LayoutInflater.from(mContext).inflate(resources.getLayout(getId(name, "layout")), null);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getWidgetView(View root, String name) {
        // The cast is unchecked: if T does not match the widget's class, the ClassCastException
        // surfaces at the caller's assignment.
        return (T) root.findViewById(getId(name, "id"));
    }

    public int getWidgetViewID(String name) {
        return getId(name, "id");
    }

    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String name) {
        return resources.getDrawable(getId(name, "drawable"));
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public String getString(String name) {
        return resources.getString(getId(name, "string"));
    }

    @SuppressWarnings("deprecation")
    public int getColor(String name) {
        return resources.getColor(getId(name, "color"));
    }

    public Resources getResource() {
        return resources;
    }
}
