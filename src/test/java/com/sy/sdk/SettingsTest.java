package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.widget.SuspensionBall;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.EncryptionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * P19, the settings screen, reached from a tap on the floating ball after a login; its helpers serve the other
 * Settings*Test classes (one class per started game: the SDK inits once per JVM).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** P19: the switch follows and sets the saved auto-login; the host app's version is shown. */
    @Test
    public void settingsSwitchAutoLoginAndShowVersion() {
        ExampleGameActivity game = login("set19", "secret19", null);
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "2.5.1";
        View settings = openSettings(game);
        assertEquals("v2.5.1", ((TextView) widget(settings, "id_setting_version")).getText().toString());
        Switch autoLogin = widget(settings, "id_setting_switch");
        boolean saved = BtWanSharedPreferencesUtl.getInstance().getAutoLogin();
        assertEquals(saved, autoLogin.isChecked());
        click(settings, "id_setting_switch");
        assertEquals(!saved, BtWanSharedPreferencesUtl.getInstance().getAutoLogin());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in by account name with the after-login prompts switched off, so the ball is on screen alone. */
    static ExampleGameActivity login(String user, String password, String mobile) {
        server().setInitFlag("bind_mobile_enabled", 0);
        server().setInitFlag("name_auth_enabled", 0);
        if (mobile != null) {
            // loggedIn adds the account again without a phone; the stand-in logs in the first of that name
            server().addAccount(user, password, mobile);
        }
        return GameHost.loggedIn(user, password);
    }

    /** Taps the floating ball, waits for the account page and taps its settings icon. */
    static View openSettings(ExampleGameActivity game) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        SuspensionBall[] ball = {null};
        waitFor("floating ball", () -> {
            for (View v : windows.getViews()) {
                if (v instanceof SuspensionBall) {
                    ball[0] = (SuspensionBall) v;
                }
            }
            return ball[0] != null;
        });
        ball[0].performClick();
        View centre = dialog(game, "UserCenter");
        ReflectResource res = ReflectResource.getInstance(game);
        waitFor("account page", () -> res.getWidgetView(centre, "id_fragment_account_setting") != null);
        click(centre, "id_fragment_account_setting");
        return dialog(game, "Setting");
    }

    /** Logs in on the stand-in directly (as the game's server could) and returns its reply. */
    static JSONObject standInLogin(String user, String password) throws Exception {
        String fields = "appid=" + ExampleGameActivity.APP_ID + "&channel=100&username=" + user
                + "&password=" + password + "&machine_code=settings-test";
        String body = fields + "&sign=" + EncryptionUtils.getMD5(fields + ExampleGameActivity.APP_KEY);
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "user_login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                reply.write(b, 0, n);
            }
        }
        return new JSONObject(reply.toString("UTF-8"));
    }
}
