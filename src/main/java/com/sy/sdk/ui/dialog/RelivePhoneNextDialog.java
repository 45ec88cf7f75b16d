/*
 * Shows the second step of removing a phone binding as a dialog fragment. It has a phone label, a
 * get-code action, a code input and two further actions, all driven by RelivePhoneNextPresenter.
 * onCreateView registers with DialogManager, inflates a named layout, binds the five widgets, and
 * then creates and starts the presenter, which reads them through the RelivePhoneNextView getters.
 * The fragment stays registered until dismiss removes it.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.presenter.RelivePhoneNextPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.RelivePhoneNextView;

@TargetApi(11)
public class RelivePhoneNextDialog extends DialogFragment implements RelivePhoneNextView {

    private Context mContext;
    private ReflectResource resource;
    private TextView phoneTv;
    private TextView getCodeTv;
    private TextView nextTv;
    private TextView noRelieveTv;
    private EditText codeEt;
    private RelivePhoneNextPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mContext is set here and again in init. Both use the hosting activity, which also backs
        // the resource lookups.
        mContext = getActivity();
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_relieve_phone_next");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Window features must be requested before content is set, and for a dialog fragment that
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    private void initView(View view) {
        phoneTv = resource.getWidgetView(view, "id_reliece_bind_next_phone");
        getCodeTv = resource.getWidgetView(view, "id_reliece_bind_next_get_code");
        nextTv = resource.getWidgetView(view, "id_reliece_bind_next_bind_now");
        noRelieveTv = resource.getWidgetView(view, "id_reliece_bind_next_next_time");
        codeEt = resource.getWidgetView(view, "id_reliece_bind_next_code");
        // The presenter is built last, after all five widget fields are filled, because its
        // initView reads them back through the getters.
        presenter = new RelivePhoneNextPresenter(this, mContext, this);
        presenter.initView();
    }

    @Override
    public TextView phoneTv() {
        return phoneTv;
    }

    @Override
    public TextView getCodeTv() {
        return getCodeTv;
    }

    @Override
    public TextView nextTv() {
        return nextTv;
    }

    @Override
    public TextView noRelieveTv() {
        return noRelieveTv;
    }

    @Override
    public EditText codeEt() {
        return codeEt;
    }

    @Override
    public void dismiss() {
        // Removal comes before super.dismiss, so this path leaves no closed fragment registered.
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
