/*
 * Shows the user's recharge records as a paged list. initView asks for page 1 with REFRESH; a
 * scroll listener asks for the next page when the list comes to rest with its last row visible.
 * onSuccess passes the "list" items to RechargeBiz.structure with this as the callback, and
 * onStructure appends the resulting models and refreshes the adapter. The back key and the image
 * both return to the user-center dialog.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RechargeStructreCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.RechargeListViewAdapter;
import com.sy.sdk.biz.RechargeBiz;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.RechargeModel;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.RechargeDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.RechargeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * ClassName:RechargePresenter.java Description:充值记录Presenter
 */
@SuppressLint("NewApi")
public class RechargePresenter implements DialogInterface.OnKeyListener, RequestCallback,
		RechargeStructreCallback {
	/**
	 * A REFRESH response clears models first; later pages are requested with what 1 and are
	 * appended.
	 */
	private static final int REFRESH = 0;
	private RechargeView view;
	private Context mContext;
	private RechargeDialog dialog;
	private ArrayList<RechargeModel> models = new ArrayList<RechargeModel>();
	private BtWanSharedPreferencesUtl sharedPreferencesUtl;
	private RechargeListViewAdapter adapter;
	private RechargeBiz biz;
	/**
	 * Set to false once a response has no "list"; this stops further paging.
	 */
	private boolean isHaveRecharge = true;
	/**
	 * Blocks paging while the first-page request is in flight; any response or error clears it.
	 */
	private boolean isRequest = false;
	/**
	 * Bottom position at which the last page was requested; stops a second request at the same
	 * spot.
	 */
	private int oldVisibleIndex = -1;
	private int lastVisibleItemPosition;
	private int page = 1;

	/**
	 * @param view
	 *            充值记录页面
	 * @param mContext
	 * @param dialog
	 */
	public RechargePresenter(RechargeView view, Context mContext,
			RechargeDialog dialog) {
		this.dialog = dialog;
		this.mContext = mContext;
		this.view = view;
		sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
		biz = new RechargeBiz();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		// A one-second throttle, so repeated taps open the user center only once.
		RxView.clicks(imageView()).throttleFirst(1000, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {

					@Override
					public void call(Void arg0) {
						DialogUtl.showUserCenterDialog(mContext);
						dismiss();
					}
				});
		adapter = new RechargeListViewAdapter(mContext,models);
		// The ListView shows the empty image whenever the adapter has no rows.
		recyclerView().setEmptyView(emptyImageView());
		recyclerView().setAdapter(adapter);
		HttpManager.payDetail(REFRESH, mContext, this, BTSDKConstants
				.appId, sharedPreferencesUtl.getUserId(), page,
				BTSDKConstants.appKey);
		isRequest = true;
		recyclerView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: 20 rows loaded gives itemsLastIndex 19; when rows 12 to 19 are visible
				// and oldVisibleIndex is -1, page 2 is requested and oldVisibleIndex becomes 19.
				int itemsLastIndex = adapter.getCount() - 1;
				// 判断是否滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleItemPosition == itemsLastIndex
						&& oldVisibleIndex < lastVisibleItemPosition
						&& isHaveRecharge && !isRequest) {
					// 加载下一页
					page++;
					HttpManager.payDetail(1, mContext,
							RechargePresenter.this, BTSDKConstants.appId,
							sharedPreferencesUtl.getUserId(), page,
							BTSDKConstants.appKey);
					oldVisibleIndex = lastVisibleItemPosition;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 12 plus visibleItemCount 8 minus 1 gives 19.
				lastVisibleItemPosition = firstVisibleItem + visibleItemCount
						- 1;
			}
		});
		dialog.getDialog().setOnKeyListener(this);
	}

	private ImageView imageView() {
		return view.imageView();
	}

	private ImageView emptyImageView() {
		return view.emptyImageView();
	}

	private ListView recyclerView() {
		return view.recyclerView();
	}

	/**
	 * Only the first call closes the dialog; later calls find it null.
	 */
	private void dismiss() {
		if (dialog != null && !dialog.isHidden()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 监听fragment dailog按下返回目
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_UP) {
			DialogUtl.showUserCenterDialog(mContext);
			dismiss();
		}
		// Returning false means the key is not marked as consumed.
		return false;
	}

	@Override
	public void onSuccess(int what, ResultItem resultItem) {
		// Cleared before the status check, so a failed response also allows paging again.
		isRequest = false;
		if (1 == resultItem.getIntValue("status")) {
			if (REFRESH == what)
				models.clear();
			// If "data" is missing nothing changes; the app name goes to structure along with each
			// list.
			ResultItem item = resultItem.getItem("data");
			if (item != null) {
				String appName = item.getString("app_name");
				if (item == null || item.getItems("list") == null) {
					isHaveRecharge = false;
				} else {
					// 组装充值记录
					biz.structure(item.getItems("list"), this, appName);
				}
			}
		} else {
			ToastUtls.getInstance().showToast(mContext,
					resultItem.getString("msg"));
		}
	}

	@Override
	public void onError(int what, String error) {
		isRequest = false;
		ToastUtls.getInstance().showToast(mContext, error);
	}

	@Override
	public void onStructure(List<RechargeModel> newModels) {
		// Rows are appended; a REFRESH response has already cleared models in onSuccess.
		models.addAll(newModels);
		adapter.notifyDataSetChanged();
	}
}
