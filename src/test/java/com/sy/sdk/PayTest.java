/*
 * Drives the SDK's pay flow from a logged-in example game under Robolectric. A pay call opens the
 * payment-method dialog, and picking the first method creates an order on the test server and
 * opens the pay web page. The query-service intent that this step starts is then run by hand, as
 * the system would run it. Each test advances the main looper's clock to check the polling:
 * success reaches the game only once the order is marked paid, the service stops itself after its
 * timeout, and a second order restarts the wait. Each test keeps its activity in game so the After
 * hook can hand it to GameHost.release.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.loggedIn;
import static com.sy.sdk.example.GameHost.pause;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.server.PayQueryServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** G5: the game's pay() after login, through the pay screens, the pay page and the order query service. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Set by each test after login. It stays null if a test fails before that point.
     */
    private ExampleGameActivity game;

    @After
    public void releaseSdk() {
        GameHost.release(game);
    }

    /**
     * Shared with PayChecksTest, so it is package-private and static. Only the amount varies,
     * which lets a test pick a value a card face does or does not cover, e.g. 30 against the faces
     * 10 and 50.
     */
    static PayParams params(float amount) {
        PayParams p = new PayParams();
        p.setServerID(1);
        p.setServerNAME("S1");
        p.setRoleID("r-1");
        p.setRoleNAME("Hero");
        p.setProductID("gem60");
        p.setProductNAME("60 gems");
        p.setExtension("ext");
        p.setAmount(amount);
        return p;
    }

    @Test
    public void orderReachesOnPaySuccessOnlyOncePaid() {
        game = loggedIn("payer", "pass1234");
        game.pay(params(6));
        View methods = dialog(game, "PaymentMethodDialog");
        TextView alipay = widget(methods, "id_alipay_wechat_pay"); // page 0 is the first in the pager
        // The label is compared with the string resource looked up by name, so the check holds for
        // whatever text the resources carry.
        assertEquals(ReflectResource.getInstance(game).getString("alipay_pay"), alipay.getText().toString());
        click(methods, "id_alipay_wechat_pay");

        View payPage = dialog(game, "PayWeb");
        String order = server().lastOrderId();
        WebView web = widget(payPage, "id_pay_webView");
        // The page must load baseUrl + "pay/" + the id of the order just created. A different path
        // or order id fails here.
        assertEquals(server().baseUrl() + "pay/" + order, shadowOf(web).getLastLoadedUrl());
        // Choosing a method must close the method dialog, leaving only the pay page up.
        assertFalse(showing(game, "PaymentMethodDialog"));

        // PayDialog started the query service; run it as the system would.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PayQueryServer.class.getName(), started.getComponent().getClassName());
        // The order id travels as the "orderId" extra. startCommand(0, 1) passes flags 0 and start
        // id 1 to the service.
        assertEquals(order, started.getStringExtra("orderId"));
        Robolectric.buildService(PayQueryServer.class, started).create().startCommand(0, 1);

        // Unpaid: the first polls (0.1 s, then every 5 s) report nothing.
        pause(5600);
        // 5.6 s of clock covers the poll at 0.1 s and the one at 5.1 s, so at least two "request"
        // log lines must appear while the order is still unpaid.
        assertTrue("polls: " + polls(), polls() >= 2);
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.contains("onPaySuccess"));

        // Once the order is marked paid, a later poll must find it, giving onPaySuccess and no
        // onPayFail.
        server().markPaid(order);
        waitFor("onPaySuccess", () -> ExampleGameActivity.events.contains("onPaySuccess"));
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.toString().contains("onPayFail"));
    }

    @Test
    public void queryServiceStopsAtTheTimeoutWithoutAPayCallback() {
        game = loggedIn("payer2", "pass1234");
        // With a null callback, the service must still reach its timeout and stop without an
        // exception ending the test.
        SYSdk.getInstance().pay(game, params(6), null); // a game that passes no pay callback
        click(dialog(game, "PaymentMethodDialog"), "id_alipay_wechat_pay");
        dialog(game, "PayWeb");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PayQueryServer> service = Robolectric.buildService(PayQueryServer.class, started).create().startCommand(0, 1);
        // Ten minutes of clock take the service past the polling time of its only order, so it
        // must have stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy(); // as the system ends a stopped service
    }

    @Test
    public void aSecondOrderPollsForItsOwnTenMinutes() {
        game = loggedIn("payer3", "pass1234");
        game.pay(params(6));
        click(dialog(game, "PaymentMethodDialog"), "id_alipay_wechat_pay");
        dialog(game, "PayWeb");
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<PayQueryServer> service = Robolectric.buildService(PayQueryServer.class, first).create().startCommand(0, 1);
        // Six minutes in, the first order is still inside its polling time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // PayDialog starts the service again for the next order while the first one still polls.
        service.withIntent(new Intent(first).putExtra("orderId", "next")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6)); // past the first order's timeout
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.toString().contains("onPayFail"));
        // At twelve minutes the first order's time is over, but the second, begun at minute six,
        // still has time left. So the service must neither stop itself nor report a failure.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Counts the "request" messages logged under the SYSDK tag. The test reads each such message
     * as one poll.
     */
    private static long polls() {
        return ShadowLog.getLogsForTag("SYSDK").stream().filter(l -> "request".equals(l.msg)).count();
    }
}
