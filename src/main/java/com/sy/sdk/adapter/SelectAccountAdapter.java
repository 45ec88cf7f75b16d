/*
 * Supplies one list row per saved account, showing its ordinal, user name and note, plus two
 * tappable text views. Rows are inflated by resource name through ReflectResource and reused
 * through a view holder kept in the view's tag. Taps become throttled RxView click streams that
 * hand the row's AccountModel to whichever start-game or note-edit listener is set at the moment
 * of the tap.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.model.AccountModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 选择登录账号适配器
 */
public class SelectAccountAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Backing list, stored by reference; getCount and getItem read it directly, so changes to it
	 * only show after notifyDataSetChanged.
	 */
	private ArrayList<AccountModel> models;
	private ReflectResource resource;

	// 选中去登录事件
	public interface OnStartGameListener {
		void onStartGame(AccountModel model);
	}

	private OnStartGameListener onStartGameListener;

	// 备注修改事件
	public interface OnNoteEditListener {
		void onNoteEdit(AccountModel model);
	}

	private OnNoteEditListener onNoteEditListener;

	public SelectAccountAdapter(Context context, ArrayList<AccountModel> models) {
		this.context = context;
		this.models = models;
		resource = ReflectResource.getInstance(context);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay stable if the list is reordered.
		return position;
	}

	public void setOnStartGameListener(OnStartGameListener onStartGameListener) {
		this.onStartGameListener = onStartGameListener;
	}

	public void setOnNoteEditListener(OnNoteEditListener onNoteEditListener) {
		this.onNoteEditListener = onNoteEditListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SAAViewHolder holder = null;
		if (convertView == null) {
			convertView = resource.getLayoutView("item_select_account");
			holder = new SAAViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SAAViewHolder) convertView.getTag();
		}
		final AccountModel model = models.get(position);
		// Numbering starts at one, so position 0 shows 账号1: .
		holder.titleTv.setText("账号" + (position + 1) + ": ");
		holder.accountTv.setText(model.getUserName());
		String nick = model.getNickName();
		// A null or empty nickname shows a prompt to tap and add a note; otherwise the note is
		// wrapped in parentheses.
		holder.nickNameTv.setText(TextUtils.isEmpty(nick) ? "(点击修改备注)" : "(" + nick + ")");

		// throttleFirst passes the first tap and drops any others within the next 100 ms, so a
		// double tap starts only one login. The listener field is read at tap time, so a listener
		// set after binding still receives the tap.
		RxView.clicks(holder.startTv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				if (onStartGameListener != null) {
					onStartGameListener.onStartGame(model);
				}
			}
		});

		RxView.clicks(holder.nickNameTv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				if (onNoteEditListener != null) {
					onNoteEditListener.onNoteEdit(model);
				}
			}
		});
		return convertView;
	}

	private class SAAViewHolder {
		TextView titleTv, accountTv, nickNameTv, startTv;

		public SAAViewHolder(View view) {
			titleTv = resource.getWidgetView(view, "id_item_select_tv");
			accountTv = resource.getWidgetView(view, "id_item_select_account");
			nickNameTv = resource.getWidgetView(view, "id_item_select_note");
			startTv = resource.getWidgetView(view, "id_item_select_start");
		}

	}

}
