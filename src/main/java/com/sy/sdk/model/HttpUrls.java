/*
 * Stores one endpoint address per server call in static fields, so every reader sees the same
 * values for the life of the class. Each setter only assigns and each getter returns what was last
 * set, with no checks or defaults; a getter called before its setter returns null. Nothing in this
 * class resets them, and BTSDKConstants.destroy() does not touch them, so they survive a logout.
 */
package com.sy.sdk.model;

/**
 * Endpoint addresses of the platform, filled by UrlThread from the URL-map reply.
 */
public class HttpUrls {

    /**
     * Kept apart from the endpoint fields, and this class never prefixes an endpoint with it.
     * Whether an endpoint holds a full address or a path depends only on what its setter was
     * given.
     */
    private static String baseUrl;
    private static String do_init;
    private static String asset_url;
    private static String register_by_user;
    private static String register_by_trial;
    private static String register_by_mobile;
    private static String send_message;
    private static String login;
    private static String bind_mobile;
    private static String unbind_mobile;
    private static String id_auth;
    private static String modify_password;
    private static String check_smscode;
    private static String forget_password;
    private static String pay_list_by_user;
    private static String refresh_platmoney;
    private static String notice_list;
    private static String notice_info;
    private static String package_list;
    private static String get_package_code;
    private static String check_update;
    private static String max_speed;
    private static String exsits_mobile;
    /**
     * Field names mix snake_case and camelCase. Each accessor pair follows its field's spelling,
     * so do_init has getDo_init and payReady has getPayReady; a new endpoint needs its field and
     * both accessors.
     */
    private static String payReady;
    private static String payStart;
    private static String payQuery;
    private static String initGM;
    private static String get_prop;
    private static String send_prop;
    private static String getQuestionList;
    private static String getQuestionType;
    private static String addQuestion;
    private static String questionInfo;
    private static String addComment;
    private static String mobileLoginV2;
    private static String checkSwitchUser;
    private static String editBinduserNickname;
    private static String reportData;

    public static String getBaseUrl() {
        // May be null if setBaseUrl has not run yet.
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        // Overwrites any earlier value; passing null makes the getter return null again.
        HttpUrls.baseUrl = baseUrl;
    }

    public static String getDo_init() {
        return do_init;
    }

    public static void setDo_init(String do_init) {
        // Same pattern as every setter below: a plain static assignment, last write wins.
        HttpUrls.do_init = do_init;
    }

    public static String getAsset_url() {
        return asset_url;
    }

    public static void setAsset_url(String asset_url) {
        HttpUrls.asset_url = asset_url;
    }

    public static String getRegister_by_user() {
        return register_by_user;
    }

    public static void setRegister_by_user(String register_by_user) {
        HttpUrls.register_by_user = register_by_user;
    }

    public static String getRegister_by_trial() {
        return register_by_trial;
    }

    public static void setRegister_by_trial(String register_by_trial) {
        HttpUrls.register_by_trial = register_by_trial;
    }

    public static String getRegister_by_mobile() {
        return register_by_mobile;
    }

    public static void setRegister_by_mobile(String register_by_mobile) {
        HttpUrls.register_by_mobile = register_by_mobile;
    }

    public static String getSend_message() {
        return send_message;
    }

    public static void setSend_message(String send_message) {
        HttpUrls.send_message = send_message;
    }

    public static String getLogin() {
        return login;
    }

    public static void setLogin(String login) {
        HttpUrls.login = login;
    }

    public static String getBind_mobile() {
        return bind_mobile;
    }

    public static void setBind_mobile(String bind_mobile) {
        HttpUrls.bind_mobile = bind_mobile;
    }

    public static String getUnbind_mobile() {
        return unbind_mobile;
    }

    public static void setUnbind_mobile(String unbind_mobile) {
        HttpUrls.unbind_mobile = unbind_mobile;
    }

    public static String getId_auth() {
        return id_auth;
    }

    public static void setId_auth(String id_auth) {
        HttpUrls.id_auth = id_auth;
    }

    public static String getModify_password() {
        return modify_password;
    }

    public static void setModify_password(String modify_password) {
        HttpUrls.modify_password = modify_password;
    }

    public static String getCheck_smscode() {
        return check_smscode;
    }

    public static void setCheck_smscode(String check_smscode) {
        HttpUrls.check_smscode = check_smscode;
    }

    public static String getForget_password() {
        return forget_password;
    }

    public static void setForget_password(String forget_password) {
        HttpUrls.forget_password = forget_password;
    }

    public static String getPay_list_by_user() {
        return pay_list_by_user;
    }

    public static void setPay_list_by_user(String pay_list_by_user) {
        HttpUrls.pay_list_by_user = pay_list_by_user;
    }

    public static String getRefresh_platmoney() {
        return refresh_platmoney;
    }

    public static void setRefresh_platmoney(String refresh_platmoney) {
        HttpUrls.refresh_platmoney = refresh_platmoney;
    }

    public static String getNotice_list() {
        return notice_list;
    }

    public static void setNotice_list(String notice_list) {
        HttpUrls.notice_list = notice_list;
    }

    public static String getNotice_info() {
        return notice_info;
    }

    public static void setNotice_info(String notice_info) {
        HttpUrls.notice_info = notice_info;
    }

    public static String getPackage_list() {
        return package_list;
    }

    public static void setPackage_list(String package_list) {
        HttpUrls.package_list = package_list;
    }

    public static String getGet_package_code() {
        return get_package_code;
    }

    public static void setGet_package_code(String get_package_code) {
        HttpUrls.get_package_code = get_package_code;
    }

    public static String getCheck_update() {
        return check_update;
    }

    public static void setCheck_update(String check_update) {
        HttpUrls.check_update = check_update;
    }

    public static String getMax_speed() {
        return max_speed;
    }

    public static void setMax_speed(String max_speed) {
        HttpUrls.max_speed = max_speed;
    }

    public static String getExsits_mobile() {
        return exsits_mobile;
    }

    public static void setExsits_mobile(String exsits_mobile) {
        HttpUrls.exsits_mobile = exsits_mobile;
    }

    public static String getPayReady() {
        // Each payment endpoint has its own field and accessors, independent of the others, so
        // setting one does not fill the rest.
        return payReady;
    }

    public static void setPayReady(String payReady) {
        HttpUrls.payReady = payReady;
    }

    public static String getPayStart() {
        return payStart;
    }

    public static void setPayStart(String payStart) {
        HttpUrls.payStart = payStart;
    }

    public static String getPayQuery() {
        return payQuery;
    }

    public static void setPayQuery(String payQuery) {
        HttpUrls.payQuery = payQuery;
    }

    public static String getInitGM() {
        // Like every getter here, returns null until its setter has run.
        return initGM;
    }

    public static void setInitGM(String initGM) {
        HttpUrls.initGM = initGM;
    }

    public static String getGet_prop() {
        return get_prop;
    }

    public static void setGet_prop(String get_prop) {
        HttpUrls.get_prop = get_prop;
    }

    public static String getSend_prop() {
        return send_prop;
    }

    public static void setSend_prop(String send_prop) {
        HttpUrls.send_prop = send_prop;
    }

    public static String getGetQuestionList() {
        return getQuestionList;
    }

    public static void setGetQuestionList(String getQuestionList) {
        HttpUrls.getQuestionList = getQuestionList;
    }

    public static String getGetQuestionType() {
        return getQuestionType;
    }

    public static void setGetQuestionType(String getQuestionType) {
        HttpUrls.getQuestionType = getQuestionType;
    }

    public static String getAddQuestion() {
        return addQuestion;
    }

    public static void setAddQuestion(String addQuestion) {
        HttpUrls.addQuestion = addQuestion;
    }

    public static String getQuestionInfo() {
        return questionInfo;
    }

    public static void setQuestionInfo(String questionInfo) {
        HttpUrls.questionInfo = questionInfo;
    }

    public static String getAddComment() {
        return addComment;
    }

    public static void setAddComment(String addComment) {
        HttpUrls.addComment = addComment;
    }

    public static String getMobileLoginV2() {
        return mobileLoginV2;
    }

    /**
     * Stored like any other endpoint; the V2 in the name does not change how the value is kept or
     * returned.
     */
    public static void setMobileLoginV2(String mobileLoginV2) {
        HttpUrls.mobileLoginV2 = mobileLoginV2;
    }

    public static String getCheckSwitchUser() {
        return checkSwitchUser;
    }

    public static void setCheckSwitchUser(String checkSwitchUser) {
        HttpUrls.checkSwitchUser = checkSwitchUser;
    }

    public static String getEditBinduserNickname() {
        return editBinduserNickname;
    }

    public static void setEditBinduserNickname(String editBinduserNickname) {
        HttpUrls.editBinduserNickname = editBinduserNickname;
    }

    public static String getReportData() {
        // The last field and accessors follow the same rules as the first: static, unchecked and
        // never reset here.
        return reportData;
    }

    public static void setReportData(String reportData) {
        HttpUrls.reportData = reportData;
    }
}
