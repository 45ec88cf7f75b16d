/*
 * Binds a phone from the settings screen of a logged-in account. Empty and short numbers are
 * refused locally, a number already bound to another account is refused by the server, and the
 * verify screen then refuses an empty and a wrong code before the real one binds the phone.
 * Success is checked three ways: the Setting dialog is back, the phone is saved in the SDK's
 * shared preferences, and a fresh login on the server reports it as the account's mobile.
 */
package com.sy.sdk;

import static com.sy.sdk.SettingsTest.openSettings;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.standInLogin;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P15 from settings: the number and code checks, then the phone bound with the code the stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBindPhoneTest {

    @Test
    public void bindPhoneAfterItsChecks() throws Exception {
        // A second account holds 13700001515, so binding that number must be refused.
        server().addAccount("set15other", "secret15", "13700001515");
        ExampleGameActivity game = loggedInWithoutPrompts("set15", "secret15");
        click(openSettings(game), "id_setting_bind_phone");
        View bind = dialog(game, "BindPhone");
        click(bind, "id_setting_bind_phone_next");
        assertEquals("请输入手机号", lastToast());
        type(bind, "id_setting_bind_phone_et", "1390000151");
        click(bind, "id_setting_bind_phone_next");
        assertEquals("请输入正确的手机号码", lastToast());
        type(bind, "id_setting_bind_phone_et", "13700001515");
        click(bind, "id_setting_bind_phone_next");
        // The taken-number answer comes from the server, so the test waits for it instead of
        // asserting at once.
        waitFor("taken number", () -> "手机号已被绑定".equals(lastToast()));

        type(bind, "id_setting_bind_phone_et", "13900001515");
        click(bind, "id_setting_bind_phone_next");
        View verify = dialog(game, "BindPhoneVerify");
        // The code exists only once the server has handled the send request, so its arrival is
        // awaited.
        waitFor("sms code", () -> server().smsCode("13900001515") != null);
        String code = server().smsCode("13900001515");
        click(verify, "id_setting_bind_phone_verify_confirm");
        assertEquals("请输入验证码!", lastToast());
        // The wrong code is always six digits that differ from the one sent: 111111, or 222222 if
        // 111111 was the code.
        type(verify, "id_setting_bind_phone_verify_et", code.equals("111111") ? "222222" : "111111");
        click(verify, "id_setting_bind_phone_verify_confirm");
        waitFor("wrong code", () -> "验证码错误".equals(lastToast()));

        type(verify, "id_setting_bind_phone_verify_et", code);
        click(verify, "id_setting_bind_phone_verify_confirm");
        dialog(game, "Setting");
        assertEquals("手机绑定成功!", lastToast());
        assertEquals("13900001515", BtWanSharedPreferencesUtl.getInstance().getPhone());
        assertEquals("13900001515", standInLogin("set15", "secret15").getJSONObject("data").getString("mobile"));
    }
}
