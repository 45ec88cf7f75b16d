/*
 * Drives the example game's GM feature under Robolectric, against the server that server() sets
 * up. initGM is refused before any login and for a role whose user name differs from the logged-in
 * account; for the matching name it puts up the GM ball, and clicking the ball opens the GM dialog
 * with its list of tiers. The account is granted tier "2" only, so the second row can send an item
 * while the first row's send is refused, and the first row instead leads to the pay screens. Each
 * step works on the one game activity and the SDK's open windows, so the order matters: after a
 * dialog closes, the test reopens the GM dialog through the ball. LogoutReleaseTest reuses role().
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.idle;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.logInByName;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.startToLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static com.sy.sdk.example.GameHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.model.RoleInfo;
import com.sy.sdk.ui.widget.GMBall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G6: the game's initGM(roleInfo), the GM ball, the tier list, the item list and send_prop. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * Only the user name varies. The other fields are fixed so another test can compare the
     * server's role report with them: LogoutReleaseTest expects server_id "7", role_id "r-7",
     * role_level "12" and vip_level "3".
     */
    static RoleInfo role(String userName) {
        RoleInfo r = new RoleInfo();
        r.setUserNAME(userName);
        r.setServerID(7);
        r.setServerNAME("S7");
        r.setRoleID("r-7");
        r.setRoleNAME("Hero");
        r.setRoleLevel(12);
        r.setRoleCreateTime("1700000000");
        r.setRoleLevelUpTime("1700003600");
        r.setVipLevel("3");
        return r;
    }

    @Test
    public void propSentOnOwnedTierReachesTheGame() {
        // The account has no phone (null) and owns only tier "2". This is why row 1 later reads as
        // owned and row 0 as not opened.
        server().addAccount("gmplayer", "pass1234", null);
        server().grantTier("gmplayer", "2");
        ExampleGameActivity game = startToLogin("Login");
        // With no login yet, initGM only toasts.
        game.initGM(role("gmplayer"));
        assertEquals("还未登录游戏,请登录游戏", lastToast());

        logInByName(game, "gmplayer", "pass1234");
        // The user is logged in as gmplayer, so a role named "somebody" is refused with the
        // name-mismatch toast.
        game.initGM(role("somebody"));
        assertEquals("用户名不一致,请检查用户名", lastToast());

        game.initGM(role("gmplayer"));
        // The ball may not be there the moment initGM returns, so the test polls for it.
        waitFor("GM ball", () -> window(GMBall.class) != null);
        // A sideways drag moves the ball and opens nothing.
        GMBall ball = window(GMBall.class);
        // DOWN at (10,10), MOVE to (30,10), UP at (30,10) is a 20-pixel horizontal drag. The ball
        // must take it as a move, not a tap, so no GMDialog opens.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 10, 0));
        assertFalse(showing(game, "GMDialog"));
        window(GMBall.class).performClick();
        View gm = dialog(game, "GMDialog");
        ListView tiers = widget(gm, "id_gm_listview");
        // Both counts must reach 3. The adapter can hold its data before its rows are laid out,
        // and getChildAt would return null until they are.
        waitFor("tiers", () -> tiers.getAdapter().getCount() == 3 && tiers.getChildCount() == 3);
        assertEquals("未开通", text(tiers.getChildAt(0), "id_item_status"));
        assertEquals("未使用", text(tiers.getChildAt(1), "id_item_status"));

        // Tier 1 (selected first) is not owned: its send button is off, and a press is refused.
        Button send = widget(gm, "id_gm_button");
        // Tier 1 is selected on opening and is not owned, so the button is not clickable. click()
        // still delivers a press, so the refusal toast can be checked.
        assertFalse(send.isClickable());
        click(gm, "id_gm_button");
        assertEquals("未开通该权限", lastToast());

        // Tier 2 is owned: choose it, an item of it and an amount, and send.
        click(tiers.getChildAt(1), "id_item_group");
        assertTrue(send.isClickable());
        click(gm, "id_gm_props");
        View props = dialog(game, "PropDialog");
        ListView items = widget(props, "id_prop_list");
        waitFor("items", () -> items.getAdapter().getCount() == 3 && items.getChildCount() == 3);
        // Picking position 0 closes the item dialog and puts the item's name on the props button.
        // idle() lets the dismissal run before showing() is checked.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        assertFalse(showing(game, "PropDialog"));
        assertEquals("金币", text(gm, "id_gm_props"));
        type(gm, "id_gm_num", "2");
        click(gm, "id_gm_button");
        // The game's send-prop callback event carries the typed amount 2. A successful send then
        // toasts and closes the GM dialog.
        waitFor("prop sent", () -> ExampleGameActivity.events.contains("onSendPropCallback:2:201"));
        assertEquals("道具发放成功", lastToast());
        assertFalse(showing(game, "GMDialog"));

        // Buying tier 1 goes through the pay screens (pay mode 2); the order stays unpaid.
        window(GMBall.class).performClick();
        View gm2 = dialog(game, "GMDialog");
        ListView tiers2 = widget(gm2, "id_gm_listview");
        waitFor("tiers", () -> tiers2.getChildCount() == 3);
        // Tapping the unowned tier 1 row replaces the GM dialog with the payment-method dialog.
        click(tiers2.getChildAt(0), "id_item_linear");
        View methods = dialog(game, "PaymentMethodDialog");
        assertFalse(showing(game, "GMDialog"));
        // The pay web screen opens but is never paid, so tier 1 still reads as not opened when the
        // GM dialog is reopened.
        click(methods, "id_alipay_wechat_pay");
        dialog(game, "PayWeb");
        window(GMBall.class).performClick();
        View gm3 = dialog(game, "GMDialog");
        ListView tiers3 = widget(gm3, "id_gm_listview");
        waitFor("tiers", () -> tiers3.getChildCount() == 3);
        assertEquals("未开通", text(tiers3.getChildAt(0), "id_item_status"));

        // Tier 1's row, reused for the owned tier 2, no longer buys tier 1.
        click(tiers3.getAdapter().getView(1, tiers3.getChildAt(0), tiers3), "id_item_linear");
        assertTrue(showing(game, "GMDialog"));
    }
}
