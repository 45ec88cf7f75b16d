/*
 * Shows one announcement's details as a DialogFragment. The id set before showing is passed, when
 * the view is created, to AnnouncementDetailsPresenter, which fills the title, time, intro and
 * content views and uses the close image through AnnouncementDetailsView. The dialog registers
 * with DialogManager on view creation and unregisters in dismiss.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy.sdk.presenter.AnnouncementDetailsPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AnnouncementDetailsView;

/**
 * description :工作台 系统公告 详细内容界面 (loaded by id through AnnouncementDetailsPresenter)
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnnouncementDetailsDialog extends DialogFragment implements AnnouncementDetailsView {

    private Context mContext;
    private ReflectResource resource;
    private TextView titleTv, timeTv, introTv, contentTv;
    private ImageView closeImg;
    private int announcementId;
    private AnnouncementDetailsPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        DialogManager.getInstance().addDialog(this);
        resource = ReflectResource.getInstance(mContext);
        View view = resource.getLayoutView("dialog_announcement_details");
        // Touches outside the window do not close the details.
        getDialog().setCanceledOnTouchOutside(false);
        // Cleared so that the window does not block the soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Called before the view is returned, while window features can still be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(view);
        return view;
    }

    /**
     * Must be called before the dialog is shown; the presenter reads it once, in initView().
     */
    public void setAnnouncementId(int id) {
        this.announcementId = id;
    }

    private void initView(View view) {
        titleTv = resource.getWidgetView(view, "id_announcement_details_title");
        timeTv = resource.getWidgetView(view, "id_announcement_details_time");
        introTv = resource.getWidgetView(view, "id_announcement_details_intro");
        contentTv = resource.getWidgetView(view, "id_announcement_details_content");
        closeImg = resource.getWidgetView(view, "id_announcement_details_close");
        // announcementId is handed over here, once; if it was never set, it is the field's default
        // of 0.
        presenter = new AnnouncementDetailsPresenter(mContext, this, this, announcementId);
        presenter.initView();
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
        // The close image field is exposed under the interface's closeView name.
        return closeImg;
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        // Unregisters before the base dismiss, mirroring addDialog in onCreateView.
        super.dismiss();
    }
}
