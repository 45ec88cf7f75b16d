/*
 * Lets a user pick one of several accounts and then completes the login with the chosen account.
 * Callers set the account list, mobile, token, password and tag before showing. The adapter's
 * note-edit listener opens another dialog, and its start-game listener starts a checkSwitchUser
 * request that answers through onSuccess and onError. A successful answer stores the user's
 * details, reports a login or switch through CallbackManager, and may open one follow-up dialog.
 */
package com.sy.sdk.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.SelectAccountAdapter;
import com.sy.sdk.model.AccountModel;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.utls.StatisticalUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class SelectAccountDialog extends DialogFragment implements RequestCallback {

    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private ListView listView;
    private SelectAccountAdapter adapter;
    private ArrayList<AccountModel> models = new ArrayList<>();
    private String tag;
    private String mobile;
    private String token;
    private String password;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    private ViewManager viewManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        resource = ReflectResource.getInstance(mContext);
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        viewManager = ViewManager.getInstance();
        View view = resource.getLayoutView("dialog_select_account");
        getDialog().setCanceledOnTouchOutside(false);
        // The dialog is not cancelable, so the back key cannot close it; the user must pick an
        // account or use the close icon.
        getDialog().setCancelable(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(view);
        return view;
    }

    private void initView(View view) {
        imageView = resource.getWidgetView(view, "id_select_close");
        listView = resource.getWidgetView(view, "id_select_listview");
        adapter = new SelectAccountAdapter(mContext, models);
        adapter.setOnNoteEditListener(new SelectAccountAdapter.OnNoteEditListener() {
            @Override
            public void onNoteEdit(AccountModel model) {
                // The current session values and the full account list go with the chosen model to
                // the note editor, and this dialog closes in its place.
                DialogUtl.showEditNoteDialog(getActivity(), tag, mobile, password, token, models, model);
                dismiss();
            }
        });
        adapter.setOnStartGameListener(new SelectAccountAdapter.OnStartGameListener() {
            @Override
            public void onStartGame(AccountModel model) {
                // Request code 123 is what onSuccess and onError receive as what, and neither
                // checks it. The chosen model's user name is checked together with the mobile and
                // token set by the caller.
                HttpManager.checkSwitchUser(123, mContext,
                                            SelectAccountDialog.this, mobile, model.getUserName(),
                                            token, BTSDKConstants.getAppId(), BTSDKConstants.getAppKey(),
                                            BTSDKConstants.getChannelId(), TelephoneUtl.getImei(mContext));
            }
        });
        listView.setAdapter(adapter);
        RxView.clicks(imageView)
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        DialogUtl.showLoginDialog(mContext, tag);
                        dismiss();
                    }
                });
    }

    /**
     * This replaces the list reference. It must be called before the view is created, since
     * initView builds the adapter from whatever list is held then.
     */
    public void setModels(ArrayList<AccountModel> models) {
        this.models = models;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * tag is passed on to the login and note dialogs and tested with endsWith after a successful
     * switch, so it must be set before the dialog is shown.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // Status 1 means the switch succeeded, and its data object is processed. Any other value
        // shows the server's msg, clears the login and auto-login flags, and returns to the login
        // dialog.
        if (1 == resultItem.getIntValue("status")) {
            doLoginResult(resultItem.getItem("data"));
        } else {
            ToastUtls.getInstance().showToast(mContext, resultItem.getString("msg"));
            BTSDKConstants.setLogin(false);
            sharedPreferencesUtl.setAutoLogin(false);
            DialogUtl.showLoginDialog(mContext, tag);
            dismiss();
        }
    }

    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext, error);
        dismiss();
    }

    private void doLoginResult(ResultItem resultItem) {
        String userName = resultItem.getString("username");
        StatisticalUtl.setLoginSuccessBusiness(userName);
        // These locals shadow the token and mobile fields. The callbacks get the token from the
        // response, and the bind-mobile check uses the response's mobile, while setSP stores the
        // caller's mobile.
        String token = resultItem.getString("token");
        String mobile = resultItem.getString("mobile");
        String uid = resultItem.getString("id");
        String IDno = resultItem.getString("id_card");
        String IDname = resultItem.getString("id_name");
        String iconUrl = resultItem.getString("icon_url");
        int platformCoin = resultItem.getIntValue("platform_money");
        BTSDKConstants.setPlatformCoin(platformCoin);
        BTSDKConstants.setNew(false);
        BTSDKConstants.setQuestionContractEnabled(resultItem.getBooleanValue("question_contract_enabled", 1));
        int speed = resultItem.getIntValue("max_speed");
        int currentSpeed = sharedPreferencesUtl.getSpeed();
        // This keeps the smaller of the server maximum and the stored speed. With max_speed 2 and
        // a stored 5, the stored value becomes 2, while a stored 1 stays 1.
        sharedPreferencesUtl.setSpeed(Math.min(speed, currentSpeed));
        setSP(userName, mobile, uid, IDno, IDname, iconUrl);
        // Opened from the settings screen: report an account switch instead of a fresh login
        if (tag.endsWith("Setting")) {
            CallbackManager.onSwitchCallback.onSwitchCallback(userName, token);
        } else {
            CallbackManager.loginCallback.onSuccess(userName, token);
        }
        if (sharedPreferencesUtl.getShowFloat()) {
            viewManager.showSuspensionBall(mContext, 0, ScreenUtl.getInstance(mContext).getScreenHeight() / 2);
        }
        // At most one follow-up dialog opens. An announcement comes first; otherwise binding a
        // mobile if the response has none; otherwise identity authentication if no ID number came
        // back.
        if (null != BTSDKConstants.getAnnouncementData()) {
            DialogUtl.showSystemMessageDialog(mContext, BTSDKConstants.getAnnouncementData());
        } else if (TextUtils.isEmpty(mobile) && BTSDKConstants.isShowBindMobile()) {
            DialogUtl.showBindMobileDialog(mContext);
        } else if (TextUtils.isEmpty(IDno) && BTSDKConstants.isShowAuthentication()) {
            DialogUtl.showAuthenticationDialog(mContext, 0);
        }
        dismiss();
    }
    private void setSP(String userName, String mobile, String uid, String IDno, String IDname, String iconUrl) {
        sharedPreferencesUtl.setLoginStyle(1);
        sharedPreferencesUtl.setUserName(userName);
        sharedPreferencesUtl.setPhone(mobile);
        sharedPreferencesUtl.setUserId(uid);
        sharedPreferencesUtl.setIDno(IDno);
        sharedPreferencesUtl.setIDnoName(IDname);
        sharedPreferencesUtl.setIconUrl(iconUrl);
        sharedPreferencesUtl.setTradingAccount(this.mobile);
        sharedPreferencesUtl.setTradingPassword(password);
        // The caller's mobile and password are also written as a JSON string through FileUtl. A
        // JSONException is only printed, and the login flag below is set either way.
        JSONObject object = new JSONObject();
        try {
            object.put("tradingMobile", this.mobile);
            object.put("tradingPassword", password);
            FileUtl.saveAccount(mContext, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BTSDKConstants.setLogin(true);
    }
}
