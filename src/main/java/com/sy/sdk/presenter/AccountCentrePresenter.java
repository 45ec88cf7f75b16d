/*
 * Runs a three-page user centre (account, gift list, speed-up) whose layouts and widgets are
 * looked up by name through ReflectResource. initView inflates the pages on a worker thread, then
 * posts LOAD to adapterHandler, which binds the ViewPager, listeners and data and starts the
 * network calls on the thread that built the presenter. Gift data is paged: getGifts sends results
 * to onSuccess, which hands the list to GiftStructureBiz; that calls back onStructure, which
 * appends to giftModels and posts to handler to redraw the list. The shared fields page,
 * isRequest, isHaveGift and oldVisibleIndex decide when the next page may load, and onClick with
 * GETGIFT claims a code for the row at currentPosition.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.GiftModeStructureCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.able.UserCenterCallback;
import com.sy.sdk.adapter.GiftListViewAdapter;
import com.sy.sdk.adapter.MyViewPageAdapter;
import com.sy.sdk.biz.GiftStructureBiz;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.GiftModel;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.AccountCentreDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.AccountCentreView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 用户中心
 */
@SuppressLint("NewApi")
public class AccountCentrePresenter extends BasePrsenter implements UserCenterCallback, RequestCallback, GiftModeStructureCallback, GiftListViewAdapter.OnButtonClickListener {

    /**
     * Each value serves as both a request code and a handler message: REFRESH for the first gift
     * page and list redraws, LOAD for load-more requests and the bind message. onSuccess only
     * tells GETGIFT apart from the others.
     */
    private static final int REFRESH = 0;
    private static final int LOAD = 1;
    private static final int GETGIFT = 3;

    // 所有界面控件
    private TextView iDTextView, recharge, announcement, feedback, platformCoin;
    private ImageView imageView, addImg, subImg;
    private Switch speedSwitch;
    private SeekBar seekBar;
    private TextView textView;

    // 礼包界面控件
    private ListView giftListView;
    private ImageView emptyView;

    private View accountView, giftView, speedView;// 三个界面

    private AccountCentreView centreView;//用户中心界面
    /**
     * initFragments adds the pages in this order, so index 0 is account, 1 is gifts and 2 is
     * speed, matching the setCurrentItem calls in radioGroupOnChecked.
     */
    private ArrayList<View> fragments = new ArrayList<>();//界面集合 0,1,2
    private MyViewPageAdapter centerAdapter;//适配器

    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    private GiftStructureBiz biz;
    private ArrayList<GiftModel> giftModels = new ArrayList<>();
    private GiftListViewAdapter giftAdapter;

    private AccountCentreDialog centreDialog;//dialog = 用户中心可以被隐藏
    private Context mContext;
    private ReflectResource resource;

    //礼包
    private int lastVisibleItemPosition;//最后一个可见的itme
    /**
     * Set in onClick by indexOf on giftModels; the GETGIFT branch of onSuccess writes the claimed
     * code into the model at this index.
     */
    private int currentPosition;//当前点击位置

    //加速
    private int speed;//进度
    private int maxSpeed;//最大加速
    /**
     * Starts at 1 for the first request and is only incremented by the scroll listener, just
     * before each load-more request.
     */
    private int page = 1;//礼包页码
    /**
     * Starting at -1 lets the first load-more pass the check oldVisibleIndex <
     * lastVisibleItemPosition even when the last visible index is 0.
     */
    private int oldVisibleIndex = -1;//上次加载更多时最后可见item的索引

    /**
     * Cleared when a response has no data or list; once false, the scroll listener never asks for
     * another page.
     */
    private boolean isHaveGift = true;//礼包是否有数据
    /**
     * Set after the first page request and cleared in both onSuccess and onError; while true the
     * scroll listener will not load more.
     */
    private boolean isRequest = false;//是否正在请求

    /**
     * Only stores references; no views exist until initView has run and LOAD has been handled.
     */
    public AccountCentrePresenter(AccountCentreView centreView, Context mContext, AccountCentreDialog centreDialog, Bundle savedInstanceState) {
        this.centreDialog = centreDialog;
        this.centreView = centreView;
        this.mContext = mContext;
        resource = ReflectResource.getInstance(mContext);
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        biz = new GiftStructureBiz();
    }

    //在子线程加载界面，完成后交给主线程绑定
    public void initView() {
        // Runs initFragments off the main thread, then posts LOAD to adapterHandler so all view
        // binding, listeners and network calls happen on the main thread only after the three page
        // views exist.
        new Thread() {
            public void run() {
                initFragments();
                adapterHandler.sendEmptyMessage(LOAD);
            }
        }.start();
    }

    //设置ViewPager适配器
    private void setViewpagerAdapter() {
        // Must run after initFragments has filled fragments, which the LOAD message ordering
        // guarantees.
        centerAdapter = new MyViewPageAdapter(fragments);
        viewPager().setAdapter(centerAdapter);
    }

    //拦截viewpager的touch事件
    private void viewPagerOnTouch() {
        viewPager().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops swiping between pages, so only the radio group
                // changes the page.
                return true;
            }
        });
    }

    //监听属性切换
    private void radioGroupOnChecked() {
        radioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // IDs are resolved by name on each change and compared with checkedId, which is
                // why this is an if-chain and not a switch.
                int accountId = resource.getWidgetViewID("id_index_account");
                int giftId = resource.getWidgetViewID("id_index_gift");
                int speedId = resource.getWidgetViewID("id_index_speed");
                int exitId = resource.getWidgetViewID("id_index_exit");
                if (checkedId == accountId) {
                    viewPager().setCurrentItem(0);
                } else if (checkedId == giftId) {
                    viewPager().setCurrentItem(1);
                } else if (checkedId == speedId) {
                    viewPager().setCurrentItem(2);
                } else if (checkedId == exitId) {//注销登录
                    // Checking the account tab fires this listener again with accountId, so page 0
                    // is shown and the exit tab does not stay selected. The login flag is cleared
                    // only when a logout callback is registered.
                    group.check(accountId);
                    sharedPreferencesUtl.setAutoLogin(false);
                    if (CallbackManager.logoutCallback != null) {
                        BTSDKConstants.setLogin(false);
                        CallbackManager.logoutCallback.onLogout();
                    }
                    ViewManager viewManager = ViewManager.getInstance();
                    viewManager.hideSuspensionBall();
                    viewManager.hideGMBall();
                    centreDialog.dismiss();
                }
            }
        });
    }

    public void onCancel() {
        ViewManager viewManager = ViewManager.getInstance();
        // Shows the suspension ball again at the coordinates stored in BTSDKConstants, reversing
        // the hide done on logout.
        viewManager.showSuspensionBall(mContext, BTSDKConstants.getBallX(), BTSDKConstants.getBallY());
    }

    //添加界面View
    private void initFragments() {
        // Runs on the worker thread and only inflates and finds widgets. The no-argument init
        // methods attach data and listeners later from adapterHandler.
        accountView = resource.getLayoutView("fragment_account");
        initAccountEvent(accountView);
        fragments.add(accountView);

        giftView = resource.getLayoutView("fragment_gift");
        initGiftEvent(giftView);
        fragments.add(giftView);

        speedView = resource.getLayoutView("fragment_speed_up");
        initSpeedEvent(speedView);
        fragments.add(speedView);
    }

    /**
     * 和fragment对应去找对应的控件
     */

    private void initAccountEvent(View view) {
        // This overload only looks widgets up in the inflated layout; the no-argument overload
        // fills them once LOAD is handled.
        imageView = resource.getWidgetView(view, "id_fragment_account_setting");
        iDTextView = resource.getWidgetView(view, "id_fragment_account_Id");
        recharge = resource.getWidgetView(view, "id_fragment_account_recharge");
        announcement = resource.getWidgetView(view, "id_fragment_account_announcement");
        feedback = resource.getWidgetView(view, "id_fragment_account_feedback");
        platformCoin = resource.getWidgetView(view, "id_fragment_account_platformCoin");
    }

    private void initAccountEvent() {
        //平台币
        platformCoin.setVisibility(BTSDKConstants.isShowPlatform() ? View.VISIBLE : View.INVISIBLE);
        // Shows the cached coin count; refreshCoin overwrites this text when its response arrives.
        platformCoin.setText("平台币:" + BTSDKConstants.getPlatformCoin() + " 个");
        iDTextView.setText("ID:" + sharedPreferencesUtl.getUserName());//设置用户ID
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each entry opens its own dialog and then closes the user centre through dismiss.
                DialogUtl.showSettingDialog(mContext);
                dismiss();
            }
        });
        recharge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtl.showRechargeDialog(mContext);
                dismiss();
            }
        });
        announcement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtl.showAnnouncementDialog(mContext);
                dismiss();
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtl.showFeedbackDialog(mContext);
                dismiss();
            }
        });
    }

    private void initGiftEvent(View view) {
        // Replaces the instance made in the constructor.
        biz = new GiftStructureBiz();
        // The adapter is built over the giftModels list, so onStructure appending to it followed
        // by notifyDataSetChanged shows the new rows.
        giftAdapter = new GiftListViewAdapter(mContext, giftModels);
        emptyView = resource.getWidgetView(view, "id_fragment_gift_emptyView");
        giftListView = resource.getWidgetView(view, "id_fragment_gift_recycle");
    }

    private void initGiftEvent() {
        // The empty view stays visible while the adapter has no rows.
        giftListView.setEmptyView(emptyView);
        giftListView.setAdapter(giftAdapter);
        getGifts(REFRESH, page);
        isRequest = true;

        giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Example: with 10 rows, itemsLastIndex is 9. If onScroll saw first=4 and
                // visible=6, lastVisibleItemPosition is 9, so page becomes 2 and oldVisibleIndex
                // becomes 9. Stopping at the bottom again does nothing until new rows push the
                // last visible index past 9.
                int itemsLastIndex = giftAdapter.getCount() - 1;   //数据集最后一项的索引
                        /*
                         加载更多功能的代码
                         scrollState == SCROLL_STATE_IDLE表示listView处于静止状态
                         是这个状态是就加载数据
                         */
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (lastVisibleItemPosition == itemsLastIndex) {  //如果到最后
                        if (oldVisibleIndex < lastVisibleItemPosition && isHaveGift && !isRequest) {   //上次加载时的可见索引 < 当前最后可见索引
                            page++;
                            getGifts(LOAD, page);
                            oldVisibleIndex = lastVisibleItemPosition;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last row on screen, read later by onScrollStateChanged when
                // scrolling stops.
                lastVisibleItemPosition = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // Row button clicks come back to onClick(GiftModel) on this presenter.
        giftAdapter.setOnButtonClickListener(this);
    }

    private void initSpeedEvent(View view) {
        speedSwitch = resource.getWidgetView(view, "id_speed_switch");
        subImg = resource.getWidgetView(view, "id_speed_sub");
        addImg = resource.getWidgetView(view, "id_speed_add");
        seekBar = resource.getWidgetView(view, "id_speed_seek");
        textView = resource.getWidgetView(view, "id_speed_speed");
        // Restores the saved speed level before the controls are bound.
        speed = sharedPreferencesUtl.getSpeed();
    }

    private void initSpeedEvent() {
        // maxSpeed is filled in asynchronously and stays 0 until a status-1 reply arrives, so
        // until then the add button only shows the toast.
        HttpManager.maxSpeed(REFRESH, mContext, new RequestCallback() {
            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                if (1 == resultItem.getIntValue("status")) {
                    maxSpeed = resultItem.getIntValue("data");
                }
            }

            @Override
            public void onError(int what, String error) {

            }
        }, BTSDKConstants.appId, BTSDKConstants.channelId, BTSDKConstants.appKey);

        seekBar.setProgress(speed);
        // Level 0 is shown as x0.5, and any other level n as xn.
        textView.setText(speed == 0 ? "x0.5" : "x" + speed);
        // Disabling the seek bar and consuming its touches leaves the +/- buttons as the only way
        // to change the speed.
        seekBar.setEnabled(false);
        speedSwitch.setVisibility(View.GONE);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // throttleFirst passes the first click and drops any others within the next 100 ms. Each
        // accepted click lowers the speed by one, down to 0, and saves it.
        RxView
                .clicks(subImg)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void click) {
                        if (speed > 0) {
                            speed = speed - 1;
                            seekBar.setProgress(speed);
                            sharedPreferencesUtl.setSpeed(speed);
                            if (0 == speed) {
                                textView.setText("x0.5");
                            } else {
                                textView.setText("x" + speed);
                            }
                        }
                    }
                });

        RxView
                .clicks(addImg)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void click) {
                        // The speed can only rise while it is below maxSpeed. At the limit the
                        // click only shows the toast.
                        if (speed < maxSpeed) {
                            speed = speed + 1;
                            seekBar.setProgress(speed);
                            sharedPreferencesUtl.setSpeed(speed);
                            textView.setText("x" + speed);
                        } else {
                            ToastUtls.getInstance().showToast(mContext, "充值满100元，即可开启超级加速");
                        }
                    }
                });
    }

    /**
     * 刷新用户平台币
     *
     * @param platformCoin
     */
    private void refreshCoin(final TextView platformCoin) {
        // Uses its own callback instead of the presenter's onSuccess. On status 1 it updates the
        // global coin count and then the label.
        HttpManager.platcoin(9, mContext, new RequestCallback() {
            @Override
            public void onSuccess(int what, ResultItem resultItem) {
                if (1 == resultItem.getIntValue("status")) {
                    int coin = resultItem.getIntValue("data");
                    BTSDKConstants.setPlatformCoin(coin);
                    platformCoin.setText("平台币:" + BTSDKConstants.getPlatformCoin() + " 个");
                }
            }

            @Override
            public void onError(int what, String error) {
            }
        }, BTSDKConstants.appId, BTSDKConstants.channelId, BTSDKConstants.appKey);
    }

    /**
     * 礼包领取数据
     *
     * @param what
     * @param page
     */
    private void getGifts(int what, int page) {
        // Passes this presenter as the callback, so every page result reaches onSuccess tagged
        // with what.
        HttpManager.giftList(what, mContext, this, BTSDKConstants.appId, BTSDKConstants.channelId, sharedPreferencesUtl.getUserId(), page, BTSDKConstants.appKey);
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // Cleared before the status check, so a failed reply also lets the next load-more go
        // ahead.
        isRequest = false;
        if (1 == resultItem.getIntValue("status")) {
            ResultItem item = resultItem.getItem("data");
            switch (what) {
                case GETGIFT:
                    String code = item.getString("card");
                    ToastUtls.getInstance().showToast(mContext, "礼包码为: " + code);
                    // Storing the code in statu switches the row from claiming to copying on its
                    // next click (see onClick).
                    giftModels.get(currentPosition).setStatu(code);
                    giftAdapter.notifyDataSetChanged();
                    break;
                default:
                    // A missing data item or list marks that there are no more gifts. Otherwise
                    // the list goes to biz, which reports back through onStructure.
                    if (null != item && null != item.getItems("list")) {
                        biz.structure(item.getItems("list"), this);
                    } else {
                        isHaveGift = false;
                    }
                    break;
            }
        } else {
            ToastUtls.getInstance().showToast(mContext, resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        isRequest = false;
        // Shows the error text as a toast and releases isRequest.
        ToastUtls.getInstance().showToast(mContext, error);
    }

    @Override
    public void onStructure(List<GiftModel> models) {
        // An empty result appends nothing and leaves isHaveGift unchanged, so a later scroll may
        // still ask for the next page.
        if (null != models && !models.isEmpty()) {
            giftModels.addAll(models);
            // Posts to handler rather than notifying directly, so the adapter redraws on the
            // handler's thread whichever thread onStructure runs on.
            handler.sendEmptyMessage(REFRESH);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores msg.what; any message redraws the gift list.
            giftAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs once per LOAD from initView. The coin request goes first, then the pager and
            // tabs are wired, then each page is filled.
            refreshCoin(platformCoin);
            setViewpagerAdapter();
            radioGroupOnChecked();
            viewPagerOnTouch();
            initAccountEvent();
            initGiftEvent();
            initSpeedEvent();
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(GiftModel model) {
        // indexOf finds the model by equals. An empty statu means it is not claimed yet, so a
        // GETGIFT request is sent with the device IMEI; otherwise the stored code is copied.
        currentPosition = giftModels.indexOf(model);
        if (TextUtils.isEmpty(model.getStatu())) {
            HttpManager.getGift(GETGIFT, mContext, this, BTSDKConstants.appId, BTSDKConstants.channelId, sharedPreferencesUtl.getUserId(), model.getGiftId(), TelephoneUtl.getImei(mContext), BTSDKConstants.appKey);
        } else {
            BeanUtl.copyToClipboard(mContext, model.getStatu());
            ToastUtls.getInstance().showToast(mContext, "已复制到剪切板,请尽快使用");
        }
    }

    /**
     * 返回RadioGroup
     */
    private RadioGroup radioGroup() {
        // Widgets come from the AccountCentreView passed to the constructor.
        return centreView.radioGroup();
    }

    /**
     * 返回ViewPager
     */
    private ViewPager viewPager() {
        return centreView.viewPager();
    }

    //用户中心可见时将其关闭
    private void dismiss() {
        // Closes the dialog only when it exists and is showing; onCall from UserCenterCallback
        // goes through the same check.
        if (centreDialog != null) {
            if (centreDialog.isVisible()) {
                centreDialog.dismiss();
            }
        }
    }

    @Override
    public void onCall() {
        dismiss();
    }
}
