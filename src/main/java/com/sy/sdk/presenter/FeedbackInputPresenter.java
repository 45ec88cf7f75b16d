/*
 * Drives the feedback form. requestQuestions fetches the question types with request code 1.
 * onSuccess passes the result to FeedbackInputBiz, which is handed this presenter as its
 * QuestionCallback. onCall refills the shared models list that the grid adapter shows. onItemClick
 * keeps a single checked type, and confirmQuestion sends title, description, contact and that type
 * id with request code 0. After a successful submit, the hosting Activity is finished.
 */
package com.sy.sdk.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;

import com.sy.sdk.able.QuestionCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.QuestionAdapter;
import com.sy.sdk.biz.FeedbackInputBiz;
import com.sy.sdk.model.QuestionModel;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.view.FeedbackInputView;

import java.util.ArrayList;

public class FeedbackInputPresenter extends BasePrsenter implements QuestionCallback<QuestionModel>,RequestCallback{
    private FeedbackInputBiz biz;
    private FeedbackInputView inputView;
    private Context context;
    /**
     * This one list instance is given to QuestionAdapter in setAdapter. onCall therefore changes
     * it in place and never replaces it, or the adapter would keep showing stale data.
     */
    private ArrayList<QuestionModel> models = new ArrayList<>();
    private QuestionAdapter adapter;
    /**
     * Stays at its last value (0 at first) when no model is checked at submit time.
     */
    private int typeId = 0;//类型

    public FeedbackInputPresenter(FeedbackInputView view,Context cxt){
        biz = new FeedbackInputBiz();
        inputView = view;
        context = cxt;
    }

    public void requestQuestions(){
        HttpManager.getQuestionType(1,context,this);
    }

    public void confirmQuestion(){
       String title = titleEt().getText().toString();
       String desc = questionEt().getText().toString();
       String contract = numEt().getText().toString();
        if(TextUtils.isEmpty(title)){
            showToast(context,"请填写反馈标题");
            return;
        }
        if(TextUtils.isEmpty(desc)){
            showToast(context,"请填写问题描述");
            return;
        }
        // Takes the first checked model. onItemClick keeps at most one model checked.
        for (QuestionModel model:models) {
            if(model.isChecked()){
                typeId =model.getId();
                break;
            }
        }
        HttpManager.addQuestion(0,context,this,title,desc,contract,typeId);
    }

    /**
     * Must run before onCall or onItemClick, because both call adapter.notifyDataSetChanged.
     */
    public void setAdapter(GridView gridView){
        adapter = new QuestionAdapter(context,models);
        gridView.setAdapter(adapter);
    }

    public void onItemClick(int position){
        for (int i = 0; i <models.size() ; i++) {
            QuestionModel model =models.get(i);
            // Checks only the model at the clicked position and clears all others. For example,
            // clicking position 2 of 4 leaves only index 2 checked.
            model.setChecked(position==i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 构造类型
     */
    private void construction(ResultItem resultItem){
        biz.construction(resultItem,this);
    }

    private EditText titleEt(){
        return inputView.titleEt();
    }

    private EditText questionEt(){
        return inputView.questionEt();
    }

    private EditText numEt(){
        return inputView.numEt();
    }

    @Override
    public void onCall(ArrayList<QuestionModel> array) {
        // Copies the new types into the existing list, keeping the list the adapter holds.
        models.clear();
        models.addAll(array);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if(1==resultItem.getIntValue("status")){
            // 0 is the submit request from confirmQuestion, and 1 is the type list from
            // requestQuestions.
            switch (what){
            case 0:
                showToast(context,"反馈成功");
                // The line after this one casts context to Activity, so this presenter must be
                // built with an Activity context.
                CallbackManager.sendOnDataChange();
                ((Activity)context).finish();
                break;
            case 1:
                ResultItem item = resultItem.getItem("data");
                // Only checks that "data" is present. The whole response, not just the "data"
                // item, goes to the builder.
                if(null!=item) {
                    construction(resultItem);
                }
            break;
            }
        }else{
            showToast(context,resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        showToast(context,error);
    }
}
