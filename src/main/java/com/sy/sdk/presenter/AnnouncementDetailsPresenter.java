/*
 * Shows one announcement's details. initView requests it by id, onSuccess fills the title, intro,
 * content and time views, and failures show a toast. Closing through the icon or the back key
 * reopens the announcement list dialog and dismisses this one.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.AnnouncementDetailsDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.AnnouncementDetailsView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class AnnouncementDetailsPresenter implements RequestCallback, DialogInterface.OnKeyListener {
    
    private Context mContext;
    
    private AnnouncementDetailsDialog dialog;
    
    private AnnouncementDetailsView view;
    
    private int announcementId;
    
    public AnnouncementDetailsPresenter(Context cxt,
                                        AnnouncementDetailsDialog dialog, AnnouncementDetailsView view, int id) {
        this.mContext = cxt;
        this.dialog = dialog;
        this.view = view;
        this.announcementId = id;
    }
    
    public void initView() {
        // Uses request code 1. Neither callback reads what, so the code only tags the request.
        HttpManager.noticeDetail(1, mContext,
                                  this, BTSDKConstants.appId,
                                  announcementId, BTSDKConstants.appKey);
        // Taps within one second after an accepted tap are dropped, so a burst of taps opens only
        // one list dialog.
        RxView.clicks(closeView()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                DialogUtl.showAnnouncementDialog(mContext);
                dismiss();
            }
        });
        dialog.getDialog().setOnKeyListener(this);
    }
    
    private TextView titleTv() {
        return view.titleTv();
    }
    
    private TextView timeTv() {
        return view.timeTv();
    }
    
    private TextView introTv() {
        return view.introTv();
    }
    
    private TextView contentTv() {
        return view.contentTv();
    }
    
    private ImageView closeView() {
        return view.closeView();
    }
    
    /**
     * dialog is nulled after dismissing, so a second close request, from the icon or the back key,
     * does nothing.
     */
    private void dismiss() {
        if (null != dialog) {
            if (!dialog.isHidden()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
    
    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // The fields are read from the top level of the response, and a status of 1 marks success.
        if (1 == resultItem.getIntValue("status")) {
            String title = resultItem.getString("title");
            String time = resultItem.getString("add_time");
            String intro = resultItem.getString("desc");
            String content = resultItem.getString("content");
            setView(title, time, intro, content);
        } else {
            ToastUtls.getInstance()
            .showToast(mContext,
                       resultItem.getString("msg"));
        }
    }
    
    private void setView(String title, String time, String intro, String content) {
        titleTv().setText(title);
        introTv().setText(intro);
        contentTv().setText(content);
        // add_time is taken as seconds and scaled to milliseconds before formatting, so "120"
        // becomes 120000. An empty or null time is set on the view unchanged.
        if (!TextUtils.isEmpty(time)) {
            long newTime = Long.valueOf(time) * 1000;
            time = BeanUtl.formatDateMin(newTime);
        }
        timeTv().setText(time);
    }
    
    @Override
    public void onError(int what, String error) {
        // Any failed request shows its error text, and the dialog stays open.
        ToastUtls.getInstance().showToast(mContext, error);
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release of a back press that is not a repeat reopens the list, and returning
        // false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
            && event.getAction() == KeyEvent.ACTION_UP) {
            DialogUtl.showAnnouncementDialog(mContext);
            dismiss();
        }
        return false;
    }
}
