/*
 * Shows the user's feedback questions in a pull-to-refresh list, with links to a screen for
 * writing new feedback and to a detail screen for each entry. onCreateView registers with
 * DialogManager, styles the window and calls initView. initView builds the list with a header row,
 * wires the close, input and back-key handlers, registers this object as the refresh, item-click
 * and data-change listener, and requests page 1 with request code 16. Replies come back to
 * onSuccess or onError on this same object. For code 16 the shared models list, which the adapter
 * also holds, is cleared and then refilled by doResult.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.OnDataChangeListener;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.FeedbackListAdapter;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.FeedbackModel;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.activity.FeedbackInputActivity;
import com.sy.sdk.ui.activity.QuestionDetailsActivity;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Implements the refresh, request, data-change and item-click callbacks itself, so each
 * registration in initListener and each HttpManager call hands over this same object.
 */
@SuppressLint("NewApi")
public class FeedbackDialog extends DialogFragment implements SwipeRefreshLayout.OnRefreshListener, RequestCallback, OnDataChangeListener, AdapterView.OnItemClickListener {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 应用资源访问工具类
     */
    private ReflectResource resource;
    /**
     * 界面上显示的控件
     */
    private ImageView imageView;
    private ListView listView;
    private TextView textView;
    /**
     * A second inflation of the list-row layout, added above the data rows as a header; it
     * occupies list position 0.
     */
    private View headView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 反馈列表的适配器
     */
    private FeedbackListAdapter adapter;
    /**
     * 反馈列表的数据对象
     */
    private List<FeedbackModel> models = new ArrayList<FeedbackModel>();
    /**
     * 当前数据所在的页数
     */
    private int page = 1;


    public FeedbackDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取上下文和资源管理类的实例
        init(getActivity());
        // 将能取消的弹窗实例加入队列
        DialogManager.getInstance().addDialog(this);
        // 获取当前弹窗的视图
        View view = resource.getLayoutView("dialog_feedback");
        // 设置点击空白不能取消
        getDialog().setCanceledOnTouchOutside(false);
        // 允许弹窗内的输入框弹出软键盘
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置圆角背景
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        // 初始化弹窗界面灯控件的监听
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化上下文对象和资源管理类的对象
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    /**
     * 初始化弹窗界面控件的监听
     *
     * @param view
     */
    private void initView(View view) {
        imageView = resource.getWidgetView(view, "id_feedback_close");
        listView = resource.getWidgetView(view, "id_feedback_list");
        textView = resource.getWidgetView(view, "id_feedback_input");
        headView = resource.getLayoutView("item_feedback_list");
        // Only this header copy gets the fixed background; the data rows come from the adapter.
        resource.getWidgetView(headView, "id_feedback_list_layout").setBackgroundColor(Color.parseColor("#f7f5f7"));
        refreshLayout = resource.getWidgetView(view, "id_feedback_refresh");
        // 给列表设置头部导航条,必须设置在adapter设置前
        listView.addHeaderView(headView);
        // 初始化适配器
        adapter = new FeedbackListAdapter(mContext, models);
        // 设置适配器
        listView.setAdapter(adapter);
        // 返回用户中心
        RxView.clicks(imageView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Shows the user center dialog and then dismisses this one; the 1000 ms throttle
                // ignores repeat taps within a second.
                DialogUtl.showUserCenterDialog(mContext);
                dismiss();
            }
        });
        // 去意见反馈界面
        RxView.clicks(textView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // This dialog stays open behind the input screen; its list reloads only through
                // onRefresh or onDataChange.
                startActivity(new Intent(mContext, FeedbackInputActivity.class));
            }
        });
        // 逐层返回
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press delivers both a down and an up event. Reacting only to a
                // non-repeated ACTION_UP runs the switch to the user center once per press.
                // Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    DialogUtl.showUserCenterDialog(mContext);
                    dismiss();
                }
                return false;
            }
        });
        // 初始化事件监听
        initListener();
        // 发起获取数据的请求
        request(16, page);
        // 记录当前界面的屏幕方向
        BTSDKConstants.setCONFIGURATION(getActivity().getRequestedOrientation());
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // 设置刷新的监听
        refreshLayout.setOnRefreshListener(this);
        // 设置列表的点击监听
        listView.setOnItemClickListener(this);
        // 数据改变后的监听
        CallbackManager.registerOnDataChangeListener(this);
    }

    /**
     * 请求数据
     *
     * @param what
     * @param page
     */
    private void request(int what, int page) {
        // Every load in this class uses request code 16, which onSuccess treats as a full reload.
        HttpManager.getQuestion(what, mContext, this, page);
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        // Passes null to the same registration call used in initListener, in place of this dialog.
        CallbackManager.registerOnDataChangeListener(null);
        super.dismiss();
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and repeats the initial load.
        page = 1;
        request(16, page);
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // The spinner is stopped on every reply, whatever its status; onError does the same.
        refreshLayout.setRefreshing(false);
        if (1 == resultItem.getIntValue("status")) {
            switch (what) {
                // Code 16 clears the list before doResult appends, so a reload replaces the rows
                // instead of adding to them. Any other code would append to what is already shown.
                case 16:
                    models.clear();
                    // Redraws right after clearing, so the adapter reflects the empty list even if
                    // doResult adds nothing.
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // 对当前获取的数据做下一步处理
            doResult(resultItem.getItem("data"));
        } else {
            // A reply with a status other than 1 leaves the current rows untouched and only shows
            // the server's message.
            ToastUtls.getInstance().showToast(mContext, resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        // A failed request also keeps the current rows.
        refreshLayout.setRefreshing(false);
        ToastUtls.getInstance().showToast(mContext, error);
    }

    /**
     * 对当前获取的数据做下一步处理
     *
     * @param item
     */
    private void doResult(ResultItem item) {
        // A missing data object adds no rows, so the list stays as cleared above; a missing list
        // still triggers a redraw, which shows the cleared rows.
        if (null != item) {
            // Each entry of data.list becomes one FeedbackModel, appended in server order. As a
            // result, list index i shows at row position i + 1, below the header.
            List<ResultItem> items = item.getItems("list");
            if (null != items) {
                for (ResultItem resultItem : items) {
                    FeedbackModel model = new FeedbackModel();
                    model.setState(resultItem.getIntValue("status"));
                    model.setTime(resultItem.getString("modify_time"));
                    model.setTitle(resultItem.getString("title"));
                    model.setId(resultItem.getIntValue("id"));
                    model.setOrderNum(resultItem.getString("order_id"));
                    models.add(model);
                }

            }
            // 列表数据刷新
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChange() {
        // A data-change callback from CallbackManager triggers the same page-1 reload as
        // pull-to-refresh.
        page = 1;
        request(16, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so taps on it are ignored. A tap on the first data row arrives
        // as position 1 and opens models.get(0), passing its id and state to the detail screen.
        if (position > 0) {
            startActivity(new Intent(mContext, QuestionDetailsActivity.class).putExtra("questionId", models.get(position - 1).getId())
                    .putExtra("questionState", models.get(position - 1).getState()));
        }
    }
}
