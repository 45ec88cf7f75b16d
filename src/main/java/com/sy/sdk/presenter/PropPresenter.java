/*
 * Loads the props for one gear id and shows them in the PropView list. init must run first: it
 * sends the request and builds the adapter over the shared items list, which onSuccess refills in
 * place. Tapping a row passes that row's "id" and "name" to the PropCheckCallback and closes the
 * dialog; tapping the image just closes it.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sy.sdk.able.PropCheckCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.PropAdapter;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.PropDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.PropView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PropPresenter extends BasePrsenter implements
		View.OnClickListener,AdapterView.OnItemClickListener,RequestCallback {
	private Context mContext;
	private PropView propView;
	private String gear_id;
	private PropCheckCallback callback;
	private PropDialog dialog;
	private PropAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled rather than replaced.
	 */
	private List<ResultItem> items=new ArrayList<ResultItem>();
	/**
	 * @param cxt
	 *            上下文
	 * @param view
	 *            道具view
	 * @param id
	 *            档位id
	 * @param callback
	 *            选中回调
	 * @param propDialog 道具dialog
	 */
	public PropPresenter(Context cxt, PropView view, String id,
			PropCheckCallback callback,PropDialog propDialog) {
		mContext = cxt;
		propView = view;
		gear_id = id;
		this.callback = callback;
		dialog=propDialog;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// onSuccess does not look at the request code 0.
		HttpManager.get_prop(0, mContext, this, gear_id, BTSDKConstants.appId, BTSDKConstants.appKey);
		adapter=new PropAdapter(mContext, items);
		listView().setAdapter(adapter);
		imageView().setOnClickListener(this);
		listView().setOnItemClickListener(this);
	}

	private ImageView imageView() {
		return propView.imageView();
	}
	
	private ListView listView() {
		return propView.listView();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(null!=callback){
			// The position indexes items directly, since the adapter shows that same list. With no
			// callback, the tap only closes the dialog.
			callback.onPropCheck(items.get(position).getString("id"), items.get(position).getString("name"));
		}
		dialog.dismiss();
	}

	@Override
	public void onSuccess(int what, ResultItem resultItem) {
		// On success the list is fully replaced by "data"; otherwise the current rows stay and
		// "msg" is shown.
		if(1==resultItem.getIntValue("status")){
			items.clear();
			items.addAll(resultItem.getItems("data"));
			adapter.notifyDataSetChanged();
		}else{
			ToastUtls.getInstance().showToast(mContext, resultItem.getString("msg"));
		}
	}

	@Override
	public void onError(int what, String error) {
		// The error text is shown through the showToast inherited from BasePrsenter.
		showToast(mContext, error);
	}
}
