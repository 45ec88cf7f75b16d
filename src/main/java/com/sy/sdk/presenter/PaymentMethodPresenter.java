/*
 * Drives a tabbed payment dialog. It builds one page per payment method, keeps the pager on the
 * page that matches the checked radio button, and starts a payment request through
 * HttpManager.startPay when a page's button is clicked. Pages are appended in a fixed order: the
 * alipay, wechat, tenpay and rechargeable-card pages, then the platform-coin page only when
 * BTSDKConstants.isShowPlatform() is true. The radio handler relies on that order to choose page
 * indexes. Most buttons pass the presenter itself as the request callback, so its onSuccess and
 * onError handle the reply, while the rechargeable-card button uses its own inline callback.
 * initView must be called once after construction, because it fills the page list and wires every
 * listener.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.sy.sdk.able.PayDialogCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.DenominationAdapter;
import com.sy.sdk.adapter.MyViewPageAdapter;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.PaymentMethodDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.CharUtil;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.PaymentMethodView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Acts as both the dialog callback, whose onCall closes the dialog, and the shared request
 * callback for the payment buttons.
 */
@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class PaymentMethodPresenter implements PayDialogCallback, RequestCallback {

    private PaymentMethodDialog dialog;
    private PaymentMethodView view;
    private ReflectResource resource;
    // Page views in the order the init methods append them; the index of each view is the index
    // the radio handler passes to setCurrentItem.
    private List<View> fragments = new ArrayList<>();
    private MyViewPageAdapter adapter;
    private Context context;
    private PayParams payParams;
    // Index of the selected payment tab (0 to 4), passed to showPayWebDialog on success. It stays
    // -1 until the radio group's first emission, which happens as soon as initView subscribes.
    private int payStyle = -1;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    // Card type sent with a rechargeable-card payment. The default of 7 is the same value the CMCC
    // radio branch sets, so an unchanged selection still sends a card type.
    private int payType = 7;
    private DenominationAdapter denominationAdapter;
    // Passed unchanged as the last argument of every startPay call made here.
    private int payMode = 1;
    // Card face values offered by the denomination grid. The value at currentItem is both checked
    // against the amount and sent with the request.
    private int[] denominations = {10, 20, 30, 50, 100, 200, 300, 500};
    // Face values shown when the CDMA card type is checked. They equal the first seven entries of
    // denominations, so indexing denominations with currentItem gives the same value for either
    // list. For example, position 4 is 100 in both.
    private int[] cdmaDenominations = {10, 20, 30, 50, 100, 200, 300};
    // Grid position of the chosen card value. It is reset to 0 whenever the card type changes, so
    // it never points past the shorter CDMA list.
    private int currentItem = 0;
    // Kept as a field because checkedCoin restyles it both during page setup and later, from the
    // asynchronous coin refresh.
    private TextView payTv;

    // Only stores collaborators; no views are touched until initView runs.
    public PaymentMethodPresenter(PaymentMethodView paymentMethodView,
            Context activity, PaymentMethodDialog paymentMethodDialog, Bundle bundle, PayParams payParams,int payMode) {
        context = activity;
        dialog = paymentMethodDialog;
        view = paymentMethodView;
        resource = ReflectResource.getInstance(activity);
        this.payParams = payParams;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        this.payMode=payMode;
    }

    // Builds the pages and binds them to the pager, then links the radio group to the pager and
    // disables swiping, so that the radio group is the only way to change pages.
    public void initView() {
        // Must run before the adapter is created, since MyViewPageAdapter is given the
        // already-filled list.
        initFragments();
        adapter = new MyViewPageAdapter(fragments);
        viewPager().setAdapter(adapter);
        viewPager().setCurrentItem(0);
        // Checks the alipay button before the checkedChanges subscription below. RxBinding emits
        // the current checked id on subscribe, so payStyle becomes 0 and the pager stays on page
        // 0.
        RxRadioGroup.checked(radioGroup()).call(
                resource.getWidgetViewID("id_payment_method_alipay"));
        RxView.clicks(closeView()).throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        dismiss();
                    }
                });
        // Maps each radio id to a tab index and uses that same number for the page, so payStyle
        // and the visible page always agree. An id that matches none of the five leaves both
        // unchanged.
        RxRadioGroup.checkedChanges(radioGroup())
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer checkedId) {
                        int alipay = resource.getWidgetViewID("id_payment_method_alipay");
                        int wechat = resource.getWidgetViewID("id_payment_method_wecat");
                        int qq = resource.getWidgetViewID("id_payment_method_qq");
                        int phone = resource.getWidgetViewID("id_payment_method_phone");
                        int lucky = resource.getWidgetViewID("id_payment_method_lucky_coin");
                        if (checkedId == alipay) {
                            payStyle = 0;
                            viewPager().setCurrentItem(0);
                        } else if (checkedId == wechat) {
                            payStyle = 1;
                            viewPager().setCurrentItem(1);
                        } else if (checkedId == qq) {
                            payStyle = 2;
                            viewPager().setCurrentItem(2);
                        } else if (checkedId == phone) {
                            payStyle = 3;
                            viewPager().setCurrentItem(3);
                        } else if (checkedId == lucky) {
                            payStyle = 4;
                            viewPager().setCurrentItem(4);
                        }
                    }
                });
        // Returning true consumes every touch on the pager, so the user cannot swipe to a page
        // that the radio group does not show as checked.
        viewPager().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     *  加载支付方式
     */

    private void initFragments() {
        // This call order fixes the page indexes 0 to 4 that the radio handler in initView uses.
        // Reordering these lines would show the wrong page for a button.
        initAlipayFragment();
        initWeChatFragment();
        initTenFragment();
        initRechargeableFragment();
        if(BTSDKConstants.isShowPlatform()){
            initLuckyCoin();
        }
    }

    /**
     *   手机充值卡支付
     */

    private void initRechargeableFragment() {
        // Builds the rechargeable-card page: account and amount labels, an optional discount line,
        // a denomination grid, a card-type radio group, and a submit button that validates input
        // before requesting payment.
        View rechargeable_view = resource.getLayoutView("fragment_rechargeable_card_pay");
        RadioGroup radioGroup = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_type_radiogroup");
        TextView account_tv = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_type_account");
        TextView amount_tv = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_type_amount");
        TextView origPrice = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_type_origPrice");
        TextView disTv = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_type_dis");
        TextView rechargeNow_tv = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_recharge_now");
        GridView gridView = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_gridView");

        final EditText cardNum_et = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_cardNum");
        final EditText cardPwd_et = resource.getWidgetView(rechargeable_view,
                "id_rechargeable_card_cardPwd");
        cardNum_et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardPwd_et.setImeOptions(EditorInfo.IME_ACTION_DONE);

        float amount = payParams.getAmount();
        account_tv.setText("充值账号: " + sharedPreferencesUtl.getUserName());
        String amountText = "充值金额:" + payParams.getAmount() + "元";
        amount_tv.setText(CharUtil.getSpannableTextColor(amountText, payParams.getAmount() + ""));
        float orig = payParams.getOrigPrice();
        // The original price and discount are shown only when origPrice is positive and above the
        // amount. For example, amount 8 with origPrice 10 shows them, while origPrice 0 or 8 does
        // not.
        if (orig > 0 && orig > amount) {
            origPrice.setVisibility(View.VISIBLE);
            disTv.setVisibility(View.VISIBLE);
            String dis="折扣: "+BTSDKConstants.getDiscount()+ "折";
            disTv.setText(CharUtil.getSpannableTextColor(dis, BTSDKConstants.getDiscount()));
            origPrice.setText("原价: " + payParams.getOrigPrice() + "元");
        }
        // The adapter starts with the full list. The card-type subscription below replaces the
        // list on its first emission.
        denominationAdapter = new DenominationAdapter(denominations, context);
        gridView.setAdapter(denominationAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped position so that the submit handler reads the same value that
                // the grid highlights.
                denominationAdapter.setCurrentItem(position);
                currentItem = position;
            }
        });
        RxRadioGroup.checkedChanges(radioGroup).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer checkedId) {
                int cmcc = resource.getWidgetViewID("id_rechargeable_card_type_CMCC");
                int wcdma = resource.getWidgetViewID("id_rechargeable_card_type_WCDMA");
                int cdma = resource.getWidgetViewID("id_rechargeable_card_type_CDMA");
                // The three ternaries each keep the previous payType unless their id matches. An
                // id that matches none of them, such as -1 when nothing is checked, keeps the last
                // value.
                payType = checkedId == cmcc ? 7 : payType;
                payType = checkedId == wcdma ? 9 : payType;
                payType = checkedId == cdma ? 8 : payType;
                // CDMA swaps in the shorter list; every other id, including the initial emission
                // on subscribe, restores the full list. The selection is then reset to position 0
                // in both the adapter and the field.
                if (checkedId == cdma) {
                    denominationAdapter.setDenominations(cdmaDenominations);
                } else {
                    denominationAdapter.setDenominations(denominations);
                }
                denominationAdapter.setCurrentItem(0);
                currentItem = 0;
            }
        });
        // A one-second throttle, longer than the other buttons use, drops repeated taps while a
        // card request is being started.
        RxView.clicks(rechargeNow_tv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                String cardNum = cardNum_et.getText().toString();
                String cardPwd = cardPwd_et.getText().toString();
                // Card number and password must both be non-empty; each check shows a toast and
                // returns before any request is made.
                if (TextUtils.isEmpty(cardNum)) {
                    ToastUtls.getInstance().showToast(context, "请输入充值卡账号");
                    return;
                }
                if (TextUtils.isEmpty(cardPwd)) {
                    ToastUtls.getInstance().showToast(context, "请输入充值卡密码");
                    return;
                }
                // The chosen face value must cover the amount. For example, amount 25 with
                // position 1 (value 20) is rejected, while position 2 (value 30) passes. Equal
                // values pass.
                if (denominations[currentItem] < payParams.getAmount()) {
                    ToastUtls.getInstance().showToast(context, "充值卡面额不能小于充值金额");
                    return;
                }
                // The card number, password and chosen face value (as a string) fill the three
                // slots that the other pages send as "", "" and "0".
                HttpManager.startPay(1, context, new RequestCallback() {
                    @Override
                    public void onSuccess(int what, ResultItem resultItem) {
                        // Same handling as the presenter's onSuccess, plus a confirmation toast
                        // before the pay web dialog opens.
                        if (1 == resultItem
                                .getIntValue("status")) {
                            ToastUtls.getInstance().showToast(context, "发起成功");
                            ResultItem result = resultItem.getItem("data");
                            String orderId = result.getString("orderID");
                            String payUrl = result.getString("url");
                            DialogUtl.showPayWebDialog(context, orderId, payUrl, payParams.getAmount(),payStyle,payParams.getOrigPrice());
                            dismiss();
                        } else {
                            String msg = resultItem.getString("msg");
                            ToastUtls.getInstance().showToast(context, msg);
                        }
                    }

                    @Override
                    public void onError(int what, String ex) {
                        ToastUtls.getInstance().showToast(context, ex);
                    }
                }, BTSDKConstants.appId, BTSDKConstants.channelId,
                        sharedPreferencesUtl.getUserId(),
                        payParams.getServerID(), payParams.getServerNAME(),
                        payParams.getRoleID(), payParams.getRoleNAME(),
                        payParams.getProductID(), payParams.getProductNAME(),
                        payType, payParams.getAmount(),payParams.getOrigPrice(),
                        payParams.getExtension(),
                       cardNum,cardPwd, denominations[currentItem] + "", BTSDKConstants.appKey,
                        payMode);
            }
        });
        fragments.add(rechargeable_view);
    }

    /**
     * 财付通支付
     */

    private void initTenFragment() {
        // Builds the tenpay page from the shared alipay/wechat layout. It shows the same account,
        // amount and discount fields and sends payment type 6 when clicked.
        View tenpay_view = resource.getLayoutView("fragment_alipay_wechat_pay");
        TextView account_tv = resource.getWidgetView(tenpay_view,
                "id_alipy_wechat_account");
        TextView amount_tv = resource.getWidgetView(tenpay_view,
                "id_alipy_wechat_amount");
        TextView pay_tv = resource.getWidgetView(tenpay_view,
                "id_alipay_wechat_pay");
        TextView pay_qr = resource.getWidgetView(tenpay_view,
                "id_alipay_wechat_qr");
        TextView disTv = resource.getWidgetView(tenpay_view,
                "id_alipy_wechat_dis");
        float amount = payParams.getAmount();
        account_tv.setText("充值账号:" + sharedPreferencesUtl.getUserName());
        String amountText = "充值金额:" + payParams.getAmount() + "元";
        amount_tv.setText(CharUtil.getSpannableTextColor(amountText, payParams.getAmount() + ""));
        TextView origPrice = resource.getWidgetView(tenpay_view,
                "id_alipy_wechat_origPrice");
        float orig = payParams.getOrigPrice();
        if (orig > 0 && orig > amount) {
            origPrice.setVisibility(View.VISIBLE);
            disTv.setVisibility(View.VISIBLE);
            String dis="折扣: "+BTSDKConstants.getDiscount()+ "折";
            disTv.setText(CharUtil.getSpannableTextColor(dis, BTSDKConstants.getDiscount()));
            origPrice.setText("原价: " + payParams.getOrigPrice() + "元");
        }
        // This page has only the main button, so the layout's second button is hidden.
        pay_qr.setVisibility(View.GONE);
        pay_tv.setText(resource.getString("tenpay_pay"));
        RxView.clicks(pay_tv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                HttpManager.startPay(1, context, PaymentMethodPresenter.this,
                        BTSDKConstants.appId, BTSDKConstants.channelId,
                        sharedPreferencesUtl.getUserId(),
                        payParams.getServerID(), payParams.getServerNAME(),
                        payParams.getRoleID(), payParams.getRoleNAME(),
                        payParams.getProductID(), payParams.getProductNAME(),
                        6, payParams.getAmount(),payParams.getOrigPrice(), payParams.getExtension(), "", "", "0",
                        BTSDKConstants.appKey,
                        payMode);
            }
        });
        fragments.add(tenpay_view);
    }

    /**
     *  微信支付
     */

    private void initWeChatFragment() {
        // Builds the wechat page. The main button sends type 4 and the second button sends type 3;
        // both reply to the presenter's onSuccess/onError.
        View wechat_view = resource.getLayoutView("fragment_alipay_wechat_pay");
        TextView account_tv = resource.getWidgetView(wechat_view,
                "id_alipy_wechat_account");
        TextView amount_tv = resource.getWidgetView(wechat_view,
                "id_alipy_wechat_amount");
        TextView pay_tv = resource.getWidgetView(wechat_view,
                "id_alipay_wechat_pay");
        TextView pay_qr = resource.getWidgetView(wechat_view,
                "id_alipay_wechat_qr");
        TextView origPrice = resource.getWidgetView(wechat_view, "id_alipy_wechat_origPrice");
        TextView disTv = resource.getWidgetView(wechat_view,
                "id_alipy_wechat_dis");
        float amount = payParams.getAmount();
        account_tv.setText("充值账号:" + sharedPreferencesUtl.getUserName());
        String amountText = "充值金额:" + payParams.getAmount() + "元";
        amount_tv.setText(CharUtil.getSpannableTextColor(amountText, payParams.getAmount() + ""));
        float orig = payParams.getOrigPrice();
        if (orig > 0 && orig > amount) {
            origPrice.setVisibility(View.VISIBLE);
            disTv.setVisibility(View.VISIBLE);
            String dis="折扣: "+BTSDKConstants.getDiscount()+ "折";
            disTv.setText(CharUtil.getSpannableTextColor(dis, BTSDKConstants.getDiscount()));
            origPrice.setText("原价: " + payParams.getOrigPrice() + "元");
        }
        pay_tv.setText(resource.getString("wechat_pay"));
        // The 100 ms throttle ignores a second tap that arrives right after the first, which keeps
        // a double tap from starting two requests.
        RxView.clicks(pay_tv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                HttpManager.startPay(1, context, PaymentMethodPresenter.this,
                        BTSDKConstants.appId, BTSDKConstants.channelId,
                        sharedPreferencesUtl.getUserId(),
                        payParams.getServerID(), payParams.getServerNAME(),
                        payParams.getRoleID(), payParams.getRoleNAME(),
                        payParams.getProductID(), payParams.getProductNAME(),
                        4, payParams.getAmount(),payParams.getOrigPrice(),
                        payParams.getExtension(), "", "", "0",
                        BTSDKConstants.appKey,
                        payMode);
            }
        });
        RxView.clicks(pay_qr).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                HttpManager.startPay(1, context, PaymentMethodPresenter.this,
                        BTSDKConstants.appId, BTSDKConstants.channelId,
                        sharedPreferencesUtl.getUserId(),
                        payParams.getServerID(), payParams.getServerNAME(),
                        payParams.getRoleID(), payParams.getRoleNAME(),
                        payParams.getProductID(), payParams.getProductNAME(),
                        3, payParams.getAmount(),payParams.getOrigPrice(),
                        payParams.getExtension(), "", "", "0",
                        BTSDKConstants.appKey,
                        payMode);
            }
        });
        fragments.add(wechat_view);
    }

    /**
     * 支付宝支付
     */

    private void initAlipayFragment() {
        // Builds the alipay page on the same layout as wechat and tenpay. The main button sends
        // type 2 and the second button sends type 1.
        View alipay_view = resource.getLayoutView("fragment_alipay_wechat_pay");
        TextView account_tv = resource.getWidgetView(alipay_view,
                "id_alipy_wechat_account");
        TextView amount_tv = resource.getWidgetView(alipay_view,
                "id_alipy_wechat_amount");
        TextView pay_tv = resource.getWidgetView(alipay_view,
                "id_alipay_wechat_pay");
        TextView pay_qr = resource.getWidgetView(alipay_view,
                "id_alipay_wechat_qr");
        TextView origPrice = resource.getWidgetView(alipay_view, "id_alipy_wechat_origPrice");
        TextView disTv = resource.getWidgetView(alipay_view,
                "id_alipy_wechat_dis");
          float amount = payParams.getAmount();
        float orig = payParams.getOrigPrice();
        if (orig > 0 && orig > amount) {
            origPrice.setVisibility(View.VISIBLE);
            disTv.setVisibility(View.VISIBLE);
            String dis="折扣: "+BTSDKConstants.getDiscount()+ "折";
            disTv.setText(CharUtil.getSpannableTextColor(dis, BTSDKConstants.getDiscount()));
            origPrice.setText("原价:" + payParams.getOrigPrice() + "元");
        }
        account_tv.setText("充值账号:" + sharedPreferencesUtl.getUserName());
        String amountText = "充值金额:" + payParams.getAmount() + "元";
        amount_tv.setText(CharUtil.getSpannableTextColor(amountText, payParams.getAmount() + ""));

        pay_tv.setText(resource.getString("alipay_pay"));
        RxView.clicks(pay_tv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                HttpManager.startPay(1, context, PaymentMethodPresenter.this,
                        BTSDKConstants.appId, BTSDKConstants.channelId,
                        sharedPreferencesUtl.getUserId(),
                        payParams.getServerID(), payParams.getServerNAME(),
                        payParams.getRoleID(), payParams.getRoleNAME(),
                        payParams.getProductID(), payParams.getProductNAME(),
                        2, payParams.getAmount(), payParams.getOrigPrice(),payParams.getExtension(), "", "", "0",
                        BTSDKConstants.appKey,
                        payMode);
            }
        });
        RxView.clicks(pay_qr).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                HttpManager.startPay(1, context, PaymentMethodPresenter.this,
                        BTSDKConstants.appId, BTSDKConstants.channelId,
                        sharedPreferencesUtl.getUserId(),
                        payParams.getServerID(), payParams.getServerNAME(),
                        payParams.getRoleID(), payParams.getRoleNAME(),
                        payParams.getProductID(), payParams.getProductNAME(),
                        1, payParams.getAmount(), payParams.getOrigPrice() ,payParams.getExtension(), "", "", "0",
                        BTSDKConstants.appKey,
                        payMode);
            }
        });
        fragments.add(alipay_view);
    }
    /**
     * 平台币支付
     */

    private void initLuckyCoin() {
        // Builds the platform-coin page. It shows the cached coin balance at once, starts a
        // refresh request, and enables or disables the pay button according to the balance.
        View coin_view = resource.getLayoutView("fragment_lucky_coin");
        TextView account_tv = resource.getWidgetView(coin_view,
                "id_lucky_coin_account");
        TextView amount_tv = resource.getWidgetView(coin_view,
                "id_lucky_coin_amount");
        // payTv must be assigned before refreshCoin runs, because the refresh callback calls
        // checkedCoin, which reads this field.
        payTv = resource.getWidgetView(coin_view,
                "id_lucky_coin_pay");
        TextView luckyCoin = resource.getWidgetView(coin_view,
                "id_lucky_coin_lucky_coin");
        TextView origPrice = resource.getWidgetView(coin_view, "id_lucky_coin_origPrice");
        TextView disTv = resource.getWidgetView(coin_view,
                "id_lucky_coin_dis");
        float amount = payParams.getAmount();
        float orig = payParams.getOrigPrice();
        if (orig > 0 && orig > amount) {
            origPrice.setVisibility(View.VISIBLE);
            disTv.setVisibility(View.VISIBLE);
            String dis="折扣: "+BTSDKConstants.getDiscount()+ "折";
            disTv.setText(CharUtil.getSpannableTextColor(dis, BTSDKConstants.getDiscount()));
            origPrice.setText("原价: " + payParams.getOrigPrice() + "元");
        }
        // The request is asynchronous. The label set a few lines below uses the cached balance
        // until the reply overwrites it.
        refreshCoin(luckyCoin);
        account_tv.setText("充值账号:" + sharedPreferencesUtl.getUserName());
        String amountText = "充值金额:" + payParams.getAmount() + "元";
        amount_tv.setText(CharUtil.getSpannableTextColor(amountText, payParams.getAmount() + ""));
        luckyCoin.setText("您的平台币:" + BTSDKConstants.getPlatformCoin() + "个");
        // Styles the button from the cached balance now; refreshCoin's success path calls this
        // again with the fresh balance.
        checkedCoin();
        fragments.add(coin_view);
    }

    // Enables the coin pay button only when the balance covers the amount; otherwise it shows a
    // gray, non-clickable button with no click subscription.
    private void checkedCoin() {
        // The balance must be at least ten times the amount. For example, amount 6.0 needs 60
        // coins, so a balance of 59 disables the button and 60 enables it.
        if (BTSDKConstants.getPlatformCoin() < payParams.getAmount() * 10) {
            payTv.setText("平台币不足");
            payTv.setClickable(false);
            payTv.setFocusable(false);
            Drawable drawable = resource.getDrawable("shape_gray_radius");
            payTv.setBackground(drawable);
        } else {
            payTv.setText("平台币支付");
            payTv.setClickable(true);
            payTv.setFocusable(true);
            Drawable drawable = resource.getDrawable("shape_cut_radius");
            payTv.setBackground(drawable);
            // The subscription is added only in the sufficient branch, so a page that starts with
            // too few coins gets a click handler only after a refresh raises the balance.
            RxView.clicks(payTv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    HttpManager.startPay(1, context, PaymentMethodPresenter.this,
                            BTSDKConstants.appId, BTSDKConstants.channelId,
                            sharedPreferencesUtl.getUserId(),
                            payParams.getServerID(), payParams.getServerNAME(),
                            payParams.getRoleID(), payParams.getRoleNAME(),
                            payParams.getProductID(), payParams.getProductNAME(),
                            10, payParams.getAmount(), payParams.getOrigPrice(),payParams.getExtension(), "", "", "0",
                            BTSDKConstants.appKey,
                            payMode);
                }
            });
        }
    }

    private RadioGroup radioGroup() {
        return view.radioGroup();
    }

    private ViewPager viewPager() {
        return view.viewPager();
    }

    private ImageView closeView() {
        return view.closeView();
    }

    // Closes the dialog only if it exists and is not hidden, so repeated calls from close clicks,
    // onCall and success replies do nothing after the first.
    private void dismiss() {
        if (dialog != null && !dialog.isHidden()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCall() {
        dismiss();
    }

    // A status of 1 means success: the order id and URL are read from the nested "data" item,
    // passed with the amount, original price and current payStyle to the pay web dialog, and then
    // this dialog is closed. Any other status shows the server's "msg".
    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if (1 == resultItem
                .getIntValue("status")) {
            ResultItem result = resultItem.getItem("data");
            String orderId = result.getString("orderID");
            String payUrl = result.getString("url");
            DialogUtl.showPayWebDialog(context, orderId, payUrl, payParams.getAmount(),payStyle,payParams.getOrigPrice());
            dismiss();
        } else {
            String msg = resultItem.getString("msg");
            ToastUtls.getInstance().showToast(context, msg);
        }
    }

    // Shows the error text as a toast and leaves the dialog open, so the user can try again.
    @Override
    public void onError(int what, String ex) {
        ToastUtls.getInstance().showToast(context, ex);
    }

    //	 checkPlatformCoin
    private void refreshCoin(final TextView luckyCoin_tv) {
        // Fetches the coin balance. On status 1 it stores the balance in BTSDKConstants, rewrites
        // the label and re-runs checkedCoin.
        HttpManager.platcoin(9, context, new RequestCallback() {
            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                if (1 == resultItem
                        .getIntValue("status")) {
                    String data = resultItem.getString("data");
                    // Integer.valueOf throws NumberFormatException if "data" is not a decimal
                    // integer string.
                    int platformCoin = Integer.valueOf(data);
                    BTSDKConstants.setPlatformCoin(platformCoin);
                    luckyCoin_tv.setText("您的平台币:" + BTSDKConstants.getPlatformCoin() + "个");
                    checkedCoin();
                }
            }
            // A failed refresh changes nothing, so the cached balance and the current button state
            // stay as they are.
            @Override
            public void onError(int what, String ex) {
            }
        }, BTSDKConstants.appId, BTSDKConstants.channelId, BTSDKConstants.appKey);
    }

}
