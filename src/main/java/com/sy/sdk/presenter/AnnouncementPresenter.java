/*
 * Drives the announcement list dialog. It wires the close button, the list adapter and the back
 * key, fetches the first page of notices, and asks for further pages when the list comes to rest
 * at its last row. Replies arrive through onSuccess and onError, which clear the in-flight flag. A
 * good page goes to AnnouncementBiz.structure, whose onStructure callback appends the built models
 * to the models list that the adapter shows. initView must run before any reply arrives, because
 * it creates the adapter that onStructure notifies.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.AnnouncementModelStructureCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.AnnouncementListViewAdapter;
import com.sy.sdk.biz.AnnouncementBiz;
import com.sy.sdk.model.AnnouncementModel;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.AnnouncementDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.AnnouncementView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 公告表现层
 * 
 */
@SuppressLint("NewApi")
public class AnnouncementPresenter implements
		RequestCallback, AnnouncementModelStructureCallback,
		DialogInterface.OnKeyListener, AdapterView.OnItemClickListener {
	
	private AnnouncementView view;
	private Context mContext;
	private AnnouncementDialog dialog;
	/**
	 * Passed to the adapter in initView and only changed in place (cleared or appended), never
	 * reassigned.
	 */
	private ArrayList<AnnouncementModel> models = new ArrayList<AnnouncementModel>();
	private AnnouncementListViewAdapter adapter;
	private AnnouncementBiz biz;
	/**
	 * Request codes sent as the what argument to HttpManager.noticeList and handed back to
	 * onSuccess, where REFRESH clears the list before the page is added.
	 */
	private static final int REFRESH = 0;
	private static final int LOAD = 1;
	private BtWanSharedPreferencesUtl sharedPreferencesUtl;
	/**
	 * Page number starts at 1 for the first fetch, and each load-more raises it before sending, so
	 * requests go 1, 2, 3 and so on.
	 */
	private int page = 1;
	/**
	 * Index of the last row on screen, set by onScroll as firstVisibleItem + visibleItemCount - 1;
	 * with rows 5 to 14 visible it is 14.
	 */
	private int lastVisibleItemPosition;
	/**
	 * Bottom index recorded when the last load-more was sent; a new request needs a larger index,
	 * so resting at the same bottom twice does not repeat it, and the starting value of -1 lets
	 * the first bottom reach through.
	 */
	private int oldVisibleIndex = -1;
	/**
	 * Cleared when a reply carries a missing or empty list and never set back to true, so paging
	 * stops for the life of this presenter.
	 */
	private boolean isHaveAnnouncement = true;
	/**
	 * Set when the first fetch is sent and cleared by onSuccess and onError; no load-more is sent
	 * while it is true.
	 */
	private boolean isRequest = false;

	public AnnouncementPresenter(AnnouncementView view, Context mContext,
			AnnouncementDialog dialog) {
		this.dialog = dialog;
		this.mContext = mContext;
		this.view = view;
		sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
		biz = new AnnouncementBiz();
	}

	public void initView() {
		// 关闭
		RxView.clicks(imageView()).throttleFirst(1000, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {

					// Throttled to one click per second; reopens the user-centre dialog before
					// closing this one.
					@Override
					public void call(Void arg0) {
						// 显示主界面的fragment
						DialogUtl.showUserCenterDialog(mContext);
						dismiss();
					}
				});

		// 列表
		adapter = new AnnouncementListViewAdapter(mContext, models);
		recyclerView().setAdapter(adapter);
		recyclerView().setOnItemClickListener(this);
		// The empty image shows while the adapter has no rows, for example before the first page
		// arrives.
		recyclerView().setEmptyView(emptyImageView());

		// 第一次获取公告
		HttpManager.noticeList(REFRESH, mContext, this,
				BTSDKConstants.appId, BTSDKConstants.channelId,
				sharedPreferencesUtl.getUserId(), page, BTSDKConstants.appKey);
		// Marked after the first request so scrolling cannot start a load-more until its reply
		// clears the flag.
		isRequest = true;

		// 加载更多
		recyclerView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more needs scrolling to stop with the adapter's last row visible: with 20
				// rows the last index is 19, so lastVisibleItemPosition must equal 19.
				int itemsLastIndex = adapter.getCount() - 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleItemPosition == itemsLastIndex) {

					if (oldVisibleIndex < lastVisibleItemPosition) {
						if (isHaveAnnouncement) {
							if (!isRequest) {

								// Raised before sending so the request asks for the next page, for
								// example 1 becomes 2.
								page++;
								// 请求加载公告
								HttpManager.noticeList(LOAD, mContext,
										AnnouncementPresenter.this,
										BTSDKConstants.appId,
										BTSDKConstants.channelId,
										sharedPreferencesUtl.getUserId(), page,
										BTSDKConstants.appKey);
								// The next load-more then needs a bottom index beyond this one,
								// which becomes possible once the new rows are appended.
								oldVisibleIndex = lastVisibleItemPosition;
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItemPosition = firstVisibleItem + visibleItemCount
						- 1;

			}
		});

		dialog.getDialog().setOnKeyListener(this);
	}

	private ImageView imageView() {
		return view.imageView();
	}

	private ListView recyclerView() {
		return view.recyclerView();

	}

	private ImageView emptyImageView() {
		return view.emptyImageView();
	}

	private void dismiss() {
		// Dismisses only a dialog that exists and is not hidden; otherwise nothing happens.
		if ((null != dialog) && (!dialog.isHidden())) {
			dialog.dismiss();
		}

	}

	@Override
	public void onSuccess(int what, ResultItem resultItem) {
		isRequest = false;
		// Status 1 means success; any other value shows the server's msg text and leaves the list
		// unchanged.
		if (1 == resultItem.getIntValue("status")) {
			ResultItem item = resultItem.getItem("data");
			if (what == REFRESH) {
				// A refresh replaces the list, so it is emptied before the new page is built.
				models.clear();
			}
			// A missing or empty list means there are no more pages; after a refresh the list
			// stays empty.
			if ((null == item.getItems("list"))
					|| (item.getItems("list").isEmpty())) {
				isHaveAnnouncement = false;
			} else {
				biz.structure(item.getItems("list"), this);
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
	public void onStructure(List<AnnouncementModel> newModels) {
		// Appends rather than replaces so earlier pages stay in the list.
		models.addAll(newModels);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acts only on the first key-up of a back press and ignores repeats; returning false
		// leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_UP) {
			DialogUtl.showUserCenterDialog(mContext);
			dismiss();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 显示公告详情
		DialogUtl.showAnnouncementDetailsDialog(mContext, models.get(position).getId());
		dismiss();
	}
}
