/*
 * Drives the phone-number registration dialog. initView attaches throttled click handlers that
 * check the input and send requests through HttpManager, with this object as the RequestCallback.
 * Each request carries GETCODE, REGISTER or LOGIN, and that code comes back as `what` in onSuccess
 * or onError to choose the handling. A successful registration is followed by a login with the
 * remembered phoneNum and password; a successful login stores the user data, notifies the client
 * callbacks and closes the dialog. A one-second Timer counts down the get-code button by posting
 * to the handler, and dismiss() stops it before closing.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.PhoneRegisterDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.StatisticalUtl;
import com.sy.sdk.utls.TelephoneUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.PhoneRegisterView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * ClassName:PhoneRegisterPresenter.java Description: 手机注册Presenter
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class PhoneRegisterPresenter implements RequestCallback, DialogInterface.OnKeyListener {
	// Set to null by dismiss(); onSuccess checks for null so that responses arriving after the
	// dialog closed are ignored.
	private PhoneRegisterDialog dialog;
	private PhoneRegisterView registerView;
	private Context mContext;
	private ReflectResource resource;
	private BtWanSharedPreferencesUtl sharedPreferencesUtl;
	// Request codes handed to HttpManager and returned as `what` in the callbacks; onSuccess
	// switches on them.
	private static final int GETCODE = 0;
	private static final int REGISTER = 1;
	private static final int LOGIN = 2;
	// Captured when the register button is clicked, then reused by doRegistResult for the
	// automatic login and by setSP for storage.
	private String phoneNum;
	private String password;
	private ViewManager viewManager;

	/**
	 * @param cxt
	 *            上下文
	 * @param view
	 *            {@link PhoneRegisterView}
	 */
	public PhoneRegisterPresenter(Context cxt, PhoneRegisterView view,
			PhoneRegisterDialog dialog) {
		this.dialog = dialog;
		mContext = cxt;
		registerView = view;
		resource = ReflectResource.getInstance(mContext);
		sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
		viewManager = ViewManager.getInstance();
	}

	/**
	 * 初始化view及监听事件
	 */
	public void initView() {
		registerStyleTv().setText(resource.getString("account_register"));
		// throttleFirst drops every click that comes within 100 ms of the last accepted one, so a
		// double tap sends one request.
		RxView.clicks(registerBt()).throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void arg0) {
						// Checks run in order (phone, code, password, then length); the first
						// failure shows a toast and returns without sending anything.
						phoneNum = phoneET().getText().toString();
						if (TextUtils.isEmpty(phoneNum)) {
							ToastUtls.getInstance().showToast(mContext,
									"请输入手机号");
							return;
						}
						String code = codeEt().getText().toString();
						if (TextUtils.isEmpty(code)) {
							ToastUtls.getInstance().showToast(mContext,
									"请输入验证码");
							return;
						}
						password = pwdET().getText().toString();
						if (TextUtils.isEmpty(password)) {
							ToastUtls.getInstance().showToast(mContext,
									"请输入密码");
							return;
						} else {
							// The length must be from 6 to 16 inclusive: 5 characters is rejected
							// and 16 is accepted.
							if (6 > password.length()
									|| 16 < password.length()) {
								ToastUtls.getInstance().showToast(mContext,
										"请设置6~16位的密码");
								return;
							}
						}
						// Sent with REGISTER, so a successful response goes to doRegistResult.
						HttpManager.registerByPhone(REGISTER, mContext,
								PhoneRegisterPresenter.this, code, phoneNum,
								password, BTSDKConstants.appId,
								BTSDKConstants.channelId,
								BTSDKConstants.appKey,
								TelephoneUtl.getImei(mContext),
								TelephoneUtl.getDeviceBrand(),
								TelephoneUtl.getSystemModel(),
								TelephoneUtl.getSystemVersion());
					}
				});

		RxView.clicks(registerStyleTv())
				.throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {

					@Override
					public void call(Void arg0) {
						// Switches to account registration with the same dialog tag, saves login
						// style 0, then closes this dialog.
						DialogUtl.showAccountRegisterDialog(mContext, dialog
								.getTag());
						// 存储当前的注册方式
						sharedPreferencesUtl.setLoginStyle(0);
						dismiss();
					}
				});

		RxView.clicks(getcode()).throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {

					@Override
					public void call(Void arg0) {
						String phone = phoneET().getText().toString();
						// An empty or invalid number returns silently, with no toast and no
						// request.
						if (TextUtils.isEmpty(phone)
								|| !BeanUtl.checkIsMobile(phone)) {
							return;
						}
						// startTimer first resets the button to clickable; it only becomes
						// unclickable at the first tick, one second later.
						startTimer();
						HttpManager.getCode(GETCODE, 1, mContext,
								PhoneRegisterPresenter.this, BTSDKConstants
										.appId, phone, BTSDKConstants
										.appKey);
					}
				});

		RxView.clicks(backTv()).throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {

					@Override
					public void call(Void arg0) {
						//新用户显示试玩界面 老用户显示登陆界面
						if (BTSDKConstants.isNew()) {
							DialogUtl.showOneKeyPlayDialog(mContext,
									dialog.getTag());
						} else {
							DialogUtl.showLoginDialog(mContext, "Login");
						}
						dismiss();
					}
				});
		RxView.clicks(oneKeyPlayTv())
				.throttleFirst(100, TimeUnit.MILLISECONDS)
				.subscribe(new Action1<Void>() {

					@Override
					public void call(Void arg0) {
						DialogUtl.showOneKeyPlayDialog(mContext, dialog
								.getTag());
						dismiss();
					}
				});
		// The back key is handled in onKey below.
		dialog.getDialog().setOnKeyListener(this);
		phoneET().setImeOptions(EditorInfo.IME_ACTION_NEXT);
		pwdET().setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	private EditText phoneET() {
		return registerView.phoneET();
	}

	private EditText pwdET() {
		return registerView.pwdET();
	}

	private EditText codeEt() {
		return registerView.codeEt();
	}

	private Button registerBt() {
		return registerView.registerBt();
	}

	private Button getcode() {
		return registerView.getcode();
	}

	private TextView registerStyleTv() {
		return registerView.registerStyleTv();
	}

	private TextView backTv() {
		return registerView.backTv();
	}

	private TextView oneKeyPlayTv() {
		return registerView.oneKeyPlayTv();
	}

	// Only the first call has any effect, because the dialog is then null. It also stops the
	// countdown so no tick touches the button afterwards.
	private void dismiss() {
		if (dialog != null && !dialog.isHidden()) {
			cancelTimer();
			dialog.dismiss();
			dialog = null;
		}
	}

	private Timer timer;
	private TimerTask task;
	// Seconds left in the countdown; cancelTimer puts it back to 60.
	private int time = 60;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};

	/**
	 * 开启定时器
	 */
	private void startTimer() {
		// Stops any earlier countdown and resets time to 60, so a second click restarts from the
		// beginning.
		cancelTimer();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Trace: tick 1 shows "(59)", tick 59 shows "(1)", and at tick 60 time
						// reaches 0 and cancelTimer brings the button back.
						time--;
						if (time == 0) {
							cancelTimer();
						} else {
							getcode().setClickable(false);
							getcode().setText("(" + time + ")" + "重新获取");
							Drawable drawable = resource
									.getDrawable("shape_gray_radius");
							getcode().setBackground(drawable);
						}
					}
				});
			}
		};
		// The first tick runs after 1000 ms, then one every 1000 ms on the Timer thread.
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * 停止定时器
	 */
	private void cancelTimer() {
		// Can be called again with no countdown running; it always puts the button back to
		// clickable, its default text and the theme background.
		if (timer != null)
			timer.cancel();
		if (task != null)
			task.cancel();

		timer = null;
		task = null;
		time = 60;
		
		getcode().setClickable(true);
		getcode().setText("获取验证码");
		Drawable drawable = resource.getDrawable("shape_theme_radius");
		getcode().setBackground(drawable);
	}

	@Override
	public void onSuccess(int what, ResultItem resultItem) {
		if (dialog == null) return; // the dialog was dismissed while the request ran
		// Status 1 is the success branch; the "data" item goes to the register and login handlers,
		// and GETCODE does not use it.
		if (1 == resultItem.getIntValue("status")) {
			ResultItem item = resultItem.getItem("data");
			switch (what) {
			case GETCODE:
				ToastUtls.getInstance().showToast(mContext, "验证码发送成功,请注意查收");
				break;
			case REGISTER:
				// 注册成功
				doRegistResult(item);
				break;
			case LOGIN:
				// 登陆成功
				doLoginResult(item);
				break;
			default:
				break;
			}
		} else {
			// On failure the server's "msg" is shown; only a failed login is also reported to
			// loginCallback.
			ToastUtls.getInstance().showToast(mContext,
					resultItem.getString("msg"));
			if (LOGIN == what) {
				//封装登录信息给客户端
				CallbackManager.loginCallback.onFail(resultItem.getString("msg"));
			}
		}
	}

	/**
	 * 登录请求结果
	 * 
	 * @param resultItem
	 */
	private void doLoginResult(ResultItem resultItem) {
		// Reads the login response, records statistics, stores the user, notifies the client and
		// picks a follow-up dialog; dismiss() comes last because dialog.getTag() is read before
		// it.
		String userName = resultItem.getString("username");
		StatisticalUtl.setLoginSuccessBusiness(userName);
		String token = resultItem.getString("token");
		String mobile = resultItem.getString("mobile");
		String uid = resultItem.getString("id");
		String IDno = resultItem.getString("id_card");
		String IDname = resultItem.getString("id_name");
		String iconUrl = resultItem.getString("icon_url");
		int platform=resultItem.getIntValue("platform_money");
		BTSDKConstants.setPlatformCoin(platform);
		int speed = resultItem.getIntValue("max_speed");
		int oldSpeed = sharedPreferencesUtl.getSpeed();
		// Keeps the smaller speed: stored 5 and server 3 gives 3; stored 2 and server 3 gives 2.
		sharedPreferencesUtl.setSpeed(oldSpeed < speed ? oldSpeed : speed);

		// 存储用户信息
		setSP(userName, mobile, uid, IDno, IDname, iconUrl);
		// 回调
		if (dialog.getTag().endsWith("Setting")) {
			// 用户使用小齿轮切换时的回调
			CallbackManager.onSwitchCallback.onSwitchCallback(userName, token);
		} else {
			// Tags ending in "Setting" go to onSwitchCallback; any other tag reports to
			// loginCallback.
			CallbackManager.loginCallback.onSuccess(userName, token);
		}

		// 设置非此次注册的用户
		BTSDKConstants.setNew(false);
		BTSDKConstants.setQuestionContractEnabled(resultItem.getBooleanValue(
				"question_contract_enabled", 1));

		// The floating ball is shown only when the saved preference allows it.
		if (sharedPreferencesUtl.getShowFloat())
			viewManager.showSuspensionBall(mContext, 0, 0);

		/** 服务器通知 */
		if (null != BTSDKConstants.getAnnouncementData()) {
			// A pending announcement takes priority; the authentication dialog is shown only when
			// there is none, the ID number is empty and authentication is turned on.
			DialogUtl.showSystemMessageDialog(mContext, BTSDKConstants
					.getAnnouncementData());
			/** 实名认证 */
		} else if (TextUtils.isEmpty(IDno)
				&& BTSDKConstants.isShowAuthentication()) {
			DialogUtl.showAuthenticationDialog(mContext, 0);
		}
		dismiss();
	}

	/**
	 * 注册请求结果
	 * 
	 * @param resultItem
	 */
	private void doRegistResult(ResultItem resultItem) {
		// 注册成功后自动登录
		String userName = resultItem.getString("username");
		// Logs in straight after registration using the stored phoneNum and password; the response
		// comes back as LOGIN.
		StatisticalUtl.setRegisterWithAccountID(userName);
		HttpManager.loginByMobileRequest(LOGIN, mContext,
				PhoneRegisterPresenter.this, phoneNum, password,
				BTSDKConstants.appId, BTSDKConstants.appKey,
				BTSDKConstants.channelId,
				TelephoneUtl.getImei(mContext));

	
	}

	@Override
	public void onError(int what, String error) {
		ToastUtls.getInstance().showToast(mContext, error);
		// The login flag is cleared on any failed request, including GETCODE; only LOGIN is
		// reported to loginCallback.
		BTSDKConstants.setLogin(false);
		if (LOGIN == what) {
			CallbackManager.loginCallback.onFail(error);
		}
	}

	/**
	 * 存储用户信息
	 * 
	 * @param userName
	 * @param mobile
	 * @param uid
	 * @param IDno
	 * @param IDname
	 * @param iconUrl
	 */
	private void setSP(final String userName, String mobile, final String uid,
			String IDno, String IDname, String iconUrl) {
		// password and phoneNum come from the fields, not the parameters. The phone preference
		// gets the server's mobile, while the saved file gets the number that was typed.
		sharedPreferencesUtl.setUserName(userName);
		sharedPreferencesUtl.setPwd(password);
		sharedPreferencesUtl.setPhone(mobile);
		// The account file is written on a separate thread, which reads the fields when it runs.
		new Thread() {

			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("userName", userName);
					object.put("pwd", password);
					object.put("phone", phoneNum);
					object.put("uid", uid);
					FileUtl.saveAccount(mContext, object.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
		sharedPreferencesUtl.setUserId(uid);
		sharedPreferencesUtl.setIDno(IDno);
		sharedPreferencesUtl.setIDnoName(IDname);
		sharedPreferencesUtl.setIconUrl(iconUrl);
		// Marks the user as logged in after all user data is stored.
		BTSDKConstants.setLogin(true);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 监听fragment dailog按下返回目
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Acts only on the first key-up of Back. It returns false, so the key is not marked as
			// consumed.
			DialogUtl.showLoginDialog(mContext, "Login");
			dismiss();
		}
		return false;
	}
}
