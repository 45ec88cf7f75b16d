/*
 * Shows a payment page in a WebView inside a dialog fragment and, when its view is built, starts
 * PayQueryServer with the order id, amount and pay style. The setters must be called before the
 * fragment creates its view, since initView reads these fields there. Web links load inside the
 * WebView, while any other scheme goes to the system as a view intent. The instance is kept in a
 * static field, and in landscape onStart resizes the window from the screen height.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.ui.server.PayQueryServer;
import com.sy.sdk.utls.ScreenUtl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class PayDialog extends DialogFragment {

    //显示网页的对象
    public WebView webView;

    //关闭按钮控件对象
    private ImageView closeImage;

    //存放网页的url地址
    private String url, orderId;

    // Sent to the query service together with the order id and pay style.
    private float amount;

    private int payStyle;

    private float origPrice;

    public static PayDialog getPayDialog() {
        return payDialog;
    }

    // Set in init, so it refers to the instance whose view was created most recently.
    public static PayDialog payDialog;

    private Context mContext;
    //获取资源工具的实例对象
    private ReflectResource resource;

    // Pixel sizes captured in onCreateView for the landscape sizing in onStart.
    private int
            dp10,
            statusBarHeight,
            screenHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();
        dp10 = ScreenUtl.getInstance(mContext).dip2px(10);
        statusBarHeight = ScreenUtl.getInstance(mContext).getStatusBarHeight();
        screenHeight = ScreenUtl.getInstance(mContext).getScreenHeight();
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_pay");

        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));

        getDialog().setCanceledOnTouchOutside(false);
        initView(view);

        return view;
    }

    @Override
    public void onStart() {
        // Example: landscape with screenHeight 1080, statusBarHeight 60 and dp10 30 gives hi =
        // 1080 - 60 - 60 = 960 and wi = 960 / 9 * 10 = 1060, because integer division yields 106
        // before the multiply. In portrait the window keeps its layout size.
        if(!ScreenUtl.isScreenOrientationPortrait(mContext)){
            int hi = screenHeight - statusBarHeight - dp10 * 2;
            int wi = hi / 9 * 10;
            getDialog().getWindow().setLayout(wi, hi);
        }
        super.onStart();
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
        payDialog = this;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setPayStyle(int payStyle) {
        this.payStyle = payStyle;
    }

    public void setOrigPrice(float origPrice) {
        this.origPrice = origPrice;
    }

    private void initView(View view) {
        // The service starts before the page loads, with whatever values were set; unset fields go
        // out as null or 0.
        startServer(orderId);
        closeImage = resource.getWidgetView(view, "id_pay_close");
        webView = resource.getWidgetView(view, "id_pay_webView");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.getSettings().setJavaScriptEnabled(true);//启用支持javascript
        // 自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded in this same WebView; any other scheme, such as
                // a payment app link, is opened through an ACTION_VIEW intent. Both branches
                // return true, so the WebView's default handling is skipped.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
        });

        // 添加监听事件
        RxView.clicks(closeImage)
                .throttleFirst(1000,TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                PayDialog.this.dismiss();
            }
        });

    }

    // PayQueryServer reads the order id, amount as a float and pay style as an int.
    private void startServer(String orderId) {
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount);
        intent.putExtra("payStyle", payStyle);
        intent.setClass(mContext, PayQueryServer.class);
        mContext.startService(intent);
    }

    /**
     *
     * @param scheme 如:alipays://
     * @return 是否安装
     *
     */
    public boolean isValid(String scheme) {
        // Matches activities only, with no flags; a non-empty list means some installed app can
        // handle the scheme.
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (list.isEmpty()) {
            return false;
        }
        return true;
    }

    // Unregisters from DialogManager before closing, pairing the addDialog in onCreateView.
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
