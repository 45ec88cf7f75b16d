/*
 * Shows a system message in a dialog fragment. The caller passes a ResultItem through
 * setAnnouncementData before the dialog is shown. onCreateView then inflates the layout, fills the
 * title and content from that item and registers the fragment with DialogManager. The
 * AnnouncementDetailsView getters expose the bound widgets to other code. Both the close image and
 * the back key go through dismiss, which unregisters the fragment and may open one follow-up
 * dialog for binding a phone number or for identity verification.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.AnnouncementDetailsView;

/**
 * description :系统消息界面
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemMessageDialog extends DialogFragment implements AnnouncementDetailsView, View.OnClickListener, DialogInterface.OnKeyListener {

    private Context mContext;
    private TextView titleTv, timeTv, introTv, contentTv;
    private ImageView closeImg;
    private ReflectResource resource;
    /**
     * Read only in initView, so it must be set before onCreateView runs; when it is null, the
     * widgets keep whatever text the layout gives them.
     */
    private ResultItem resultItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init registers this fragment as well, but DialogManager keys entries by class name, so
        // the second addDialog just overwrites the same entry.
        init(this.getActivity());
        DialogManager.getInstance().addDialog(this);
        View view = resource.getLayoutView("dialog_announcement_details");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The title feature has to be removed here, before DialogFragment sets the returned view
        // as the dialog's content after onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        getDialog().setOnKeyListener(this);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void init(Context context) {
        DialogManager.getInstance().addDialog(this);
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    public void setAnnouncementData(ResultItem resultItem) {
        this.resultItem = resultItem;
    }

    private void initView(View view) {
        titleTv = resource.getWidgetView(view, "id_announcement_details_title");
        timeTv = resource.getWidgetView(view, "id_announcement_details_time");
        introTv = resource.getWidgetView(view, "id_announcement_details_intro");
        contentTv = resource.getWidgetView(view, "id_announcement_details_content");
        closeImg = resource.getWidgetView(view, "id_announcement_details_close");
        closeImg.setOnClickListener(this);
        if (null != resultItem) {
            titleTv.setText(resultItem.getString("title"));
            // The time and intro rows are hidden for system messages; only the item's title and
            // content strings are shown.
            timeTv.setVisibility(View.GONE);
            introTv.setVisibility(View.GONE);
            contentTv.setText(resultItem.getString("content"));
        }
    }

    @Override
    public TextView titleTv() {
        return titleTv;
    }

    @Override
    public TextView timeTv() {
        return timeTv;
    }

    @Override
    public TextView introTv() {
        return introTv;
    }

    @Override
    public TextView contentTv() {
        return contentTv;
    }

    @Override
    public ImageView closeView() {
        return closeImg;
    }

    @Override
    public void dismiss() {
        // The fragment leaves the registry and the follow-up prompt is chosen before the fragment
        // itself closes.
        DialogManager.getInstance().removeDialog(this);
        // At most one follow-up dialog opens. The phone binding prompt wins when no phone number
        // is stored and that prompt is enabled. Identity verification is checked only otherwise,
        // when no ID number is stored and its prompt is enabled.
        if (TextUtils.isEmpty(BtWanSharedPreferencesUtl.getInstance().getPhone()) && BTSDKConstants.isShowBindMobile()) {
            DialogUtl.showBindMobileDialog(mContext);
        }else if (TextUtils.isEmpty(BtWanSharedPreferencesUtl.getInstance().getIDno()) && BTSDKConstants.isShowAuthentication()) {
            DialogUtl.showAuthenticationDialog(mContext, 0);
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts once per press, on release of a back key that is not a repeat; returning false
        // leaves the event unconsumed, so the dialog's default handling still sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
            this.dismiss();
        }
        return false;
    }
}
