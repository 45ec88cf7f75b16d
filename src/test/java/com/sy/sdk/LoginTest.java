/*
 * Tests the example game's sign-in against the server that server() resets before each test. A
 * saved account makes the next start open the Logging countdown and log in by itself, unless the
 * auto-login box was off or the player switches account. Also covered are login by name or phone,
 * the floating ball shown after login, picking one of several accounts on a phone, the login
 * screen's input checks and the back key. restart() imitates a game restart by releasing the SDK
 * and starting a new game while the saved account stays. Results are read from
 * ExampleGameActivity.events, toasts and dialogs looked up by tag.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.idle;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedIn;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.startToLogin;
import static com.sy.sdk.example.GameHost.submitLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static com.sy.sdk.example.GameHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.ui.dialog.LoginDialog;
import com.sy.sdk.ui.widget.SuspensionBall;
import com.sy.sdk.utls.DialogUtl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G2 (sign-in) and P20, from the example game's login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800138000";
    private ExampleGameActivity game;

    @Before
    public void freshServer() {
        server().reset();
    }

    @After
    public void releaseSdk() {
        GameHost.release(game);
    }

    /** The game releases the SDK and starts again (a restart of the game). */
    private void restart() {
        // The SDK is released directly rather than through the activity's lifecycle. game is then
        // replaced, so @After releases the new game.
        SYSdk.getInstance().onDestroy(game);
        game = GameHost.start();
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
    }

    private static boolean ballShowing() {
        // window() can return a ball that is no longer attached, so only an attached ball counts
        // as showing.
        SuspensionBall ball = window(SuspensionBall.class);
        return ball != null && ball.isAttachedToWindow();
    }

    @Test
    public void autoLoginWithTheSavedAccountCountsDownThenLogsIn() {
        game = loggedIn("auto1", "secret1");
        restart();
        View logging = dialog(game, "Logging");
        assertEquals("正在登录账号:auto1", text(logging, "id_logging_account"));
        // The countdown starts at 3.
        assertEquals("切换账号  (3)", text(logging, "id_logging_time"));
        GameHost.pause(1200);
        // After 1.2 s the counter may read 2 or 1 depending on tick timing, so the pattern accepts
        // both.
        assertTrue(text(logging, "id_logging_time").matches("切换账号  \\([12]\\)"));
        // When the countdown ends, the saved account logs in with no input.
        waitFor("auto-login", () -> ExampleGameActivity.events.contains("login:onSuccess:auto1"));
        assertFalse(showing(game, "Logging"));
    }

    @Test
    public void loggingInAgainAfterALogoutWithTheBoxTickedAutoLogsInOnTheNextStart() {
        server().addAccount("ceo_ann", "secret1", null);
        game = startToLogin("Login");
        // ticked, as a new user finds it: the one shared login dialog can bring back the box
        // of an earlier test
        GameHost.<CheckBox>widget(dialog(game, "Login"), "id_login_autoCB").setChecked(true);
        GameHost.logInByName(game, "ceo_ann", "secret1");
        game.logout();
        // The events are cleared so the waitFor below cannot be met by the first login's event.
        ExampleGameActivity.events.clear();
        game.login();
        View login = dialog(game, "Login");
        // The box stayed ticked through the logout.
        assertTrue(GameHost.<CheckBox>widget(login, "id_login_autoCB").isChecked());
        submitLogin(login, "ceo_ann", "secret1"); // the screen opens in the last login's mode: account names
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:ceo_ann"));
        // The last login had the box ticked, so the restart goes through the countdown to an
        // automatic login.
        restart();
        dialog(game, "Logging");
        waitFor("auto-login", () -> ExampleGameActivity.events.contains("login:onSuccess:ceo_ann"));
    }

    @Test
    public void switchAccountDuringTheCountdownOpensTheLoginDialog() {
        game = loggedIn("auto2", "secret2");
        restart();
        click(dialog(game, "Logging"), "id_logging_change");
        dialog(game, "Logging", LoginDialog.class); // the login dialog takes the tag of the dialog it replaces
        // No login event during the 2 s pause shows that the countdown stopped when the player
        // switched account.
        GameHost.pause(2000);
        assertFalse(ExampleGameActivity.events.toString().contains("login:onSuccess"));
    }

    @Test
    public void loginByAccountNameShowsTheFloatingBall() {
        game = loggedIn("name1", "secret1");
        assertTrue(ballShowing());
    }

    @Test
    public void loginByPhoneWithAutoLoginOffAndNoBall() {
        server().addAccount("phone1", "secret1", PHONE);
        // With isdisplay_buoy at 0, no floating ball shows after login.
        server().setInitFlag("isdisplay_buoy", 0);
        game = startToLogin("Login");
        View login = dialog(game, "Login");
        CheckBox auto = widget(login, "id_login_autoCB");
        assertTrue(auto.isChecked());
        // The box starts ticked. The test waits past its throttle before the click so the click is
        // taken and unticks it.
        GameHost.pause(1100); // the box's throttle
        auto.performClick();
        // The phone number goes in the name field, so this is a phone login.
        submitLogin(login, PHONE, "secret1");
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:phone1"));
        assertFalse(ballShowing());

        restart(); // the box was off: the next start asks again
        dialog(game, "Login");
        assertFalse(showing(game, "Logging"));
    }

    @Test
    public void choosingOneOfTheAccountsOfAPhone() {
        // Two accounts share PHONE, so a phone login must open the account picker with two rows.
        server().addAccount("first", "secret1", PHONE);
        server().addAccount("second", "secret1", PHONE);
        game = startToLogin("Login");
        submitLogin(dialog(game, "Login"), PHONE, "secret1");
        View select = dialog(game, "showSelectAccountDialog");
        ListView list = widget(select, "id_select_listview");
        waitFor("rows", () -> list.getChildCount() == 2);
        // The test expects the accounts in the order they were created, with "second" at index 1.
        View row = list.getChildAt(1);
        assertEquals("second", text(row, "id_item_select_account"));
        click(row, "id_item_select_start");
        waitFor("login", () -> ExampleGameActivity.events.contains("login:onSuccess:second"));
        assertFalse(showing(game, "showSelectAccountDialog"));
    }

    @Test
    public void loginScreenChecksItsInput() {
        server().addAccount("name2", "secret2", null);
        game = startToLogin("Login");
        View login = dialog(game, "Login");
        submitLogin(login, "", "secret2");
        // The screen opens in phone mode, so an empty field asks for a phone number. After the
        // switch, the same empty field asks for a user name.
        assertEquals("请输入手机号", lastToast());
        click(login, "id_login_phone_login");
        submitLogin(login, "", "secret2");
        assertEquals("请输入用户名", lastToast());
        submitLogin(login, "name2", "");
        assertEquals("请输入密码", lastToast());
        // A wrong password is refused by the server, so its toast is awaited. The login dialog
        // stays, and the game gets no login event.
        submitLogin(login, "name2", "wrong");
        waitFor("refusal", () -> "账号或密码错误".equals(lastToast()));
        dialog(game, "Login", LoginDialog.class);
        assertFalse(ExampleGameActivity.events.toString().contains("login:"));
    }

    @Test
    public void firstBackKeyOnTheLoginDialogOnlyWarns() {
        game = startToLogin("Login");
        // The first back press only toasts and leaves the login dialog up.
        GameHost.back(game, "Login");
        idle();
        assertEquals("再按一次退出游戏", lastToast());
        assertTrue(showing(game, "Login"));
    }

    @Test
    public void backKeyOnALoginDialogOpenedFromSettingsReturnsToSettings() {
        game = loggedInWithoutPrompts("back1", "secret1");
        DialogUtl.showLoginDialog(game, "AccountSetting"); // a tag that ends in Setting
        dialog(game, "AccountSetting", LoginDialog.class);
        // Back on a login dialog tagged this way closes it and shows the dialog tagged "Setting".
        GameHost.back(game, "AccountSetting");
        idle();
        assertTrue(showing(game, "Setting"));
        assertFalse(showing(game, "AccountSetting"));
    }
}
