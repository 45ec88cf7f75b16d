/*
 * Shows the announcement popup as a framework dialog fragment whose layout, widgets and window
 * background are all looked up by name through ReflectResource. When its view is created it
 * registers with DialogManager, styles the dialog window, finds the close image, the list and the
 * empty-state image, and hands them to an AnnouncementPresenter through the AnnouncementView
 * accessors. dismiss removes the dialog from DialogManager before closing, pairing the
 * registration made in onCreateView.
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
import android.widget.ListView;

import com.sy.sdk.presenter.AnnouncementPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AnnouncementView;

/**
 * 公告对话框
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnnouncementDialog extends DialogFragment implements AnnouncementView {

    /**
     * Activity the fragment is attached to at view creation; both the resource loader and the
     * presenter are built from it.
     */
    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private ListView recyclerView;
    private ImageView emptyImageView;
    private AnnouncementPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init has to run first, because every name lookup below goes through the loader it
        // creates.
        init(getActivity());
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_announcement");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The dialog fragment sets the dialog's content only after onCreateView returns, so this
        // no-title request still comes before any content, as the window requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(v);
        return v;
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }


    private void initView(View v) {
        // The presenter reads these fields back through the accessors, so all three must be
        // assigned before it is created.
        imageView = resource.getWidgetView(v, "id_announcement_close");
        recyclerView = resource.getWidgetView(v, "id_announcement_recycle");
        emptyImageView = resource.getWidgetView(v, "id_announcement_empty");
        presenter = new AnnouncementPresenter(this, mContext, this);
        presenter.initView();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Returns null until onCreateView has run; the presenter is the caller that depends on it
     * being set.
     */
    @Override
    public ImageView imageView() {
        return imageView;
    }

    @Override
    public ListView recyclerView() {
        return recyclerView;
    }


    /**
     * Every close that goes through this method also drops the dialog from DialogManager's
     * registry.
     */
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public ImageView emptyImageView() {
        return emptyImageView;
    }
}
