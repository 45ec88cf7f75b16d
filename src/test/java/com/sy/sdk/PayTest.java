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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.server.PayQueryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** G5: the game's pay() after login, through the pay screens, the pay page and the order query service. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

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
        ExampleGameActivity game = loggedIn("payer", "pass1234");
        game.pay(params(6));
        View methods = dialog(game, "PaymentMethodDialog");
        TextView alipay = widget(methods, "id_alipay_wechat_pay"); // page 0 is the first in the pager
        assertEquals(ReflectResource.getInstance(game).getString("alipay_pay"), alipay.getText().toString());
        click(methods, "id_alipay_wechat_pay");

        View payPage = dialog(game, "PayWeb");
        String order = server().lastOrderId();
        WebView web = widget(payPage, "id_pay_webView");
        assertEquals(server().baseUrl() + "pay/" + order, shadowOf(web).getLastLoadedUrl());
        assertFalse(showing(game, "PaymentMethodDialog"));

        // PayDialog started the query service; run it as the system would.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PayQueryServer.class.getName(), started.getComponent().getClassName());
        assertEquals(order, started.getStringExtra("orderId"));
        Robolectric.buildService(PayQueryServer.class, started).create().startCommand(0, 1);

        // Unpaid: the first polls (0.1 s, then every 5 s) report nothing.
        pause(5600);
        assertTrue("polls: " + polls(), polls() >= 2);
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.contains("onPaySuccess"));

        server().markPaid(order);
        waitFor("onPaySuccess", () -> ExampleGameActivity.events.contains("onPaySuccess"));
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.toString().contains("onPayFail"));
    }

    private static long polls() {
        return ShadowLog.getLogsForTag("SYSDK").stream().filter(l -> "request".equals(l.msg)).count();
    }
}
