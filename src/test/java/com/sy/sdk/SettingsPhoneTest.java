/*
 * Checks the bound-phone screen in settings and then unbinds the phone. The number is shown with
 * its middle digits masked, and back is pressed while a code request is still pending. The
 * reopened unbind screen then refuses an empty and a wrong code before the real one clears the
 * phone, both in the shared preferences and on the server's account.
 */
package com.sy.sdk;

import static com.sy.sdk.SettingsTest.openSettings;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.standInLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P16: the bound phone shown masked, the code checks, then the phone unbound with the code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPhoneTest {

    @Test
    public void seeAndUnbindPhone() throws Exception {
        // loggedIn adds the account again without a phone; the stand-in logs in the first of that name
        server().addAccount("set16", "secret16", "13800001616");
        ExampleGameActivity game = loggedInWithoutPrompts("set16", "secret16");
        click(openSettings(game), "id_setting_bind_phone");
        View phone = dialog(game, "Phone");
        // 138****1616 keeps the first three and last four digits of 13800001616.
        assertEquals("您绑定的手机是:138****1616", text(phone, "id_phone_phone"));
        click(phone, "id_phone_relieve");
        // back while a code is asked for: the reply reaches the closed screen
        widget(dialog(game, "RelivePhoneNext"), "id_reliece_bind_next_get_code").performClick();
        GameHost.back(game, "RelivePhoneNext");
        // Toasts from the abandoned request are dropped, and a second of clock lets its reply
        // arrive on the closed screen before the screen is opened again.
        ShadowToast.reset();
        GameHost.pause(1000);
        click(dialog(game, "Phone"), "id_phone_relieve");
        View relieve = dialog(game, "RelivePhoneNext");
        // The reopened screen asks for its own code, and the test waits for the send toast before
        // reading that code from the server.
        waitFor("sms code", () -> "验证码发送成功,请注意查收".equals(lastToast()));
        String code = server().smsCode("13800001616");
        click(relieve, "id_reliece_bind_next_bind_now");
        assertEquals("请输入验证码", lastToast());
        // Any six digits but the real code: 111111, or 222222 if 111111 was sent.
        type(relieve, "id_reliece_bind_next_code", code.equals("111111") ? "222222" : "111111");
        click(relieve, "id_reliece_bind_next_bind_now");
        waitFor("wrong code", () -> "验证码错误".equals(lastToast()));

        type(relieve, "id_reliece_bind_next_code", code);
        click(relieve, "id_reliece_bind_next_bind_now");
        dialog(game, "Setting");
        assertEquals("手机绑定已解除!", lastToast());
        // Unbinding leaves an empty string, not a missing value, in both the preferences and the
        // server's account data.
        assertEquals("", BtWanSharedPreferencesUtl.getInstance().getPhone());
        assertEquals("", standInLogin("set16", "secret16").getJSONObject("data").getString("mobile"));
    }
}
