/*
 * Shows the start-up advertisement as a DialogFragment. When its view is created it registers with
 * DialogManager, inflates its layout by name, and passes the image path and jump URL, both set
 * beforehand, to AdvertisementPresenter. The presenter works on the picture and the skip text
 * through AdvertisementView. dismiss unregisters from DialogManager before the dialog closes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sy.sdk.presenter.AdvertisementPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AdvertisementView;

/**
 * description :启动广告界面 (the picture opens ad_url; the skip text or Back completes init)
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdvertisementDialog extends DialogFragment implements AdvertisementView {

    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private TextView textView;
    private String imgPath;
    private String jumpUrl;
    private AdvertisementPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Registered on view creation; dismiss below removes the entry.
        DialogManager.getInstance().addDialog(this);
        resource = ReflectResource.getInstance(mContext);
        View view = resource.getLayoutView("dialog_advertisement");
        // Only the skip text or Back may close it, since closing is what completes init.
        getDialog().setCanceledOnTouchOutside(false);
        // Requested before the view is returned, while the window feature can still be set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(view);
        return view;
    }

    /**
     * Call this and setJumpUrl() before showing; the presenter gets both once, in initView().
     */
    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    private void initView(View view) {
        imageView = resource.getWidgetView(view, "id_advertisement_img");
        textView = resource.getWidgetView(view, "id_advertisement_skip");
        // Values set after this line never reach the presenter; fields never set are passed as
        // null.
        presenter = new AdvertisementPresenter(mContext, this, this, imgPath, jumpUrl);
        presenter.initView();
    }

    @Override
    public ImageView imageView() {
        // The picture and the skip text are read by the presenter through these two getters.
        return imageView;
    }

    @Override
    public TextView textView() {
        return textView;
    }

    @Override
    public void dismiss() {
        // Unregisters first, so that DialogManager no longer lists the dialog once it closes.
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
