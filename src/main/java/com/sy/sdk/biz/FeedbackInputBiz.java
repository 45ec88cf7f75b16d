/*
 * Turns the "type" children of a result into question models on a background thread, marks the
 * first one as checked, and posts the list back to the thread that created this object's handler.
 * When the result or its "type" list is null, the callback is never called. An empty list still
 * produces a callback, with an empty list.
 */
package com.sy.sdk.biz;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.sy.sdk.able.FeedbackInputAble;
import com.sy.sdk.able.QuestionCallback;
import com.sy.sdk.model.QuestionModel;
import com.sy.sdk.model.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class FeedbackInputBiz implements FeedbackInputAble {

	@Override
	public void construction(ResultItem result, QuestionCallback<QuestionModel> callback) {
		MyThread thread = new MyThread(result, callback);
		thread.start();
	}

	private class MyThread extends Thread {

		private ResultItem resultItem;
		private QuestionCallback<QuestionModel> callback;
		private ArrayList<QuestionModel> models = new ArrayList<>();

		public MyThread(ResultItem data, QuestionCallback<QuestionModel> listener) {
			this.resultItem = data;
			this.callback = listener;
		}

		@Override
		public void run() {
			if (null != resultItem) {
				List<ResultItem> types = resultItem.getItems("type");
				if (null != types) {
					for (ResultItem type : types) {
						QuestionModel question = new QuestionModel();
						question.setId(type.getIntValue("id"));
						question.setName(type.getString("name"));
						models.add(question);
					}
					if (!models.isEmpty()) {
						models.get(0).setChecked(true);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (null != callback) {
								callback.onCall(models);
							}
						}
					});
				}
			}
			super.run();
		}

	}
	
	/**
	 * A Handler built without a looper binds to the looper of the thread constructing this object,
	 * so the callback runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};
}
