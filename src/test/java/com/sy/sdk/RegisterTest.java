/*
 * Walks the SDK's account screens from the example game's login dialog, together with each
 * screen's input checks: registration by name and by phone, the one-key trial account with its
 * screenshot, password reset by SMS, and notes on the accounts tied to one phone. Every test
 * starts from a reset server and clicks widgets by resource id through tap. Server replies arrive
 * later, so tests wait on toasts or game events rather than asserting at once. Results are
 * confirmed with standInLogin, where status 1 follows a working name and password and 0 a refused
 * one. The last tests press back while a registration reply is pending, and check that dialogs are
 * built on the activity that asks for them.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.launch;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.standIn;
import static com.sy.sdk.example.GameHost.standInLogin;
import static com.sy.sdk.example.GameHost.startToLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.stub.StandInServer;
import com.sy.sdk.ui.dialog.AccountRegisterDialog;
import com.sy.sdk.ui.dialog.LoginDialog;
import com.sy.sdk.ui.dialog.OnePlayResultDialog;
import com.sy.sdk.ui.dialog.SubmitPwdDialog;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registration, trial account, forgotten password and account notes (P1-P5), from the game's login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set through startToLogin, either directly or inside the helpers, so the After hook can
     * release it.
     */
    private ExampleGameActivity game;

    @Before
    public void freshServer() {
        // The server is cleared before each test because the taken-name, phone-lookup and
        // account-list checks depend on exactly which accounts exist.
        server().reset();
    }

    @After
    public void closeGame() {
        GameHost.release(game);
    }

    @Test
    public void p1RegisterByAccountName() throws Exception {
        View register = accountRegister();
        type(register, "id_account_register_accountET", "player01");
        type(register, "id_account_register_pwdET", "secret01");
        tap(register, "id_register_register");
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:player01"));
        // The new name and password must now log in on the server.
        assertEquals(1, standInLogin("player01", "secret01").getInt("status"));
    }

    @Test
    public void p2RegisterByPhoneAndSmsCode() throws Exception {
        tap(filledPhoneRegister("13800138000", "secret02"), "id_register_register");
        // Phone registration names the account "m" plus the number, here m13800138000.
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:m13800138000"));
        assertEquals(1, standInLogin("m13800138000", "secret02").getInt("status"));
    }

    @Test
    public void p3OneKeyTrialAccountWithScreenshot() throws Exception {
        game = startToLogin("Login");
        tap(GameHost.dialog(game, "Login"), "id_login_one_key_play");
        View result = GameHost.dialog(game, "Login", OnePlayResultDialog.class);
        TextView account = widget(result, "id_one_play_account");
        // The trial account comes from a server reply, so the test waits until the text ends in
        // "sy" and eight digits. The same pattern is then used to pull the name out for the final
        // login check.
        waitFor("trial account", () -> account.getText().toString().matches(".*sy\\d{8}"));
        Matcher name = Pattern.compile("sy\\d{8}").matcher(account.getText());
        assertTrue(name.find());

        // The screenshot button writes a file under the SDK file directory's Screenshot folder,
        // and its toast is awaited before that folder is listed.
        tap(result, "id_one_play_cut");
        File shots = new File(FileUtl.getFileDirectory(game), "Screenshot");
        waitFor("screenshot", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("截图已保存至"));
        File[] pngs = shots.listFiles((dir, file) -> file.endsWith(".png"));
        // Exactly one .png file must have been written.
        assertEquals(1, pngs.length);
        byte[] png = Files.readAllBytes(pngs[0].toPath());
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1")); // a PNG file header

        // Running with the trial account must log the game in under the name the regex found.
        tap(result, "id_one_play_run");
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:" + name.group()));
    }

    @Test
    public void p4ForgottenPasswordBySms() throws Exception {
        // The stored phone must match the number typed below. Otherwise the reset stops at the
        // toast that forgottenPasswordChecks gets for a number no account has.
        server().addAccount("forget01", "oldpass1", "13900139000");
        game = startToLogin("Login");
        tap(GameHost.dialog(game, "Login"), "id_login_forgetPasswordBt");
        View find = GameHost.dialog(game, "ForgetPwd");
        type(find, "id_find_pwd_phone", "13900139000");
        tap(find, "id_find_pwd_next");
        View next = GameHost.dialog(game, "ForgetPwdNext");
        toast("验证码发送成功,请注意查收");
        // The code is read back from the server for this number, so the test never needs to know
        // its value.
        type(next, "id_find_pwd_next_code", server().smsCode("13900139000"));
        tap(next, "id_find_pwd_next_find_now");

        // The new-password screen has no tag lookup here, so it is found among the shown dialogs
        // by class.
        waitFor("new password screen", () -> submitPwdDialog() != null);
        View submit = submitPwdDialog().getWindow().getDecorView();
        // the new password's own checks, on the way
        type(submit, "id_submit_pwd_pwd_once", "12345");
        tap(submit, "id_submit_pwd");
        // Five characters fail the 6-16 length rule before the two entries are ever compared.
        assertEquals("请设置6~16位的密码", lastToast());
        type(submit, "id_submit_pwd_pwd_once", "newpass1");
        type(submit, "id_submit_pwd_pwd_again", "newpass2");
        tap(submit, "id_submit_pwd");
        assertEquals("两次输入的密码不一样,请重新输入", lastToast());
        type(submit, "id_submit_pwd_pwd_again", "newpass1");
        tap(submit, "id_submit_pwd");
        toast("密码重置成功!");

        View login = GameHost.dialog(game, "Login", LoginDialog.class); // back on the login screen, in account mode
        type(login, "id_login_accountET", "forget01");
        type(login, "id_login_passwordET", "newpass1");
        tap(login, "id_login_loginBt");
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:forget01"));
        // After the reset, the old password must be refused (status 0).
        assertEquals(0, standInLogin("forget01", "oldpass1").getInt("status"));
    }

    @Test
    public void p5NoteOnAnAccountOfThePhone() throws Exception {
        server().addAccount("note01", "secret05", "13700137000");
        // Two accounts share one number and password, so a phone login must offer a choice between
        // them.
        server().addAccount("note02", "secret05", "13700137000");
        game = startToLogin("Login");
        View login = GameHost.dialog(game, "Login"); // phone mode
        type(login, "id_login_accountET", "13700137000");
        type(login, "id_login_passwordET", "secret05");
        tap(login, "id_login_loginBt");
        View list = GameHost.dialog(game, "showSelectAccountDialog");
        // Row 0 is note01, as the server's own list checked at the end confirms.
        tap(row(list, 0), "id_item_select_note");

        View note = GameHost.dialog(game, "showEditNoteDialog");
        type(note, "id_edit_note_edit", "1234567");
        tap(note, "id_edit_note_confirm");
        // A seven-character note is refused here, while the two-character note typed next is
        // accepted.
        assertEquals("请输入不多于6个字的备注", lastToast());
        type(note, "id_edit_note_edit", "大号");
        tap(note, "id_edit_note_confirm");
        toast("备注已修改");

        View back = GameHost.dialog(game, "showSelectAccountDialog");
        // After the list reloads, it shows the note wrapped in parentheses, so the row is polled
        // until the text matches.
        waitFor("note in the list", () -> "(大号)".equals(text(row(back, 0), "id_item_select_note")));
        // A direct MOBILE_LOGINV2 request returns the accounts for the number. The first account
        // must carry the new note as nick_name, and the second must still have an empty one.
        JSONArray accounts = standIn("MOBILE_LOGINV2", "channel", StandInServer.CHANNEL, "mobile", "13700137000",
                "password", "secret05", "machine_code", "test").getJSONObject("data").getJSONArray("list");
        assertEquals("note01", accounts.getJSONObject(0).getString("sdk_username"));
        assertEquals("大号", accounts.getJSONObject(0).getString("nick_name"));
        assertEquals("", accounts.getJSONObject(1).getString("nick_name"));
    }

    @Test
    public void backWhileRegisteringByAccountName() throws Exception {
        View register = accountRegister();
        type(register, "id_account_register_accountET", "player06");
        type(register, "id_account_register_pwdET", "secret06");
        registerThenBack(register, "Login", "player06", "secret06");
    }

    @Test
    public void backWhileRegisteringByPhone() throws Exception {
        // Here back is pressed under the PhoneRegister tag, yet the flow must still end on the
        // login dialog.
        registerThenBack(filledPhoneRegister("13800138007", "secret07"), "PhoneRegister", "m13800138007", "secret07");
    }

    @Test
    public void accountRegisterChecks() throws Exception {
        server().addAccount("taken01", "secret01", null);
        View register = accountRegister();
        // With nothing typed, the name is the first field checked.
        tap(register, "id_register_register");
        assertEquals("请输入用户名", lastToast());
        // Each of these names must give the same format toast. The assert message names whichever
        // one did not.
        for (String bad : new String[]{"abc", "12345678", "SYplayer1"}) {
            type(register, "id_account_register_accountET", bad);
            tap(register, "id_register_register");
            assertEquals(bad, "用户名不规范", lastToast());
        }
        // A taken name passes every local check, so only the server can refuse it, and it does so
        // once a valid password is in.
        type(register, "id_account_register_accountET", "taken01");
        tap(register, "id_register_register");
        assertEquals("请输入密码", lastToast());
        type(register, "id_account_register_pwdET", "12345");
        tap(register, "id_register_register");
        assertEquals("请设置6~16位的密码", lastToast());
        type(register, "id_account_register_pwdET", "secret02");
        tap(register, "id_register_register");
        toast("用户名已存在");
        // No login event of any kind may follow a refused registration.
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.toString().contains("login:"));
    }

    @Test
    public void phoneRegisterChecks() throws Exception {
        View phone = phoneRegister();
        tap(phone, "id_register_register");
        assertEquals("请输入手机号", lastToast());
        type(phone, "id_phone_register_phoneET", "12345");
        tap(phone, "id_phone_register_getcode"); // a bad number: no code is asked for (checked below)
        type(phone, "id_phone_register_phoneET", "13800138001");
        tap(phone, "id_register_register");
        assertEquals("请输入验证码", lastToast());
        type(phone, "id_phone_register_codeEt", "000000");
        tap(phone, "id_register_register");
        assertEquals("请输入密码", lastToast());
        type(phone, "id_phone_register_pwdET", "12345");
        tap(phone, "id_register_register");
        assertEquals("请设置6~16位的密码", lastToast());

        tap(phone, "id_phone_register_getcode");
        toast("验证码发送成功,请注意查收");
        // The code request now uses the valid number. The server holding no code for 12345 shows
        // that the earlier tap sent nothing.
        assertNull(server().smsCode("12345"));
        type(phone, "id_phone_register_pwdET", "secret03"); // the code typed above, "000000", is wrong (the stand-in sends 100000-999999)
        tap(phone, "id_register_register");
        toast("验证码错误");
        // A wrong code keeps the phone screen up and creates no account (status 0 below).
        assertTrue(GameHost.showing(game, "PhoneRegister"));
        assertEquals(0, standInLogin("m13800138001", "secret03").getInt("status"));
    }

    @Test
    public void forgottenPasswordChecks() throws Exception {
        server().addAccount("forget02", "oldpass1", "13900139001");
        game = startToLogin("Login");
        tap(GameHost.dialog(game, "Login"), "id_login_forgetPasswordBt");
        View find = GameHost.dialog(game, "ForgetPwd");
        tap(find, "id_find_pwd_next");
        // The empty, seven-digit and unknown numbers each stop on the first screen. Only the
        // unknown number needs a server reply, which is why toast() waits for it.
        assertEquals("请输入手机号码", lastToast());
        type(find, "id_find_pwd_phone", "1390013");
        tap(find, "id_find_pwd_next");
        assertEquals("请输入正确的手机号码", lastToast());
        type(find, "id_find_pwd_phone", "13600136000");
        tap(find, "id_find_pwd_next");
        toast("手机号不存在");

        type(find, "id_find_pwd_phone", "13900139001");
        tap(find, "id_find_pwd_next");
        View next = GameHost.dialog(game, "ForgetPwdNext");
        toast("验证码发送成功,请注意查收");
        tap(next, "id_find_pwd_next_find_now");
        assertEquals("请输入验证码", lastToast());
        type(next, "id_find_pwd_next_code", "000000"); // the stand-in's codes are 100000-999999
        tap(next, "id_find_pwd_next_find_now");
        toast("验证码错误");
        assertTrue(GameHost.showing(game, "ForgetPwdNext"));
        // The wrong code must not lead on to the new-password screen.
        assertNull(submitPwdDialog());
    }

    @Test
    public void passwordAndLoadingDialogsShowOnTheActivityThatAsks() {
        ActivityController<ExampleGameActivity> first = launch();
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        // A first activity shows and closes both dialogs, the loading one by cancel so that
        // hideLoading is never called, and is then destroyed.
        DialogUtl.showSubmitPwdDialog(first.get(), "token", "1");
        submitPwdDialog().dismiss();
        DialogUtl.showLoading(first.get());
        ShadowDialog.getLatestDialog().cancel(); // closed without hideLoading
        first.pause().stop().destroy();

        // A second game must get dialogs built on itself, not on the destroyed first activity.
        game = startToLogin("Login");
        DialogUtl.showSubmitPwdDialog(game, "token", "1");
        // A dialog's context wraps the activity, so the base context is what gets compared.
        assertSame(game, ((ContextWrapper) submitPwdDialog().getContext()).getBaseContext());
        DialogUtl.showLoading(game);
        assertSame(game, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    // ------------------------------------------------------------------ helpers

    /** From the login screen to the account-name registration screen (shown under the login's tag). */
    private View accountRegister() {
        game = startToLogin("Login");
        tap(GameHost.dialog(game, "Login"), "id_login_registerBt");
        return GameHost.dialog(game, "Login", AccountRegisterDialog.class);
    }

    /** From the account-name registration screen to the phone one, with its toggle. */
    private View phoneRegister() {
        tap(accountRegister(), "id_register_phone_register");
        return GameHost.dialog(game, "PhoneRegister");
    }

    /** The phone registration screen with the number, the code the stand-in sent and the password typed in. */
    private View filledPhoneRegister(String number, String password) throws Exception {
        View phone = phoneRegister();
        type(phone, "id_phone_register_phoneET", number);
        tap(phone, "id_phone_register_getcode");
        toast("验证码发送成功,请注意查收");
        type(phone, "id_phone_register_codeEt", server().smsCode(number));
        type(phone, "id_phone_register_pwdET", password);
        return phone;
    }

    /** Clicks a widget once the 100 ms click throttles of these screens have passed; forgets older toasts. */
    private static void tap(View root, String id) {
        // 150 ms clears the 100 ms click throttle. Resetting the toasts makes lastToast report
        // only what this click shows.
        GameHost.pause(150);
        ShadowToast.reset();
        widget(root, id).performClick();
        // Idling lets the work posted by the click run before the caller asserts.
        GameHost.idle();
    }

    /** Submits a registration screen and presses back before the replies come; they reach the closed screen. */
    private void registerThenBack(View screen, String tag, String account, String password) {
        GameHost.pause(150);
        // The click is not followed by tap's idle, so back is pressed before the registration
        // reply is handled.
        widget(screen, "id_register_register").performClick();
        GameHost.back(game, tag);
        // The account is still created on the server, so logging in is retried until it gives
        // status 1.
        waitFor("registered", () -> standInLogin(account, password).getInt("status") == 1);
        // A second of clock lets the late reply reach the closed screen. After that, the login
        // dialog must be the one showing.
        GameHost.pause(1000);
        GameHost.dialog(game, "Login", LoginDialog.class);
    }

    private static void toast(String text) {
        // Polls because toasts from server replies appear some time after the click.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog submitPwdDialog() {
        // Returns the first SubmitPwdDialog among all dialogs shown so far that is still showing,
        // or null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SubmitPwdDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static View row(View selectAccount, int position) {
        ListView list = widget(selectAccount, "id_select_listview");
        // Rows are filled only after the list loads, so the helper waits until the wanted position
        // exists.
        waitFor("account rows", () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }
}
