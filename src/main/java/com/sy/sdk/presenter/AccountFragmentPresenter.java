/*
 * Fills the account page from widgets held by an AccountFragmentView: it shows the cached platform
 * coin count and the user name, then subscribes to clicks on four entries. Each entry opens its
 * dialog through DialogUtl and then calls centerCallback.onCall, if a callback was given, so the
 * host can close itself. initView has to run after the view has created its widgets, since every
 * accessor just delegates to it.
 */
package com.sy.sdk.presenter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.UserCenterCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.AccountFragmentView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 账号fragmentPresenter
 */
public class AccountFragmentPresenter {
    /**
     * Holds all widgets; the private accessors below only forward to it.
     */
    private AccountFragmentView view;
    /**
     * May be null; each click handler checks it before calling onCall.
     */
    private UserCenterCallback centerCallback;
    private Context mContext;
    private BtWanSharedPreferencesUtl preferencesUtl;

    public AccountFragmentPresenter(AccountFragmentView view, Context mContext, UserCenterCallback centerCallback) {
        this.mContext = mContext;
        this.view = view;
        this.centerCallback = centerCallback;
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();
    }

    public void initView() {
        //平台币
        platformCoin().setText(":" + BTSDKConstants.getPlatformCoin() + "个");
        iDTextView().setText("ID:" + preferencesUtl.getUserName());

        //处理设置
        RxView.clicks(imageView())
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void click) {
                        DialogUtl.showSettingDialog(mContext);
                        if (null != centerCallback) {
                            centerCallback.onCall();
                        }
                    }
                });
        //处理充值
        RxView.clicks(recharge())
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void click) {
                        DialogUtl.showRechargeDialog(mContext);
                        if (null != centerCallback) {
                            centerCallback.onCall();
                        }
                    }
                });
        //处理公告
        RxView.clicks(announcement())
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void click) {
                        DialogUtl.showAnnouncementDialog(mContext);
                        if (null != centerCallback) {
                            centerCallback.onCall();
                        }
                    }
                });

        //处理意见反馈
        RxView.clicks(feedback())
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void click) {
                        DialogUtl.showFeedbackDialog(mContext);
                        if (null != centerCallback) {
                            centerCallback.onCall();
                        }
                    }
                });
    }

    private ImageView imageView() {
        return view.imageView();
    }

    private TextView iDTextView() {
        return view.iDTextView();
    }

    private TextView recharge() {
        return view.recharge();
    }

    private TextView announcement() {
        return view.announcement();
    }

    private TextView feedback() {
        return view.feedback();
    }

    /**
     * Public, unlike the other accessors, so other code can reach the coin label through this
     * presenter.
     */
    public TextView platformCoin() {
        return view.platformCoin();
    }
}
