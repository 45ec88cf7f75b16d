/*
 * Robolectric tests that log a player in through the example game, open the account centre from
 * the floating ball and check its pages: id and coins, gift claim and copy, speed steps, account
 * switching and logout. GameHost helpers click widgets, idle the main looper and query the test
 * server. openCentre is the shared entry point and waits until the account page shows the id.
 * frame advances the main looper by 50 ms, so pagers and lists lay out their children before rows
 * are read. After each test, leave logs the game out and destroys it, so no SDK static state
 * carries over.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.accountCentre;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.idle;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.standIn;
import static com.sy.sdk.example.GameHost.submitLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static com.sy.sdk.example.GameHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.stub.StandInServer;
import com.sy.sdk.ui.dialog.AccountCentreDialog;
import com.sy.sdk.ui.dialog.LoginDialog;
import com.sy.sdk.ui.widget.SuspensionBall;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;

/** The account centre, opened by a tap on the floating ball after a login (P9, P10, P11, G3, G4). */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    private static final String PWD = "secret12";
    /**
     * Set by openCentre or by the drag test; leave skips teardown while it is still null.
     */
    private ExampleGameActivity game;

    @After
    public void leave() {
        // The game logs out (closing the SDK's dialogs and balls) and is destroyed; its onDestroy clears
        // the SDK's static state for the next test.
        if (game != null) {
            game.logout();
            // Runs the activity's onDestroy directly; idle then runs whatever that destroy posted
            // to the main looper.
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game);
            idle();
        }
    }

    @Test
    public void accountPageShowsIdAndCoinsAndTheBallComesBackOnClose() {
        View centre = openCentre("centre1");
        assertNull("the ball hides while the centre shows", window(SuspensionBall.class));
        // The coin count comes in a separate reply after the page shows, so the test polls for the
        // text instead of reading it at once.
        waitFor("coin reply", () -> "平台币:0 个".equals(text(centre, "id_fragment_account_platformCoin")));
        assertEquals("ID:centre1", text(centre, "id_fragment_account_Id"));

        centreDialog().getDialog().onBackPressed(); // the back key cancels the centre
        idle();
        assertFalse(showing(game, "UserCenter"));
        SuspensionBall ball = window(SuspensionBall.class);
        assertNotNull("the ball is shown again", ball);
        // at the saved position (set when the player drags the ball; (0, 0) until then)
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertEquals(BTSDKConstants.getBallX(), at.x);
        assertEquals(BTSDKConstants.getBallY(), at.y);
        // the window is the ball's size (60 dp)
        assertEquals(ball.width, at.width);
        assertEquals(ball.height, at.height);
    }

    @Test
    public void giftCodeIsClaimedAndCopied() throws Exception {
        View centre = openCentre("gifts1");
        click(centre, "id_index_gift");
        ListView list = widget(centre, "id_fragment_gift_recycle");
        // frame() comes first in the condition, so each poll lays the list out before its two rows
        // are counted.
        waitFor("gift rows", () -> frame() && list.getChildCount() == 2);
        assertEquals("新手礼包", text(list.getChildAt(0), "id_item_gift_name"));

        click(list.getChildAt(0), "id_item_gift_button");
        // The toast shows the code the SDK received; storedCode then confirms it matches what the
        // test server holds for this player.
        waitFor("code", () -> "礼包码为: GIFT1-0001".equals(lastToast()));
        assertEquals("GIFT1-0001", storedCode());
        // After a claim the row's button becomes a copy button, and pressing it puts the code on
        // the clipboard.
        waitFor("copy button", () -> frame() && "复制".equals(text(list.getChildAt(0), "id_item_gift_button")));
        click(list.getChildAt(0), "id_item_gift_button");
        assertEquals("已复制到剪切板,请尽快使用", lastToast());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT1-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void speedStepsUpToTheCapFromTheServer() {
        View centre = openCentre("speed1");
        click(centre, "id_index_speed");
        assertEquals("x1", text(centre, "id_speed_speed")); // the default speed 1, under the stand-in's cap 2
        click(centre, "id_speed_add");
        assertEquals("x2", text(centre, "id_speed_speed"));
        assertEquals(2, BtWanSharedPreferencesUtl.getInstance().getSpeed());
        click(centre, "id_speed_add");
        // A third add would pass the server's cap of 2, so the speed stays at 2 and a toast names
        // the top-up needed.
        assertEquals("充值满100元，即可开启超级加速", lastToast());
        assertEquals(2, BtWanSharedPreferencesUtl.getInstance().getSpeed());
        click(centre, "id_speed_sub");
        // Two steps down from 2 reach the lowest setting, shown as x0.5 but stored as 0.
        click(centre, "id_speed_sub");
        assertEquals("x0.5", text(centre, "id_speed_speed"));
        assertEquals(0, BtWanSharedPreferencesUtl.getInstance().getSpeed());
    }

    @Test
    public void switchAccountFromSettingsReachesTheSwitchCallback() {
        // The second account exists only on the test server, so the switch has an account to log
        // in to.
        server().addAccount("switch2", PWD, null);
        View centre = openCentre("switch1");
        click(centre, "id_fragment_account_setting");
        View setting = dialog(game, "Setting");
        click(setting, "id_setting_switch_account");
        View login = dialog(game, "Setting", LoginDialog.class);
        submitLogin(login, "switch2", PWD); // the screen keeps the account-name mode of the last login
        waitFor("switch", () -> ExampleGameActivity.events.contains("onSwitchCallback:switch2"));
        // A switch is reported only through onSwitchCallback, not through the ordinary login
        // success event.
        assertFalse(ExampleGameActivity.events.contains("login:onSuccess:switch2"));
    }

    @Test
    public void draggingTheBallSidewaysOpensNoCentre() {
        game = loggedInWithoutPrompts("drag1", PWD);
        waitFor("floating ball", () -> window(SuspensionBall.class) != null);
        SuspensionBall ball = window(SuspensionBall.class);
        // A 20 px sideways move between down and up counts as a drag, so the up must not be taken
        // as a tap that opens the centre.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 10, 0));
        idle();
        assertFalse(showing(game, "UserCenter"));
    }

    @Test
    public void exitTabLogsOut() {
        View centre = openCentre("exit1");
        click(centre, "id_index_exit");
        // The exit tab acts without idling: the logout event, the login flag, the centre and the
        // ball are already gone when these asserts run.
        assertTrue(ExampleGameActivity.events.contains("onLogout"));
        assertFalse(BTSDKConstants.isLogin());
        assertFalse(showing(game, "UserCenter"));
        assertNull("no ball after logout", window(SuspensionBall.class));
    }

    /** Logs in (no bind/real-name prompt) and taps the floating ball; returns the centre's view. */
    private View openCentre(String user) {
        game = loggedInWithoutPrompts(user, PWD);
        View centre = accountCentre(game);
        // The pages are added only when the pager lays out, so each poll draws a frame before it
        // looks for the id field.
        waitFor("pages", () -> {
            TextView id = frame() ? ReflectResource.getInstance(game).getWidgetView(centre, "id_fragment_account_Id") : null;
            return id != null && id.getText().length() > 0;
        });
        return centre;
    }

    /** Lets the display draw a frame (the pager adds its pages, and a list its rows, when laid out). */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private AccountCentreDialog centreDialog() {
        // The centre is a fragment found by its tag, the same tag that the showing checks use.
        return (AccountCentreDialog) game.getFragmentManager().findFragmentByTag("UserCenter");
    }

    /** The code the stand-in holds for this player's first gift (its gift list, as the SDK asks for it). */
    private static String storedCode() throws Exception {
        // Asks the test server for page 1 of the gift list with the channel and user id the SDK
        // sends, and takes the card field of the first row.
        return standIn("package_list", "channel", StandInServer.CHANNEL,
                "uid", BtWanSharedPreferencesUtl.getInstance().getUserId(), "page", "1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("card");
    }
}
