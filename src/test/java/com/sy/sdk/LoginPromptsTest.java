/*
 * Tests the prompts that follow a login, through GameHost.loggedIn and the server that server()
 * resets before each test. After login, a system notice shows first when one is set, then the
 * bind-phone prompt, then the real-name prompt. Turning the bind_mobile_enabled flag off makes the
 * real-name prompt come first. Toasts checked at once come from the dialog's own input checks,
 * while server answers are awaited with waitFor. What the server stored is read back through
 * standInLogin's JSON. Each test releases the SDK afterwards.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedIn;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.showing;
import static com.sy.sdk.example.GameHost.standInLogin;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prompts after login (P8, P15 and P18 from the prompt), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginPromptsTest {

    /**
     * Eleven digits, accepted by the bind dialog's check, while "12345" is refused. ID_CARD ends
     * in X and is accepted; the same number ending in 1 is refused in promptsCheckTheirInput.
     */
    private static final String PHONE = "13900139000";
    private static final String ID_CARD = "11010519491231002X";
    private ExampleGameActivity game;

    @Before
    public void freshServer() {
        server().reset();
    }

    @After
    public void releaseSdk() {
        // Releasing after every test keeps the SDK's state from one login out of the next test's
        // login.
        GameHost.release(game);
    }

    @Test
    public void systemNoticeShowsAfterLoginThenThePhonePrompt() {
        // The notice is set on the server before login, so it shows before the bind-phone prompt.
        server().setSystemNotice("停服公告", "今晚停服维护。");
        game = loggedIn("notice1", "secret1");
        View notice = dialog(game, "SystemMessageDialog");
        assertEquals("停服公告", text(notice, "id_announcement_details_title"));
        assertEquals("今晚停服维护。", text(notice, "id_announcement_details_content"));
        // The time line is hidden here.
        assertEquals(View.GONE, widget(notice, "id_announcement_details_time").getVisibility());
        assertFalse(showing(game, "BindMobile"));
        click(notice, "id_announcement_details_close");
        // Closing the notice is what brings up the bind-phone prompt.
        dialog(game, "BindMobile");
        assertFalse(showing(game, "SystemMessageDialog"));
    }

    @Test
    public void bindPhoneFromThePrompt() throws Exception {
        game = loggedIn("bind1", "secret1");
        View bind = dialog(game, "BindMobile");
        type(bind, "id_bind_phone_phone", PHONE);
        click(bind, "id_bind_phone_next");
        View verify = dialog(game, "BindMobileVerify");
        // The code is read from the server's record of the SMS sent to PHONE, so the test can type
        // it.
        waitFor("SMS code", () -> server().smsCode(PHONE) != null);
        type(verify, "id_bind_phone_next_code", server().smsCode(PHONE));
        click(verify, "id_bind_phone_next_bind_now");
        waitFor("bound", () -> "手机绑定成功!".equals(lastToast()));
        // The account has no ID card, so the real-name prompt comes next.
        dialog(game, "Authentication"); // no ID yet: the real-name prompt follows
        assertFalse(showing(game, "BindMobileVerify"));
        // A fresh login returns the account data, and its mobile field shows the binding reached
        // the server.
        assertEquals(PHONE, standInLogin("bind1", "secret1").getJSONObject("data").getString("mobile"));
    }

    @Test
    public void realNameFromThePrompt() throws Exception {
        // With this flag at 0 the bind-phone prompt is skipped, so the real-name prompt shows
        // first.
        server().setInitFlag("bind_mobile_enabled", 0);
        game = loggedIn("real1", "secret1");
        View auth = dialog(game, "Authentication");
        type(auth, "id_real_name_authentication_name", "张三");
        type(auth, "id_real_name_authentication_cardNum", ID_CARD);
        click(auth, "id_real_name_authentication_submit");
        waitFor("authenticated", () -> "实名认证成功!".equals(lastToast()));
        assertFalse(showing(game, "Authentication"));
        // A fresh login's data shows the name and ID card the server stored.
        JSONObject account = standInLogin("real1", "secret1").getJSONObject("data");
        assertEquals(ID_CARD, account.getString("id_card"));
        assertEquals("张三", account.getString("id_name"));
    }

    @Test
    public void promptsCheckTheirInput() throws Exception {
        // Another account already holds PHONE, so binding it to check1 is refused by the server.
        server().addAccount("other", "secret9", PHONE);
        game = loggedIn("check1", "secret1");
        View bind = dialog(game, "BindMobile");
        type(bind, "id_bind_phone_phone", ""); // the reused dialog may bring back earlier text
        click(bind, "id_bind_phone_next");
        // Empty and malformed numbers are refused by the dialog itself, so their toasts are
        // checked at once with no wait.
        assertEquals("请输入手机号", lastToast());
        type(bind, "id_bind_phone_phone", "12345");
        click(bind, "id_bind_phone_next");
        assertEquals("请输入正确的手机号码", lastToast());
        type(bind, "id_bind_phone_phone", PHONE);
        click(bind, "id_bind_phone_next");
        // Only a well-formed number reaches the server, whose refusal is awaited.
        waitFor("refusal", () -> "手机号已被绑定".equals(lastToast()));

        // Next time skips binding.
        click(bind, "id_bind_phone_next_time"); // "next time": on to the real-name prompt
        View auth = dialog(game, "Authentication");
        // Both fields are blanked because the reused dialog may keep earlier text. The name is
        // checked before the ID card.
        type(auth, "id_real_name_authentication_name", "");
        type(auth, "id_real_name_authentication_cardNum", "");
        click(auth, "id_real_name_authentication_submit");
        assertEquals("请输入真实名字", lastToast());
        type(auth, "id_real_name_authentication_name", "张三");
        click(auth, "id_real_name_authentication_submit");
        assertEquals("请输入身份证号码", lastToast());
        type(auth, "id_real_name_authentication_cardNum", "110105194912310021");
        click(auth, "id_real_name_authentication_submit");
        // An 18-digit number ending in 1 fails the ID format check.
        assertEquals("请输入正确的身份证号码", lastToast());
        // No refused input was saved: the account's id_card is still empty.
        assertEquals("", standInLogin("check1", "secret1").getJSONObject("data").getString("id_card"));
    }
}
