/*
 * Shows an advertisement image in a dialog during SDK start-up. Tapping the text or pressing back
 * reports init success to the init callback, marks the SDK initialized and closes the dialog.
 * Tapping the image opens jumpUrl in a browser and leaves the dialog open.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.ui.dialog.AdvertisementDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.utls.ImageLoaderUtl;
import com.sy.sdk.view.AdvertisementView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class AdvertisementPresenter implements DialogInterface.OnKeyListener {
    
    private Context mContext;
    
    private AdvertisementDialog dialog;
    
    private AdvertisementView view;
    
    private String imgPath;
    
    private String jumpUrl;
    
    public AdvertisementPresenter(Context cxt, AdvertisementView view,
                                  AdvertisementDialog dialog, String imgPath, String jumpUrl) {
        this.dialog = dialog;
        this.imgPath = imgPath;
        this.mContext = cxt;
        this.view = view;
        this.jumpUrl = jumpUrl;
    }
    
    public void initView() {
        ImageLoaderUtl.loadImage(mContext, imageView(), imgPath);
        // Taps within 100 ms after an accepted tap are dropped, so the init callback is not fired
        // twice by a double tap.
        RxView.clicks(textView()).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                CallbackManager.initCallback.initSucceed();
                BTSDKConstants.setInit(true);
                dismiss();
            }
        });
        dialog.getDialog().setOnKeyListener(this);
        // Builds an ACTION_VIEW intent with the browsable category, so a browser can handle the
        // link.
        RxView.clicks(imageView()).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void arg0) {
                Intent intent = new Intent();
                if (!jumpUrl.contains("http://") && !jumpUrl.contains("https://")) {
                    jumpUrl = "http://" + jumpUrl;
                }
                jumpUrl = jumpUrl.replaceAll(" ", "");
                intent.setData(Uri.parse(jumpUrl));
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                mContext.startActivity(intent);
            }
        });
        
    }
    
    private ImageView imageView() {
        return view.imageView();
    }
    
    private TextView textView() {
        return view.textView();
    }
    
    /**
     * dialog is nulled after dismissing, so later calls, such as a back press after the text tap,
     * do nothing.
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
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A single back release does the same as the text tap, and returning false leaves the
        // event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
            && event.getAction() == KeyEvent.ACTION_UP) {
            CallbackManager.initCallback.initSucceed();
            BTSDKConstants.setInit(true);
            dismiss();
        }
        return false;
    }
}
