package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.ui.dialog.UpdateDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.UpdateView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 升级提示: an optional update may be declined (init then completes for the game); "update"
 * opens the download progress screen.
 */
@SuppressLint("NewApi")
public class UpdatePresenter extends BasePrsenter {

    private UpdateView view;
    private Context mContext;
    private UpdateDialog dialog;
    private boolean isMandatory;
    private String updateUrl;

    /**
     * isMandatory and updateUrl are passed on unchanged so a failed download can reopen this same
     * prompt.
     */
    public UpdatePresenter(UpdateView view, Context context, UpdateDialog dialog, boolean isMandatory, String updateUrl) {
        this.view = view;
        this.mContext = context;
        this.dialog = dialog;
        this.isMandatory = isMandatory;
        this.updateUrl = updateUrl;
    }

    public void initView() {
        // A mandatory update cannot be declined.
        noUpdateTv().setVisibility(isMandatory ? View.GONE : View.VISIBLE);
        // throttleFirst ignores repeat taps within one second, so initSucceed is not reported
        // twice.
        RxView.clicks(noUpdateTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // initSdkData marked init done but left initSucceed to this branch, as the
                // advertisement does when it is closed.
                fragmentDialogDismiss(dialog);
                CallbackManager.initCallback.initSucceed();
            }
        });
        RxView.clicks(updateTv()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The progress dialog opens before this one closes, so no prompt-less gap appears.
                DialogUtl.showUpdatingDialog(mContext, updateUrl, isMandatory);
                fragmentDialogDismiss(dialog);
            }
        });
    }

    private TextView noUpdateTv() {
        return view.noUpdateTv();
    }

    private TextView updateTv() {
        return view.updateTv();
    }
}
