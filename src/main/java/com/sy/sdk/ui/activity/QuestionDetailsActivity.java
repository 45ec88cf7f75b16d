/*
 * Shows one ticket's conversation and lets the player reply. The ticket id and state come from the
 * starting Intent, and a closed ticket hides the reply area. Both requests report to this activity
 * as RequestCallback and are told apart by their what code. INFO refills the adapter's backing
 * list from data.list; COMMENT clears the input and reloads. A reply whose status is not 1 shows
 * the server's msg as a toast.
 */
package com.sy.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.MessageAdapter;
import com.sy.sdk.model.MessageModel;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.ToastUtls;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * description :反馈详情界面 (a ticket's messages from questin_info; replies go to question_comment)
 */
@SuppressLint("NewApi")
public class QuestionDetailsActivity extends Activity implements RequestCallback {

    /**
     * Request codes passed to HttpManager; they come back in onSuccess and onError to tell the two
     * calls apart.
     */
    private static final int INFO = 0;
    private static final int COMMENT = 1;
    /** Ticket state 2 = closed (see FeedbackModel): no more replies. */
    private static final int CLOSED = 2;

    private ReflectResource resource;
    private TextView backTv, sendTv;
    private ListView listView;
    private EditText inputEt;
    private MessageAdapter adapter;
    /**
     * The same list object is given to MessageAdapter at construction. doResult refills it in
     * place and then notifies the adapter.
     */
    private List<MessageModel> models = new ArrayList<>();
    private int questionId;
    private int questionState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Missing extras default to 0: ticket id 0, and state 0, which is not CLOSED, so the reply
        // area stays visible.
        questionId = getIntent().getIntExtra("questionId", 0);
        questionState = getIntent().getIntExtra("questionState", 0);
        resource = ReflectResource.getInstance(this);
        View view = resource.getLayoutView("activity_question_details");
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        backTv = resource.getWidgetView(view, "id_question_details_back");
        listView = resource.getWidgetView(view, "id_question_details_list");
        inputEt = resource.getWidgetView(view, "id_question_details_input");
        sendTv = resource.getWidgetView(view, "id_question_details_send");
        View replyLayout = resource.getWidgetView(view, "id_question_details_reply");
        replyLayout.setVisibility(questionState == CLOSED ? View.GONE : View.VISIBLE);

        // MessageAdapter is a BaseAdapter (its holders only reuse RecyclerView.ViewHolder), so a
        // ListView hosts it.
        adapter = new MessageAdapter(this, models);
        listView.setAdapter(adapter);

        RxView.clicks(backTv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
        RxView.clicks(sendTv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String content = inputEt.getText().toString();
                // Empty input is rejected here without sending a request. Whitespace-only text
                // passes, since isEmpty checks only length.
                if (TextUtils.isEmpty(content)) {
                    ToastUtls.getInstance().showToast(QuestionDetailsActivity.this, "请输入回复内容");
                    return;
                }
                // The activity serves as both the context and the callback; the result arrives in
                // onSuccess with what = COMMENT.
                HttpManager.addComment(COMMENT, QuestionDetailsActivity.this, QuestionDetailsActivity.this, questionId, content);
            }
        });
        request();
    }

    private void request() {
        HttpManager.getQuestionInfo(INFO, this, this, questionId);
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // A missing status reads as 0 and is handled as a failure, so the toast shows msg, which
        // may be null.
        if (1 == resultItem.getIntValue("status")) {
            switch (what) {
                case INFO:
                    doResult(resultItem.getItem("data"));
                    break;
                case COMMENT:
                    // The reply is stored; reload so it shows in the conversation.
                    inputEt.setText("");
                    request();
                    break;
                default:
                    break;
            }
        } else {
            ToastUtls.getInstance().showToast(this, resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        // Failures of either request end here. The input is cleared only on success, so a failed
        // reply keeps its text and can be sent again.
        ToastUtls.getInstance().showToast(this, error);
    }

    /**
     * data.list holds the messages in order: "content", and "type" 1 (player) or 2 (support).
     */
    private void doResult(ResultItem item) {
        // A null data object leaves the messages already shown untouched.
        if (null != item) {
            List<ResultItem> items = item.getItems("list");
            // Cleared before reading, so a reload replaces the messages rather than adding to
            // them; an absent list empties the view.
            models.clear();
            if (null != items) {
                for (ResultItem resultItem : items) {
                    MessageModel model = new MessageModel();
                    model.setMessage(resultItem.getString("content"));
                    model.setType(resultItem.getIntValue("type"));
                    models.add(model);
                }
            }
            adapter.notifyDataSetChanged();
            // Jumps to the newest message; with an empty list the position passed is -1.
            listView.setSelection(models.size() - 1);
        }
    }
}
