/*
 * Background thread that copies endpoint addresses from a ResultItem into the static setters of
 * HttpUrls, with one lookup per key through getUrl. The base and init addresses are set first. The
 * optional handler then gets an empty message 0, and only after that are the other endpoints
 * filled in.
 */
package com.sy.sdk.model;

import android.os.Handler;

/**
 * 域名线程
 */
public class UrlThread extends Thread {

	/* 域名结果信息 */
	private ResultItem resultItem;
	/**
	 * May be null; run then skips the notification and still fills every URL.
	 */
	private Handler requestInitHandler;
	
	public UrlThread(ResultItem resultItem,Handler handler) {
		this.resultItem = resultItem;
		requestInitHandler = handler;
	}

	/**
	 * The handler is signalled before the remaining setters run. Code reacting to message 0 can
	 * count on the base and init URLs being set, but not yet on the others.
	 */
	public void run() {
		// Keys are looked up exactly as written, so each must match the key used in the
		// ResultItem.
		HttpUrls.setBaseUrl(getUrl("doamin"));
		
		HttpUrls.setDo_init(getUrl("user_init"));

		// 域名请求成功 通知进行 初始化 请求
		if (requestInitHandler != null)
			requestInitHandler.sendEmptyMessage(0);
		
		HttpUrls.setAsset_url(getUrl("asset_url"));
		HttpUrls.setRegister_by_user(getUrl("user_register_by_user"));
		HttpUrls.setRegister_by_trial(getUrl("user_register_by_trial"));
		HttpUrls.setRegister_by_mobile(getUrl("user_register_by_mobile"));
		HttpUrls.setSend_message(getUrl("user_send_message"));
		HttpUrls.setLogin(getUrl("user_login"));
		HttpUrls.setBind_mobile(getUrl("user_bind_mobile"));
		HttpUrls.setUnbind_mobile(getUrl("user_unbind_mobile"));
		HttpUrls.setId_auth(getUrl("user_id_auth"));
		HttpUrls.setModify_password(getUrl("user_modify_pwd"));
		HttpUrls.setCheck_smscode(getUrl("user_check_smscode"));
		HttpUrls.setForget_password(getUrl("user_forget_pwd"));
		HttpUrls.setPay_list_by_user(getUrl("user_pay_list"));
		HttpUrls.setRefresh_platmoney(getUrl("user_refresh_coin"));
		HttpUrls.setNotice_list(getUrl("notice_list"));
		HttpUrls.setNotice_info(getUrl("notice_info"));
		HttpUrls.setPackage_list(getUrl("package_list"));
		HttpUrls.setGet_package_code(getUrl("package_get_code"));
		HttpUrls.setCheck_update(getUrl("update_check_update"));
		HttpUrls.setMax_speed(getUrl("user_max_speed"));
		HttpUrls.setExsits_mobile(getUrl("user_mobile_exists"));
		HttpUrls.setPayReady(getUrl("pay_ready"));
		HttpUrls.setPayStart(getUrl("pay_start"));
		HttpUrls.setPayQuery(getUrl("pay_query"));
		HttpUrls.setInitGM(getUrl("gm_init"));
		HttpUrls.setGet_prop(getUrl("gm_get_prop"));
		HttpUrls.setSend_prop(getUrl("gm_send_prop"));
		HttpUrls.setGetQuestionList(getUrl("questin_list"));
		HttpUrls.setGetQuestionType(getUrl("question_type"));
		HttpUrls.setAddQuestion(getUrl("question_add"));
		HttpUrls.setQuestionInfo(getUrl("questin_info"));
		HttpUrls.setAddComment(getUrl("question_comment"));
		HttpUrls.setMobileLoginV2(getUrl("MOBILE_LOGINV2"));
		HttpUrls.setCheckSwitchUser(getUrl("CHECK_SWITCHUSER"));
		HttpUrls.setEditBinduserNickname(getUrl("EDIT_BUNICKNAME"));
		HttpUrls.setReportData(getUrl("REPORT_DATA"));
		
		super.run();
	}

	// 取出域名
	private String getUrl(String key) {
		// Returns whatever ResultItem gives for the key, and run passes that value to HttpUrls
		// unchanged.
		return resultItem.getString(key);
	}
}
