/*
 * Two Robolectric tests of resource loading. The first copies the resource APK out of the assets
 * into the activity's files directory and points ReflectResource at it. It then opens the login
 * dialog and checks the view class of each named widget. The second reads SdkConfig.xml entries by
 * app id, both present and absent.
 */
package com.sy.sdk.resloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.example.GameHost;
import com.sy.sdk.model.SdkConfig;
import com.sy.sdk.utls.AssetsUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The resource APK copied out and loaded as SYSdk.init does; the login dialog finds every widget. */
    @Test
    public void loginDialogFindsAllItsWidgetsInTheResourceApk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BtWanSharedPreferencesUtl.initSharedPreferences(activity);
        final String path = activity.getFilesDir().getAbsolutePath() + "/" + "SYSDK/Resource/";
        // A one-element array lets the anonymous Action1 store its result. Null means the callback
        // has not run yet, and that is the condition the wait below checks.
        final Boolean[] copied = {null};
        AssetsUtl.initResourceApk(activity, path).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean ok) {
                copied[0] = ok;
            }
        });
        // The lambda turns true only once the callback has stored a value. The assertTrue that
        // follows therefore unboxes a set Boolean, not null.
        GameHost.waitFor("resource APK", () -> copied[0] != null);
        assertTrue(copied[0]);
        // These three settings come after the copy has succeeded and before showLoginDialog, so
        // the dialog is built from the APK just written.
        ReflectResource.setBTWResDexpath(path + "/" + "SYSdkResources.apk");
        ReflectResource.setBTWResPackageName("com.sysdk.resources");
        ReflectResource.setSourceDebug(false);

        DialogUtl.showLoginDialog(activity, "Login");
        View login = GameHost.dialog(activity, "Login");
        // LinkedHashMap keeps insertion order, so the widgets are checked, and a failure is
        // reported, in the order listed. Types are tested with isInstance, so a subclass also
        // passes: a Button is a TextView, and a CheckBox is a Button.
        Map<String, Class<?>> widgets = new LinkedHashMap<>();
        widgets.put("id_login_accountET", EditText.class);
        widgets.put("id_login_passwordET", EditText.class);
        widgets.put("id_login_loginBt", Button.class);
        widgets.put("id_login_registerBt", TextView.class);
        widgets.put("id_login_one_key_play", TextView.class);
        widgets.put("id_login_forgetPasswordBt", TextView.class);
        widgets.put("id_login_autoCB", CheckBox.class);
        widgets.put("id_login_phone_login", TextView.class);
        for (Map.Entry<String, Class<?>> w : widgets.entrySet()) {
            View view = GameHost.widget(login, w.getKey());
            // The message names the id and the class actually found, so a wrong widget type shows
            // at once.
            assertTrue(w.getKey() + " is a " + view.getClass(), w.getValue().isInstance(view));
        }
    }

    @Test
    public void sdkConfigEntryByAppIdAndNullWhenMissing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // App id 10001 has an entry with channel 100 and a URL map on loopback port 18480. App id
        // 10002 has none, and initConfigModle returns null for it rather than throwing.
        SdkConfig config = ReadConfig.initConfigModle(activity, "SdkConfig.xml", "10001");
        assertEquals("100", config.getChannelID());
        assertEquals("http://127.0.0.1:18480/url_map", config.getUrlMap());
        assertNull(ReadConfig.initConfigModle(activity, "SdkConfig.xml", "10002"));
    }
}
