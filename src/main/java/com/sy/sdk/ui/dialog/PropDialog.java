/*
 * Shows a prop list as a dialog fragment. onCreateView inflates a named layout, finds the close
 * icon and the list, and builds a PropPresenter that reads them back through the PropView getters.
 * The gear id and PropCheckCallback must be set before the view is created, because both go into
 * the presenter's constructor at that point. The fragment registers with DialogManager when its
 * view is built and unregisters in dismiss, and onStart sizes the window.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.sy.sdk.able.PropCheckCallback;
import com.sy.sdk.presenter.PropPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.view.PropView;

@SuppressLint("NewApi")
public class PropDialog extends DialogFragment implements PropView {

    private ReflectResource resource;
    private Context mContext;
    private ImageView imageView;
    private ListView listView;
    private String gear_id;
    private PropPresenter presenter;
    private PropCheckCallback callback;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        init(getActivity());
        View view = resource.getLayoutView("dialog_prop_v");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // This runs here, before the fragment sets the returned view as the dialog's content,
        // because a window feature cannot be requested after content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(view);
        return view;
    }
    private void initView(View view) {
        imageView = resource.getWidgetView(view,"id_prop_close");
        listView = resource.getWidgetView(view,"id_prop_list");
        presenter = new PropPresenter(mContext, this, gear_id, callback, this);
        presenter.init();
    }
    private void init(Context context){
        DialogManager.getInstance().addDialog(this);
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }
    public void setCallback(PropCheckCallback callback) {
        this.callback = callback;
    }

    public void setGear_id(String gear_id) {
        this.gear_id = gear_id;
    }

    @Override
    public void onStart() {
        // Width and height are each the screen size less dip2px(100). For example, with a 1080 px
        // wide screen and dip2px(100) giving 300, the dialog is 780 px wide.
        int dialogWidth = ScreenUtl.getInstance(mContext).getScreenWidth() - ScreenUtl.getInstance(mContext).dip2px(100);
        int dialogHeight = ScreenUtl.getInstance(mContext).getScreenHeight() - ScreenUtl.getInstance(mContext).dip2px(100);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        super.onStart();
    }
    @Override
    public ImageView imageView() {
        return imageView;
    }

    @Override
    public ListView listView() {
        return listView;
    }
    @Override
    public void dismiss() {
        // The fragment is unregistered before super.dismiss, so DialogManager no longer holds it
        // once it closes.
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

}
