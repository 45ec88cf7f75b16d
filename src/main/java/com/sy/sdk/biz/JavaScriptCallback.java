/*
 * Polls the server for an order's payment state once the web page calls startRequest, then reports
 * the outcome to the pay callback and closes the pay dialog. A timer posts a query every 3 s onto
 * the polling thread's handler, and a delayed message on that handler ends polling after 180 s.
 * Success, failure or cancel go through mHandler, which first removes the pending timeout message.
 */
package com.sy.sdk.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.PayDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;

import java.util.Timer;
import java.util.TimerTask;

public class JavaScriptCallback {

	private Context context;
	private String orderId = "";// 订单号
	private static final int SUCCESS = 1;// 支付成功
	private static final int FAIL = 3;// 支付失败
	private static final int CANCLE = 4;// 取消支付
	private PayDialog dialog;
	/**
	 * Set by any successful query response, even one that reports neither paid nor failed; once it
	 * is set, dismiss no longer reports a cancel.
	 */
	private boolean isCallback = false;

	private Timer timer;
	private TimerTask task;
	private MyThread thread;
	public JavaScriptCallback(Context context, String orderId, PayDialog dialog) {
		this.context = context;
		this.orderId = orderId;
		this.dialog = dialog;
	}

	public void dismiss(){
		// Closing the dialog counts as a user cancel only before any query response has arrived,
		// and the timer is stopped first.
		if(!isCallback){
			if(timer != null){
				timer.cancel();
			}
			if(task != null){
				task.cancel();
			}
			mHandler.sendEmptyMessage(CANCLE);
		}
	}
	/**
	 * 查询订单支付结果
	 */
	@JavascriptInterface
	public void startRequest() {
		thread = new MyThread();
		thread.start();
	}

	class MyThread extends Thread implements RequestCallback {
		boolean isRequest = true;

		@Override
		public void run() {
			// 开启定时器，每3秒请求一次
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							request();
						}
					});
				}
			};
			// The first query runs after 100 ms, then every 3000 ms: ticks fall at 100, 3100 and
			// so on up to 177100 ms, about 60 queries before the 180000 ms timeout.
			timer.schedule(task, 100, 3000);
			// 开启延时180秒关闭定时器
			Message message = new Message();
			message.what = -1;
			// After 180 s the polling stops and the payment is reported as failed, unless an
			// outcome was reported first.
			handler.sendMessageDelayed(message, 180000);
			super.run();
		}

		void request() {
			isRequest = false;
			HttpManager.payQuery(1, context, this, orderId, BTSDKConstants.appKey);
		}

		@Override
		public void onSuccess(int what, ResultItem resultItem) {
			isRequest = true;
			isCallback = true;
			// Only state 1 is examined; payState 0 means failed and 3 means paid, and any other
			// value leaves the timer polling.
			if (1 == resultItem.getIntValue("state")) {
				//支付失败
				if (0 == resultItem.getIntValue("payState")) {
					if(timer != null){
						timer.cancel();
					}
					if(task != null){
						task.cancel();
					}
					mHandler.sendEmptyMessage(FAIL);
				}
				//支付成功
				if (3 == resultItem.getIntValue("payState")) {
					if(timer != null){
						timer.cancel();
					}
					if(task != null){
						task.cancel();
					}
					mHandler.sendEmptyMessage(SUCCESS);
				}
			}
		}

		@Override
		public void onError(int what, String error) {
			isRequest = true;
		}

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (-1 == msg.what) {
					if(timer != null){
						timer.cancel();
					}
					if(task != null){
						task.cancel();
					}
					dialog.dismiss();
					CallbackManager.payCallback.onPayFail("");
				}
				super.handleMessage(msg);
			}
		};
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (thread != null) {
				// Removing the -1 timeout message keeps it from reporting a failure later, after
				// this outcome has already been reported.
				thread.handler.removeMessages(-1);
			}
			switch (msg.what) {
			case SUCCESS:
				CallbackManager.payCallback.onPaySuccess();
				break;
			case FAIL:
				CallbackManager.payCallback.onPayFail("");
				break;
			case CANCLE:
				CallbackManager.payCallback.onPayCancle();
				break;
			default:
				break;
			}
			dialog.dismiss();
		}
	};
}
