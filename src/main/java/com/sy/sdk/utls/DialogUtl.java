/*
 * Opens the SDK's dialogs from static methods. Most methods create a fragment dialog on first use,
 * copy the call's arguments onto it through setters, and show it on the given activity's
 * FragmentManager after committing a removal of the same instance. The loading and submit-password
 * dialogs are plain dialogs instead: each is tied to an owner activity and rebuilt when the
 * caller's activity differs. Because every instance lives in a static field, values set for one
 * call stay on it until a later call overwrites them. Most failures while showing are printed and
 * dropped, but for the advertisement the init callback is reported as succeeded instead.
 */
package com.sy.sdk.utls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.sy.sdk.able.PropCheckCallback;
import com.sy.sdk.model.AccountModel;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.AccountCentreDialog;
import com.sy.sdk.ui.dialog.AccountRegisterDialog;
import com.sy.sdk.ui.dialog.AdvertisementDialog;
import com.sy.sdk.ui.dialog.AnnouncementDetailsDialog;
import com.sy.sdk.ui.dialog.AnnouncementDialog;
import com.sy.sdk.ui.dialog.AuthenticationDetailsDialog;
import com.sy.sdk.ui.dialog.AuthenticationDialog;
import com.sy.sdk.ui.dialog.BindMobileDialog;
import com.sy.sdk.ui.dialog.BindMobileVerifyDialog;
import com.sy.sdk.ui.dialog.BindPhoneDialog;
import com.sy.sdk.ui.dialog.BindPhoneVerifyDialog;
import com.sy.sdk.ui.dialog.ChangePwdDialog;
import com.sy.sdk.ui.dialog.EditNoteDialog;
import com.sy.sdk.ui.dialog.FeedbackDialog;
import com.sy.sdk.ui.dialog.ForgetPwdDialog;
import com.sy.sdk.ui.dialog.ForgetPwdNextDialog;
import com.sy.sdk.ui.dialog.GMDialog;
import com.sy.sdk.ui.dialog.LoadingDialog;
import com.sy.sdk.ui.dialog.LoggingDialog;
import com.sy.sdk.ui.dialog.LoginDialog;
import com.sy.sdk.ui.dialog.OnePlayResultDialog;
import com.sy.sdk.ui.dialog.PayDialog;
import com.sy.sdk.ui.dialog.PaymentMethodDialog;
import com.sy.sdk.ui.dialog.PhoneDialog;
import com.sy.sdk.ui.dialog.PhoneRegisterDialog;
import com.sy.sdk.ui.dialog.PropDialog;
import com.sy.sdk.ui.dialog.RechargeDialog;
import com.sy.sdk.ui.dialog.RelieveBindDialog;
import com.sy.sdk.ui.dialog.RelivePhoneNextDialog;
import com.sy.sdk.ui.dialog.SelectAccountDialog;
import com.sy.sdk.ui.dialog.SettingDialog;
import com.sy.sdk.ui.dialog.SubmitPwdDialog;
import com.sy.sdk.ui.dialog.SystemMessageDialog;
import com.sy.sdk.ui.dialog.UpdateDialog;
import com.sy.sdk.ui.dialog.UpdatingDialog;
import com.sy.sdk.ui.manager.CallbackManager;

import java.util.ArrayList;

/**
 * Static holder for the SDK's dialogs. Each dialog is created once on first use and then reused,
 * so each field below outlives the activity that first showed it; the loading and submit-password
 * dialogs are built anew for another activity. Values set through the setters
 * stay on the instance until the next call overwrites them.
 */
@SuppressLint("NewApi")
public class DialogUtl implements DialogInterface.OnKeyListener {
	/**
	 * Built with the activity passed to showLoading, and built anew when a later call passes
	 * another activity. hideLoading clears it.
	 */
	private static LoadingDialog loadingDialog;
	/** 广告弹窗 **/
	private static AdvertisementDialog advertisementDialog;
	/** 登录、注册弹窗 **/
	private static LoginDialog loginDialog;
	/** 选择快速登录列表弹窗 **/
	private static SelectAccountDialog selectAccountDialog;
	/** 备注号码弹窗 **/
	private static EditNoteDialog editNoteDialog;
	/** 忘记密码弹窗 **/
	private static ForgetPwdDialog forgetPwdDialog;
	/** 忘记密码，手机号下一步弹窗 **/
	private static ForgetPwdNextDialog forgetPwdNextDialog;
	/** 提交密码弹窗 **/
	private static SubmitPwdDialog submitPwdDialog;
	/** 手机注册 **/
	private static PhoneRegisterDialog phoneRegisterDialog;
	/** 账号注册 **/
	private static AccountRegisterDialog accountRegisterDialog;
	/** 快速体验结果界面 **/
	private static OnePlayResultDialog onePlayResultDialog;
	/** 工作台用户中心 **/
	private static AccountCentreDialog accountCentreDialog;
	/** 工作台设置中心 **/
	private static SettingDialog settingDialog;
	/** 绑定手机号码弹窗 */
	private static BindPhoneDialog bindPhoneDialog;
	/** 绑定手机 **/
	private static BindMobileDialog bindMobileDialog;
	/** 工作台，查看原手机号验证码弹窗 **/
	private static BindPhoneVerifyDialog bindPhoneVerifyDialog;
	/** 工作台，绑定手机获取验证码弹窗 **/
	private static BindMobileVerifyDialog bindMobileVerifyDialog;
	/** 工作台，修改密码弹窗 **/
	private static ChangePwdDialog changePwdDialog;

	/** 工作台，实名认证弹窗 **/
	private static AuthenticationDialog authenticationDialog;

	/** 提醒升级弹窗 **/
	private static UpdateDialog updateDialog;
	/** 马上升级弹窗 **/
	private static UpdatingDialog updatingDialog;
	/** 工作台，支付方式选择弹窗 **/
	private static PaymentMethodDialog paymentMethodDialog;
	/** 工作台，系统公告弹窗 **/
	private static AnnouncementDialog announcementDialog;
	/** 工作台 系统公告 弹窗详细内容界面 **/
	private static AnnouncementDetailsDialog announcementDetailsDialog;
	/** 充值弹窗 **/
	private static RechargeDialog rechargeDialog;
	/** 反馈界面 **/
	private static FeedbackDialog feedbackDialog;
	/** 充值支付 WEB界面 **/
	private static PayDialog payDialog;
	/** 登录中弹窗 **/
	private static LoggingDialog loggingDialog;

	/** 工作台，手机号码弹窗 */
	private static PhoneDialog phoneDialog;
	/** 工作台，解除绑定手机号码弹窗 */
	private static RelieveBindDialog relieveBindDialog;
	/** 工作台，解除绑定手机号码第二步弹窗 */
	private static RelivePhoneNextDialog relivePhoneNextDialog;

	/** 工作台，实名认证详情弹窗 */
	private static AuthenticationDetailsDialog authenticationDetailsDialog;

	/**
	 * Reused by showGMDialog, which sets a prop id and name on it before each show.
	 */
	private static GMDialog gmDialog;

	/**
	 * Reused by showPropDialog; the callback and gear id from the latest call replace earlier
	 * ones.
	 */
	private static PropDialog propDialog;

	/**
	 * Reused by showSystemMessageDialog, which hands it one ResultItem per call.
	 */
	private static SystemMessageDialog systemMessageDialog;

	/**
	 * Shows an advertisement image with a jump target, or reports initialisation as succeeded at
	 * once when there is no live activity to show it on. The context must be an Activity or null.
	 * The cast runs before the null check and outside the try, and casting null just yields null,
	 * so only a non-Activity context throws from here.
	 */
	public static void showAdvertisementDialog(Context context, String imageUrl, String jumpUrl){
		Activity activity = (Activity) context;
		if(context == null || activity.isDestroyed()){
			// With a null or destroyed activity the dialog is skipped, and the init callback still
			// fires, just without the advertisement.
			CallbackManager.initCallback.initSucceed();
		}else{
			if (advertisementDialog == null){
				advertisementDialog = new AdvertisementDialog();
			}
			// Both values are set on every call, so a reused instance does not show the previous
			// call's image or link.
			advertisementDialog.setImgPath(imageUrl);
			advertisementDialog.setJumpUrl(jumpUrl);
			try {
				FragmentManager fm = activity.getFragmentManager();
				// Queues a removal of the shared instance before show adds it again.
				// DialogFragment.show commits its own add transaction, and committed transactions
				// run in order, so a copy still attached from an earlier show is taken out before
				// the new add.
				fm.beginTransaction().remove(advertisementDialog).commit();
				advertisementDialog.show(fm, "Advertisement");
			} catch (Exception e) {
				// The dialog is then not shown, so initialisation is reported as succeeded here,
				// as when no activity can show it.
				e.printStackTrace();
				CallbackManager.initCallback.initSucceed();
			}
		}

	}

	/**
	 * Shows the shared login dialog. flag becomes the fragment tag, so the caller picks the tag
	 * under which the FragmentManager files it. A context that is not an Activity fails the cast
	 * inside the try, and that failure is only printed.
	 */
	public static void showLoginDialog(Context context, String flag){
		if (null == loginDialog){
			loginDialog = new LoginDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(loginDialog).commit();
			loginDialog.show(fm, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the quick-login account list, and the mobile, password and token that go with it, onto
	 * the shared instance, then shows it. Unlike most methods here it has no try, so a
	 * non-Activity context or a failing transaction throws to the caller.
	 */
	public static void showSelectAccountDialog(Context context, String flag,
                                               String mobile, String password, String token, ArrayList<AccountModel> models){
		if (null == selectAccountDialog){
			selectAccountDialog = new SelectAccountDialog();
		}
		selectAccountDialog.setMobile(mobile);
		selectAccountDialog.setPassword(password);
		selectAccountDialog.setModels(models);
		selectAccountDialog.setToken(token);
		// flag goes to the dialog's own setTag rather than being used as the fragment tag, which
		// is fixed below.
		selectAccountDialog.setTag(flag);
		FragmentManager fm = ((Activity) context).getFragmentManager();
		fm.beginTransaction().remove(selectAccountDialog).commit();
		selectAccountDialog.show(fm, "showSelectAccountDialog");
	}

	/**
	 * Same flow as showSelectAccountDialog, plus the entry being edited passed as currentModel. It
	 * also has no try, so errors reach the caller.
	 */
	public static void showEditNoteDialog(Context context, String flag,
                                          String mobile, String password, String token, ArrayList<AccountModel> models, AccountModel currentModel){
		if (null == editNoteDialog){
			editNoteDialog = new EditNoteDialog();
		}
		editNoteDialog.setMobile(mobile);
		editNoteDialog.setPassword(password);
		editNoteDialog.setModels(models);
		editNoteDialog.setToken(token);
		editNoteDialog.setTag(flag);
		editNoteDialog.setCurrentModel(currentModel);
		FragmentManager fm = ((Activity) context).getFragmentManager();
		fm.beginTransaction().remove(editNoteDialog).commit();
		editNoteDialog.show(fm, "showEditNoteDialog");
	}

	/**
	 * Shows a loading dialog on the given activity and does nothing for a null or destroyed
	 * activity. The dialog is rebuilt when none exists or when its owner is a different activity,
	 * so a dialog built for an earlier activity is never shown on a new one.
	 */
	public static void showLoading(Context context){
		Activity activity = (Activity) context;
		if (activity == null || activity.isDestroyed()) return;
		if(loadingDialog == null || loadingDialog.getOwnerActivity() != activity){
			loadingDialog = new LoadingDialog(activity);
			// Recording the owner is what lets the check above spot an activity change on the next
			// call.
			loadingDialog.setOwnerActivity(activity);
		}

		// Guards against a second show while one is already up; repeated calls from the same
		// activity then do nothing.
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
			// Set after each new show. Any key event, for any key and for both down and up, hides
			// and drops the dialog. Returning false leaves the event unconsumed, so the dialog's
			// own key handling still receives it.
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
					hideLoading();
					return false;
				}
			});
		}

	}

	/**
	 * Dismisses the loading dialog and clears the field, so the next showLoading builds a new one.
	 * When the dialog exists but is not showing, the field is kept and the instance is reused.
	 */
	public static void hideLoading(){
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Shows the shared forgot-password dialog under tag ForgetPwd; errors from the cast or the
	 * transactions are only printed.
	 */
	public static void showForgetPwdDialog(Context context){
		if (null == forgetPwdDialog){
			forgetPwdDialog = new ForgetPwdDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(forgetPwdDialog).commit();
			forgetPwdDialog.show(fm, "ForgetPwd");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts this call's phone number on the shared next-step dialog before showing it. The number
	 * stays on the instance until the next call replaces it.
	 */
	public static void showForgetPwdNextDialog(Context context, String phone){
		if (null == forgetPwdNextDialog){
			forgetPwdNextDialog = new ForgetPwdNextDialog();
		}
		forgetPwdNextDialog.setPhoneNum(phone);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(forgetPwdNextDialog).commit();
			forgetPwdNextDialog.show(fm, "ForgetPwdNext");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the submit-password dialog with this call's token and uid. context is compared by
	 * reference with the owner activity and then cast to Activity, so it must be an Activity.
	 * There is no try, and show runs even when the dialog is already up.
	 */
	public static void showSubmitPwdDialog(Context context, String token,
                                           String uid){
		if (null == submitPwdDialog || submitPwdDialog.getOwnerActivity() != context){
			// The instance is reused while calls come from the activity it was built with.
			submitPwdDialog = new SubmitPwdDialog(context);
			submitPwdDialog.setOwnerActivity((Activity) context);
		}
		submitPwdDialog.setToken(token);
		submitPwdDialog.setUid(uid);
		submitPwdDialog.show();
	}

	/**
	 * Shows the shared phone registration dialog under tag PhoneRegister, with no values set from
	 * this call.
	 */
	public static void showPhoneRegisterDialog(Context context){
		if (null == phoneRegisterDialog){
			phoneRegisterDialog = new PhoneRegisterDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(phoneRegisterDialog).commit();
			phoneRegisterDialog.show(fm, "PhoneRegister");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * flag is used as the fragment tag here, as in showLoginDialog.
	 */
	public static void showAccountRegisterDialog(Context context, String flag){
		if (null == accountRegisterDialog){
			accountRegisterDialog = new AccountRegisterDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(accountRegisterDialog).commit();
			accountRegisterDialog.show(fm, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the one-key play result dialog under tag flag, with no values set on it from this
	 * call.
	 */
	public static void showOneKeyPlayDialog(Context context, String flag){
		if (null == onePlayResultDialog){
			onePlayResultDialog = new OnePlayResultDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(onePlayResultDialog).commit();
			onePlayResultDialog.show(fm, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared user-centre dialog under the fixed tag UserCenter; failures are only
	 * printed.
	 */
	public static void showUserCenterDialog(Context context){
		if (null == accountCentreDialog){
			accountCentreDialog = new AccountCentreDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(accountCentreDialog).commit();
			accountCentreDialog.show(fm, "UserCenter");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same remove-then-show flow as the user centre, under tag Setting.
	 */
	public static void showSettingDialog(Context context){
		if (null == settingDialog){
			settingDialog = new SettingDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(settingDialog).commit();
			settingDialog.show(fm, "Setting");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * btnType is stored on the instance through setWhere before the show, so the dialog reads the
	 * value from the most recent call.
	 */
	public static void showBindPhoneDialog(Context context, int btnType){
		if (null == bindPhoneDialog) {
			bindPhoneDialog = new BindPhoneDialog();
		}
		bindPhoneDialog.setWhere(btnType);

		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(bindPhoneDialog).commit();
			bindPhoneDialog.show(fm, "BindPhone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared bind-mobile dialog under tag BindMobile with no per-call values.
	 */
	public static void showBindMobileDialog(Context context){
		if (null == bindMobileDialog){
			bindMobileDialog = new BindMobileDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(bindMobileDialog).commit();
			bindMobileDialog.show(fm, "BindMobile");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets both the phone number and btnType before showing. A later call with another btnType
	 * changes the value the reused instance holds.
	 */
	public static void showBindPhoneVerifyDialog(Context context, String phone, int btnType){
		if (null == bindPhoneVerifyDialog){
			bindPhoneVerifyDialog = new BindPhoneVerifyDialog();
		}
		bindPhoneVerifyDialog.setPhoneNum(phone);
		bindPhoneVerifyDialog.setWhere(btnType);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(bindPhoneVerifyDialog).commit();
			bindPhoneVerifyDialog.show(fm, "BindPhoneVerify");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The phone number from this call replaces the one left on the shared verify dialog by the
	 * previous call.
	 */
	public static void showBindMobileVerifyDialog(Context context, String phone){
		if (null == bindMobileVerifyDialog){
			bindMobileVerifyDialog = new BindMobileVerifyDialog();
		}
		bindMobileVerifyDialog.setPhoneNum(phone);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(bindMobileVerifyDialog).commit();
			bindMobileVerifyDialog.show(fm, "BindMobileVerify");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared change-password dialog under tag ChangePwd; failures are only printed.
	 */
	public static void showChangePwdDialog(Context context){
		if (null == changePwdDialog){
			changePwdDialog = new ChangePwdDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(changePwdDialog).commit();
			changePwdDialog.show(fm, "ChangePwd");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * where is set on the instance before it is shown, so the reused dialog sees this call's
	 * value.
	 */
	public static void showAuthenticationDialog(Context context, int where){
		if (null == authenticationDialog){
			authenticationDialog = new AuthenticationDialog();
		}
		authenticationDialog.setWhere(where);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(authenticationDialog).commit();
			authenticationDialog.show(fm, "Authentication");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * url and mandatory are stored on the shared update prompt before it is shown.
	 * showUpdatingDialog keeps its own instance with its own copy of the pair.
	 */
	public static void showUpdateDialog(Context context, String url, boolean mandatory){
		if (null == updateDialog){
			updateDialog = new UpdateDialog();
		}
		updateDialog.setUpdateUrl(url);
		updateDialog.setMandatory(mandatory);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(updateDialog).commit();
			updateDialog.show(fm, "Update");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pair of values as showUpdateDialog, set on the separate updating instance and shown
	 * under tag Updating.
	 */
	public static void showUpdatingDialog(Context context, String url, boolean mandatory){
		if (null == updatingDialog){
			updatingDialog = new UpdatingDialog();
		}
		updatingDialog.setUpdateUrl(url);
		updatingDialog.setMandatory(mandatory);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(updatingDialog).commit();
			updatingDialog.show(fm, "Updating");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the payment method dialog, not PayDialog, despite the method name. payParams and
	 * payMode from this call replace any earlier ones on the shared instance.
	 */
	public static void showPayDialog(Context context, PayParams payParams, int payMode){
		if (null == paymentMethodDialog){
			paymentMethodDialog = new PaymentMethodDialog();
		}
		paymentMethodDialog.setPayParams(payParams);
		paymentMethodDialog.setPayMode(payMode);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(paymentMethodDialog).commit();
			paymentMethodDialog.show(fm, "PaymentMethodDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared announcement list under tag Announcement with no per-call values.
	 */
	public static void showAnnouncementDialog(Context context){
		if (null == announcementDialog){
			announcementDialog = new AnnouncementDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(announcementDialog).commit();
			announcementDialog.show(fm, "Announcement");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id from this call replaces the earlier one, so the reused details dialog reads the
	 * announcement chosen last.
	 */
	public static void showAnnouncementDetailsDialog(Context context, int id){
		if (null == announcementDetailsDialog){
			announcementDetailsDialog = new AnnouncementDetailsDialog();
		}
		announcementDetailsDialog.setAnnouncementId(id);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(announcementDetailsDialog).commit();
			announcementDetailsDialog.show(fm, "AnnouncementDetails");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared recharge dialog under tag Recharge; failures are only printed.
	 */
	public static void showRechargeDialog(Context context){
		if (null == rechargeDialog){
			rechargeDialog = new RechargeDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(rechargeDialog).commit();
			rechargeDialog.show(fm, "Recharge");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared feedback dialog under tag Feedback; failures are only printed.
	 */
	public static void showFeedbackDialog(Context context){
		if (null == feedbackDialog){
			feedbackDialog = new FeedbackDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(feedbackDialog).commit();
			feedbackDialog.show(fm, "Feedback");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the web payment dialog after setting the order id, url, payment amount, style and
	 * original price. All five are set on every call, so none of them keeps a previous order's
	 * value on the shared instance.
	 */
	public static void showPayWebDialog(Context context, String id, String url, float payment, int style, float origPrice){
		if (null == payDialog){
			payDialog = new PayDialog();
		}
		payDialog.setOrigPrice(origPrice);
		payDialog.setOrderId(id);
		payDialog.setUrl(url);
		payDialog.setAmount(payment);
		payDialog.setPayStyle(style);

		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(payDialog).commit();
			payDialog.show(fm, "PayWeb");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * account and password go onto the shared instance and stay there after the dialog closes,
	 * until the next call replaces them. flag is used as the fragment tag.
	 */
	public static void showLoggingDialog(Context context, String flag, String account, String password){
		if (null == loggingDialog){
			loggingDialog = new LoggingDialog();
		}
		loggingDialog.setAccount(account);
		loggingDialog.setPassword(password);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(loggingDialog).commit();
			loggingDialog.show(fm, flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared phone dialog under tag Phone with no per-call values.
	 */
	public static void showPhoneDialog(Context context) {
		if (null == phoneDialog){
			phoneDialog = new PhoneDialog();
		}
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(phoneDialog).commit();
			phoneDialog.show(fm, "Phone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same no-argument flow as showPhoneDialog, under tag RelieveBind.
	 */
	public static void showRelieveBindDialog(Context cxt) {
		if (null == relieveBindDialog) {
			relieveBindDialog = new RelieveBindDialog();
		}
		try {
			FragmentManager fm = ((Activity) cxt).getFragmentManager();
			fm.beginTransaction().remove(relieveBindDialog).commit();
			relieveBindDialog.show(fm, "RelieveBind");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same no-argument flow, for the second unbinding step under tag RelivePhoneNext.
	 */
	public static void showRelivePhoneNextDialog(Context cxt) {
		if (null == relivePhoneNextDialog) {
			relivePhoneNextDialog = new RelivePhoneNextDialog();
		}
		try {
			FragmentManager fm = ((Activity) cxt).getFragmentManager();
			fm.beginTransaction().remove(relivePhoneNextDialog).commit();
			relivePhoneNextDialog.show(fm, "RelivePhoneNext");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same no-argument flow, under tag AuthenticationDetails.
	 */
	public static void showAuthenticationDetailsDialog(Context cxt) {
		if (null == authenticationDetailsDialog) {
			authenticationDetailsDialog = new AuthenticationDetailsDialog();
		}
		try {
			FragmentManager fm = ((Activity) cxt).getFragmentManager();
			fm.beginTransaction().remove(authenticationDetailsDialog).commit();
			authenticationDetailsDialog.show(fm, "AuthenticationDetails");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the id and name from this call on the shared dialog before it is shown under tag
	 * GMDialog.
	 */
	public static void showGMDialog(Context context, String id, String name){
		if (null == gmDialog){
			gmDialog = new GMDialog();
		}
		gmDialog.setProp_id(id);
		gmDialog.setProp_name(name);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(gmDialog).commit();
			gmDialog.show(fm, "GMDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The shared instance holds the callback, so the callback from the latest call replaces any
	 * earlier one until the next call.
	 */
	public static void showPropDialog(Context context, String id, PropCheckCallback callback){
		if (null == propDialog){
			propDialog = new PropDialog();
		}
		propDialog.setCallback(callback);
		propDialog.setGear_id(id);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(propDialog).commit();
			propDialog.show(fm, "PropDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared system message dialog under tag SystemMessageDialog; a failing show is only
	 * printed.
	 */
	public static void showSystemMessageDialog(Context context, ResultItem item){
		if (null == systemMessageDialog){
			systemMessageDialog = new SystemMessageDialog();
		}
		// The whole ResultItem is handed over through setAnnouncementData. The item is used as
		// given.
		systemMessageDialog.setAnnouncementData(item);
		try {
			FragmentManager fm = ((Activity) context).getFragmentManager();
			fm.beginTransaction().remove(systemMessageDialog).commit();
			systemMessageDialog.show(fm, "SystemMessageDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instance form of the listener used in showLoading: any key hides the loading dialog, and
	 * false is returned so the key is not consumed. It only takes effect where a DialogUtl
	 * instance is registered as a dialog's key listener.
	 */
	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
		hideLoading();
		return false;
	}

}
