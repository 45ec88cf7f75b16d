package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.idle;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.logInByName;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.start;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.model.BTSDKConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** G5 error paths: pay() called too early, and the phone-card page's input checks. (Own class: the SDK keeps its state in statics.) */
@RunWith(RobolectricTestRunner.class)
public class PayChecksTest {

    @Test
    public void payBeforeInitIsIgnoredAndCardPageChecksItsFields() {
        server().addAccount("carder", "pass1234", null);
        ExampleGameActivity game = start();

        // Before init succeeds the player is not logged in either: SYSdk.pay checks login first and
        // returns without any callback, so its "wait for init" onPayFail is not reached.
        assertFalse(BTSDKConstants.isInit());
        // The amount is 30. On the card page the first face value, 10, is below it, and the one at
        // position 3 is 50.
        game.pay(PayTest.params(30));
        idle();
        // Looks for any "onPay" text in the event list, so neither the success nor the fail
        // callback may have fired. The list is printed on failure.
        assertFalse(ExampleGameActivity.events.toString(), ExampleGameActivity.events.toString().contains("onPay"));
        assertFalse(showing(game, "PaymentMethodDialog"));

        // Init is awaited only after the early pay, so that call runs while isInit is still false.
        waitFor("init", () -> ExampleGameActivity.events.contains("initSucceed"));
        logInByName(game, "carder", "pass1234");

        game.pay(PayTest.params(30));
        View methods = dialog(game, "PaymentMethodDialog");
        click(methods, "id_payment_method_phone");
        click(methods, "id_rechargeable_card_recharge_now");
        assertEquals("请输入充值卡账号", lastToast());
        type(methods, "id_rechargeable_card_cardNum", "1234567890");
        click(methods, "id_rechargeable_card_recharge_now");
        assertEquals("请输入充值卡密码", lastToast());
        type(methods, "id_rechargeable_card_cardPwd", "9876");
        click(methods, "id_rechargeable_card_recharge_now"); // the first face value, 10
        assertEquals("充值卡面额不能小于充值金额", lastToast());
        // No order is created until all three field checks pass.
        assertNull(server().lastOrderId());

        // A face value of 50 covers 30: the order is made and the pay page opens.
        GridView faces = widget(methods, "id_rechargeable_card_gridView");
        // Selects position 3 through its child view, so the grid must already have laid out at
        // least four faces.
        faces.performItemClick(faces.getChildAt(3), 3, 3);
        click(methods, "id_rechargeable_card_recharge_now");
        dialog(game, "PayWeb");
        assertNotNull(server().lastOrderId());
    }
}
