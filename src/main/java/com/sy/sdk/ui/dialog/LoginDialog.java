/*
 * Shows the login screen in a dialog fragment that neither outside touches nor its cancel path can
 * close. onCreateView registers it with DialogManager and loads the layout and background by name
 * through ReflectResource. initView then looks up each widget and hands this dialog to a
 * LoginPresenter, which is given the LoginView getters. The back key is handled here: when the tag
 * ends with "Setting" it returns to the settings dialog, otherwise two presses within two seconds
 * end the process.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.presenter.LoginPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.LoginView;

@SuppressLint("NewApi")
public class LoginDialog extends DialogFragment implements LoginView, DialogInterface.OnKeyListener {

    //声明上下文对象
    private Context mContext;
    //获取资源工具的实例对象
    private ReflectResource resource;

    /**
     * 帐号、密码输入框、注册按钮、登录按钮、忘记密码按钮、自动登录复选框
     */
    private EditText accountET, pwdET;
    private Button loginBT;
    private TextView oneKPBT;
    private TextView registerBT;
    private TextView forgetPBT;
    private TextView phoneLogin;
    private CheckBox autoLoginCB;

    /**
     * Holds this same instance so the presenter can get the fragment back through dialog().
     */
    private LoginDialog dialog;
    private LoginPresenter presenter;

    // 是否从设置界面打开
    private boolean isFromSetting;

    /**
     * Defaults to the normal login flow; onCreateView overwrites the flag from the fragment tag.
     */
    public LoginDialog() {
        isFromSetting = false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();
        dialog = this;
        // The tag given when the fragment was shown picks the back-key behaviour, so a tag must be
        // supplied: getTag() returns null without one and endsWith would throw.
        isFromSetting = dialog.getTag().endsWith("Setting");
        // Registered before the view exists; dismiss removes it again.
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        //获取布局view
        View view = resource.getLayoutView("dialog_login");
        // With both off, the back key is not used to cancel and reaches onKey instead.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the account and password
        // fields.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // requestWindowFeature has to run before content is attached, which is why it sits here
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化数据
     */
    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }


    private void initView(View view) {

        //控件初始化
        accountET = resource.getWidgetView(view, "id_login_accountET");
        pwdET = resource.getWidgetView(view, "id_login_passwordET");
        loginBT = resource.getWidgetView(view, "id_login_loginBt");
        registerBT = resource.getWidgetView(view, "id_login_registerBt");
        oneKPBT = resource.getWidgetView(view, "id_login_one_key_play");
        forgetPBT = resource.getWidgetView(view, "id_login_forgetPasswordBt");
        autoLoginCB = resource.getWidgetView(view, "id_login_autoCB");
        phoneLogin = resource.getWidgetView(view, "id_login_phone_login");

        // Register and one-key-play entries share one switch: each is shown only when registration
        // is enabled.
        registerBT.setVisibility(BTSDKConstants.isRegisterEnabled()?View.VISIBLE:View.GONE);

        oneKPBT.setVisibility(BTSDKConstants.isRegisterEnabled()?View.VISIBLE:View.GONE);

        //监听返回键
        getDialog().setOnKeyListener(this);
        // Built last, after every widget field is set, so the LoginView getters it receives return
        // the looked-up widgets rather than null.
        presenter = new LoginPresenter(mContext, this);
        presenter.initView();
    }


    @Override
    public EditText accountET() {
        return accountET;
    }

    @Override
    public EditText pwdET() {
        return pwdET;
    }

    @Override
    public TextView registerBT() {
        return registerBT;
    }

    @Override
    public TextView oneKPBT() {
        return oneKPBT;
    }

    @Override
    public Button loginBT() {
        return loginBT;
    }

    @Override
    public TextView forgetPBT() {
        return forgetPBT;
    }

    @Override
    public CheckBox autoLoginCB() {
        return autoLoginCB;
    }

    @Override
    public LoginDialog dialog() {
        return dialog;
    }

    @Override
    public TextView phoneLogin() {
        return phoneLogin;
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release counts, so one press is not handled twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(isFromSetting){
                // From settings, back reopens the settings dialog and closes this one instead of
                // exiting.
                DialogUtl.showSettingDialog(mContext);
                this.dismiss();
            }else {
                // Example: a press at 10000 ms shows the toast and stores 10000; a second at 11500
                // ms gives 1500, not above 2000, so the process exits; one at 12500 ms gives 2500
                // and only shows the toast again. mExitTime starts at 0, so the first press takes
                // the toast branch.
                if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
                    Toast.makeText(mContext, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {

                    System.exit(-1);
                }
            }
            // Consuming the event stops the dialog's default back handling.
            return true;
        }
        // Other keys and the key-down half of back fall through to default handling.
        return false;
    }

    // 连续按两次退出 时间间隔
    private static final int INTERVAL = 2000;
    // 退出时间记录
    private long mExitTime;
}
