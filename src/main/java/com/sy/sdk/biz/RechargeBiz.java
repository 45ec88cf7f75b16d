/*
 * Converts raw recharge records into RechargeModel objects for display. structure works on the
 * caller's thread: it copies each item's money, order id, status and creation time, gives every
 * model the supplied app name, and hands the list to the callback; a null list means no callback.
 * MyThread builds the same models from other keys and posts the result through handler to that
 * handler's thread.
 */
package com.sy.sdk.biz;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sy.sdk.able.RechargeAble;
import com.sy.sdk.able.RechargeStructreCallback;
import com.sy.sdk.model.RechargeModel;
import com.sy.sdk.model.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class RechargeBiz implements RechargeAble {

	@Override
	public void structure(List<ResultItem> list, RechargeStructreCallback callback, String appName) {
		if (list != null) {
			List<RechargeModel> models = new ArrayList<>();
			for (ResultItem item : list) {
				RechargeModel model = new RechargeModel();
				model.setAmount(item.getString("money"));
				model.setGameName(appName);
				model.setOrderid(item.getIntValue("orderid"));
				model.setState(item.getIntValue("status"));
				String time = item.getString("create_time");
				// A missing or empty time leaves the model's time unset; a ClassCastException from
				// setTime is logged and the record is still added.
				if (!TextUtils.isEmpty(time)) {
					try {
						model.setTime(time);
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
				models.add(model);
			}
			callback.onStructure(models);
		}
	}

	class MyThread extends Thread {
		List<ResultItem> resultItems;
		RechargeStructreCallback callback;

		public MyThread(List<ResultItem> list, RechargeStructreCallback callback) {
			this.resultItems = list;
			this.callback = callback;
		}

		@Override
		public void run() {
			if (resultItems != null) {
				final List<RechargeModel> models = new ArrayList<>();
				for (ResultItem item : resultItems) {
					RechargeModel model = new RechargeModel();
					model.setAmount(item.getString("amount"));
					model.setGameName(item.getString("appname "));
					model.setOrderid(item.getIntValue("orderid"));
					model.setState(item.getIntValue("State"));
					String time = item.getString("time");
					if (!TextUtils.isEmpty(time)) {
						try {
							model.setTime(time);
						} catch (ClassCastException e) {
							e.printStackTrace();
						}
					}
					models.add(model);
				}
				// Posting hands the list to the thread whose looper the handler was created on,
				// not to this worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onStructure(models);
					}
				});
			}
			super.run();
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
