/*
 * Walks the change-password dialog in settings through its checks in order. Each confirm call
 * fills all three fields and waits for the expected toast. The local checks come first: empty
 * fields, the 6-16 length rule (hit with 5 and 17 characters), a mismatch, and a new password
 * equal to the old one. A wrong old password is caught only by the server, after which the account
 * must still log in with its old password. The last call changes the password, and from then on
 * only the new one logs in.
 */
package com.sy.sdk;

import static com.sy.sdk.SettingsTest.openSettings;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.standInLogin;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sy.sdk.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P17 from settings: the change-password rules, a wrong old password, then the change on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordTest {

    @Test
    public void changePasswordAfterItsChecks() throws Exception {
        ExampleGameActivity game = loggedInWithoutPrompts("set17", "oldpass17");
        click(openSettings(game), "id_setting_change_pwd");
        View change = dialog(game, "ChangePwd");
        confirm(change, "", "", "", "请输入原密码");
        confirm(change, "oldpass17", "", "", "请输入新密码");
        confirm(change, "oldpass17", "12345", "", "请设置6~16位的密码");
        confirm(change, "oldpass17", "12345678901234567", "", "请设置6~16位的密码");
        confirm(change, "oldpass17", "newpass17", "", "请再次输入新密码");
        confirm(change, "oldpass17", "newpass17", "newpass18", "两次输入的密码不一样,请重新输入");
        confirm(change, "oldpass17", "oldpass17", "oldpass17", "更改后的密码不能和原密码相同!");
        confirm(change, "wrongpass", "newpass17", "newpass17", "原密码错误");
        assertEquals(1, standInLogin("set17", "oldpass17").getInt("status"));

        confirm(change, "oldpass17", "newpass17", "newpass17", "密码修改成功!");
        dialog(game, "Setting");
        assertEquals(1, standInLogin("set17", "newpass17").getInt("status"));
        assertEquals(0, standInLogin("set17", "oldpass17").getInt("status"));
    }

    /**
     * All three fields are set on every call, so no text from an earlier call carries over.
     */
    private static void confirm(View change, String old, String pwd, String again, String toast) {
        type(change, "id_change_pwd_old_pwd", old);
        type(change, "id_change_pwd_new_pwd", pwd);
        type(change, "id_change_pwd_new_pwd_again", again);
        click(change, "id_change_pwd_confirm");
        waitFor(toast, () -> toast.equals(lastToast()));
    }
}
