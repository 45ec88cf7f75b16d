/*
 * Hosts the account centre as a DialogFragment. It registers itself with DialogManager when its
 * view is created, and unregisters both on cancel and on dismiss. Its layout and background come
 * from ReflectResource by name. The tab group and pager are looked up and passed, together with
 * the saved state, to AccountCentrePresenter, which reads them back through AccountCentreView and
 * sets up the pages.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.sy.sdk.presenter.AccountCentrePresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AccountCentreView;

/**
 * description :工作台用户中心 (account, gift and speed pages plus the logout tab)
 */
@SuppressLint("NewApi")
public class AccountCentreDialog extends DialogFragment implements AccountCentreView {

    private Context mContext;
    private ReflectResource resource;
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private AccountCentrePresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        DialogManager.getInstance().addDialog(this);
        resource = ReflectResource.getInstance(mContext);
        View view = resource.getLayoutView("dialog_account_centre");
        // Clearing ALT_FOCUSABLE_IM lets text fields inside the dialog bring up the soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // This runs before the view is returned, that is, before the dialog's content is set, as
        // requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(view, savedInstanceState);
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        radioGroup = resource.getWidgetView(view, "id_index_radiogroup");
        viewPager = resource.getWidgetView(view, "id_index_viewpager");
        // The saved state is handed to the presenter as is; it is null on a first creation.
        presenter = new AccountCentrePresenter(this, mContext, this, savedInstanceState);
        presenter.initView();
    }

    @Override
    public RadioGroup radioGroup() {
        return radioGroup;
    }

    @Override
    public ViewPager viewPager() {
        return viewPager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key (or a touch outside) closes the centre: the floating ball comes back.
        DialogManager.getInstance().removeDialog(this);
        // The presenter's cancel hook runs before the base class finishes cancelling.
        presenter.onCancel();
        super.onCancel(dialog);
    }

    @Override
    public void dismiss() {
        // A cancel by Back does not pass through this method, which is why onCancel also
        // unregisters.
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
