/*
 * Builds the feedback form from a layout looked up by name, collects its widgets and hands them to
 * FeedbackInputPresenter, which fills the type grid, takes taps on it and submits the ticket. The
 * presenter's adapter is attached to the grid before the question types are requested at the end
 * of initView. The activity exposes its three text fields through FeedbackInputView so that the
 * presenter can read them on submit.
 */
package com.sy.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.presenter.FeedbackInputPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.view.FeedbackInputView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * description :提交反馈界面 (files a support ticket of a chosen type; started from FeedbackDialog)
 */
@SuppressLint("NewApi")
public class FeedbackInputActivity extends Activity implements FeedbackInputView, AdapterView.OnItemClickListener {

    private ReflectResource resource;
    private EditText titleEt, questionEt, numEt;
    private GridView gridView;
    private TextView backTv, submitTv;
    private FeedbackInputPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Ids are looked up by name at run time rather than through R constants.
        resource = ReflectResource.getInstance(this);
        View view = resource.getLayoutView("activity_feedback_input");
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        backTv = resource.getWidgetView(view, "id_feedback_input_back");
        titleEt = resource.getWidgetView(view, "id_feedback_input_title");
        questionEt = resource.getWidgetView(view, "id_feedback_input_question");
        numEt = resource.getWidgetView(view, "id_feedback_input_num");
        gridView = resource.getWidgetView(view, "id_feedback_input_type");
        submitTv = resource.getWidgetView(view, "id_feedback_input_submit");

        presenter = new FeedbackInputPresenter(this, this);
        // The adapter goes on first, then the click listener, so each tap's position refers to the
        // presenter's list of types.
        presenter.setAdapter(gridView);
        gridView.setOnItemClickListener(this);
        // throttleFirst drops repeat taps within one second, so a quick double tap cannot finish
        // twice or send two submissions.
        RxView.clicks(backTv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
        // On success the presenter reloads the ticket list and finishes this activity.
        RxView.clicks(submitTv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                presenter.confirmQuestion();
            }
        });
        presenter.requestQuestions();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the position is passed on; the presenter resolves it against its own list of types.
        presenter.onItemClick(position);
    }

    @Override
    public EditText titleEt() {
        return titleEt;
    }

    @Override
    public EditText questionEt() {
        return questionEt;
    }

    @Override
    public EditText numEt() {
        return numEt;
    }
}
