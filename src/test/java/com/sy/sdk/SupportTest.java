/*
 * Drives three account-centre screens through the UI after a login that has the prompts off. They
 * are the announcement list with one notice's details, the recharge history after an order placed
 * directly through HttpManager.startPay, and support tickets from filing to listing, opening,
 * answer and reply. The server is reset before each test, and the SDK is released after it because
 * the SDK's state lives in statics. The game field carries the activity from each test to that
 * release step. Private helpers open the feedback list, start the new-ticket activity from the
 * intent the dialog fires, render a row through the list's adapter, and tap a row.
 */
package com.sy.sdk;

import static com.sy.sdk.example.GameHost.accountCentre;
import static com.sy.sdk.example.GameHost.click;
import static com.sy.sdk.example.GameHost.dialog;
import static com.sy.sdk.example.GameHost.lastToast;
import static com.sy.sdk.example.GameHost.loggedInWithoutPrompts;
import static com.sy.sdk.example.GameHost.server;
import static com.sy.sdk.example.GameHost.text;
import static com.sy.sdk.example.GameHost.type;
import static com.sy.sdk.example.GameHost.waitFor;
import static com.sy.sdk.example.GameHost.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sy.sdk.example.ExampleGameActivity;
import com.sy.sdk.example.GameHost;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.activity.FeedbackInputActivity;
import com.sy.sdk.ui.activity.QuestionDetailsActivity;
import com.sy.sdk.ui.dialog.FeedbackDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Announcements (P13), recharge history (P12) and support tickets (P14), from the account page. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Every test shares this password, but each logs in under its own account name.
     */
    private static final String PWD = "pass1234";
    /**
     * Each test sets this so leave() can release it. It stays null if a test fails before the
     * login returns, and release skips null.
     */
    private ExampleGameActivity game;

    @Before
    public void freshServer() {
        // The exact list counts below depend on this reset, e.g. a recharge history that holds
        // only the header and one order.
        server().reset();
    }

    @After
    public void leave() {
        // release destroys the SDK for this game and idles, so that its dismissals finish before
        // the next test shows the SDK's shared dialogs.
        GameHost.release(game);
    }

    @Test
    public void noticeDetailsShown() {
        game = loggedInWithoutPrompts("notice1", PWD);
        click(accountCentre(game), "id_fragment_account_announcement");
        AdapterView<?> list = widget(dialog(game, "Announcement"), "id_announcement_recycle");
        // Three notices are expected after the reset. The tap below opens the one at position 1.
        waitFor("notices", () -> list.getCount() == 3);
        tap(list, 1);
        View details = dialog(game, "AnnouncementDetails");
        // The details dialog shows before its content loads, so the fields are read only once the
        // content text is non-empty.
        waitFor("details", () -> text(details, "id_announcement_details_content").length() > 0);
        assertEquals("维护公告", text(details, "id_announcement_details_title"));
        assertEquals("停服维护", text(details, "id_announcement_details_intro"));
        assertEquals("明日凌晨停服维护两小时。", text(details, "id_announcement_details_content"));
        // The time's exact text is not asserted, only that some text was filled in.
        assertTrue(text(details, "id_announcement_details_time").length() > 0);
    }

    @Test
    public void historyListsOrder() {
        game = loggedInWithoutPrompts("recharge1", PWD);
        // An order made the way PaymentMethodPresenter makes one (pay type 6).
        String[] reply = {null};
        HttpManager.startPay(1, game, new RequestCallback() {
            public void onSuccess(int what, ResultItem item) {
                // A reply with status 1 becomes "ok", and any other reply keeps the server's msg,
                // so a failed assert shows that message.
                reply[0] = item.getIntValue("status") == 1 ? "ok" : item.getString("msg");
            }

            public void onError(int what, String error) {
                // An error string also ends the wait, because any non-null value does.
                reply[0] = error;
            }
        }, BTSDKConstants.appId, BTSDKConstants.channelId, BtWanSharedPreferencesUtl.getInstance().getUserId(),
                1, "s1", "r1", "role", "p1", "gold", 6, 6f, 6f, "", "", "", "0", BTSDKConstants.appKey, 1);
        // The amounts of 6 passed above are what show as "6.00" in the history row checked below.
        waitFor("order", () -> reply[0] != null);
        assertEquals("ok", reply[0]);
        click(accountCentre(game), "id_fragment_account_recharge");
        AdapterView<?> list = widget(dialog(game, "Recharge"), "id_recharge_recycle");
        waitFor("history", () -> list.getCount() == 2); // header + the order
        // Position 0 is the list's header, so the order is row 1.
        View row = row(list, 1);
        assertEquals("6.00", text(row, "id_item_recharge_money"));
        // The order was only created, never paid, so its row shows the unpaid status.
        assertEquals("未支付", text(row, "id_item_recharge_status"));
    }

    @Test
    public void ticketFiledListedOpenedAnswered() throws Exception {
        game = loggedInWithoutPrompts("ticket1", PWD);
        // The list is fetched before filing so that the same AdapterView can be watched when the
        // feedback dialog reloads it.
        AdapterView<?> tickets = feedbackList(game);
        Activity input = feedbackInput(game);
        View form = input.getWindow().getDecorView();
        AdapterView<?> types = widget(form, "id_feedback_input_type");
        // The type list fills in asynchronously. Four types are expected, and position 1 is
        // picked.
        waitFor("types", () -> types.getCount() == 4);
        tap(types, 1);
        type(form, "id_feedback_input_title", "无法登录");
        type(form, "id_feedback_input_question", "登录时一直转圈");
        click(form, "id_feedback_input_submit");
        // The input activity finishes itself once the ticket is accepted, so isFinishing marks a
        // successful submit.
        waitFor("filed", input::isFinishing);
        assertEquals("反馈成功", lastToast());

        // sendOnDataChange reloads the list: header + the new ticket.
        waitFor("listed", () -> tickets.getCount() == 2);
        assertEquals("无法登录", text(row(tickets, 1), "id_feedback_list_title"));
        tap(tickets, 1);
        // Robolectric records the activity a row tap starts instead of launching it. The test
        // reads the intent here and builds the activity itself after the server's answer has been
        // added.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(QuestionDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The answer is added before the details activity is built, so its first load already
        // holds two messages. A missing questionId would reach the server as -1.
        server().answerTicket(intent.getIntExtra("questionId", -1), "请重启游戏");
        Activity details = Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup().get();
        View page = details.getWindow().getDecorView();
        AdapterView<?> messages = widget(page, "id_question_details_list");
        // The two messages are the ticket's description and support's answer.
        waitFor("messages", () -> messages.getCount() == 2);
        // MessageAdapter: the player's messages (type 1) in item_message_type2, support's in type1.
        assertEquals("登录时一直转圈", text(row(messages, 0), "id_message_type2"));
        assertEquals("请重启游戏", text(row(messages, 1), "id_message_type1"));

        // The reply goes to question_comment; the reloaded conversation comes from the stand-in.
        type(page, "id_question_details_input", "重启后好了");
        click(page, "id_question_details_send");
        // The send reloads the conversation, which adds the reply as a third message.
        waitFor("answered", () -> messages.getCount() == 3);
        assertEquals("重启后好了", text(row(messages, 2), "id_message_type2"));

        // A list reply (status 1) without its data object empties the list, and the list view hears of it.
        ((FeedbackDialog) game.getFragmentManager().findFragmentByTag("Feedback"))
                .onSuccess(16, new ResultItem(new JSONObject("{\"status\":1}")));
        // Only the header row remains.
        assertEquals(1, tickets.getCount());
    }

    @Test
    public void ticketNeedsTitleAndDescription() {
        game = loggedInWithoutPrompts("ticket2", PWD);
        feedbackList(game);
        Activity input = feedbackInput(game);
        View form = input.getWindow().getDecorView();
        // With an empty form the title is checked first and the description second. The activity
        // stays open after each rejected submit.
        click(form, "id_feedback_input_submit");
        assertEquals("请填写反馈标题", lastToast());
        type(form, "id_feedback_input_title", "充值未到账");
        click(form, "id_feedback_input_submit");
        assertEquals("请填写问题描述", lastToast());
        assertFalse(input.isFinishing());
    }

    private static AdapterView<?> feedbackList(ExampleGameActivity game) {
        click(accountCentre(game), "id_fragment_account_feedback");
        return widget(dialog(game, "Feedback"), "id_feedback_list");
    }

    /** Taps "new ticket" in the feedback dialog and starts the activity it asks for. */
    private static Activity feedbackInput(ExampleGameActivity game) {
        // The click does not open a dialog. It starts an activity, whose intent Robolectric
        // records for the lines below.
        click(dialog(game, "Feedback"), "id_feedback_input");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FeedbackInputActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the form's views exist before the test reads
        // them.
        return Robolectric.buildActivity(FeedbackInputActivity.class, intent).setup().get();
    }

    private static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so row texts can be read
        // without the list ever laying out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(AdapterView<?> list, int position) {
        // performItemClick calls the list's item-click listener directly, and idle then runs
        // whatever that listener posted to the main looper.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        GameHost.idle();
    }
}
