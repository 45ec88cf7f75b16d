package com.sy.sdk.ui.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.HttpUrls;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.model.RoleInfo;
import com.sy.sdk.model.SdkConfig;
import com.sy.sdk.resloader.ReadConfig;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.EncryptionUtils;
import com.sy.sdk.utls.HttpUtl;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Every request to the platform server. Arguments go out as form fields, signed like
 * ThreadManager.initRequest: "k1=v1&k2=v2..." followed by the appkey, MD5 in lower case, posted
 * as "sign". The player's own actions show the loading dialog; background requests do not.
 */
public class HttpManager {

    /**
     * Builds the signed form from name/value pairs, in order. Null values are sent (and signed)
     * as "".
     */
    private static RequestBody form(String appKey, String... pairs) {
        StringBuilder signText = new StringBuilder();
        FormBody.Builder builder = new FormBody.Builder();
        // Pairs must alternate name and value, so the count must be even. An odd count throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            // The same "" goes into both the signed text and the body, so the signature covers
            // exactly what is sent.
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            if (i > 0) {
                signText.append("&");
            }
            // Pairs are signed in argument order, not sorted, and values are signed raw; FormBody
            // URL-encodes them only on the wire. For example, form("K", "appid", "7", "channel",
            // null) signs "appid=7&channel=K".
            signText.append(pairs[i]).append("=").append(value);
            builder.add(pairs[i], value);
        }
        // The key is appended with no separator and is never sent itself.
        signText.append(appKey);
        String sign = "";
        try {
            // If MD5 is unavailable, the error is only logged and the request still goes out with
            // an empty sign.
            sign = EncryptionUtils.getMD5(signText.toString()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Added after hashing, so "sign" is not part of the signed text.
        builder.add("sign", sign);
        return builder.build();
    }

    /**
     * Read from storage at call time. Requests that use it go out for whoever is stored now, not
     * for a caller-supplied id.
     */
    private static String uid() {
        return BtWanSharedPreferencesUtl.getInstance().getUserId();
    }

    // ========================== 初始化

    public static void getUrlMap(final int what, Context context, final RequestCallback callback) {
        SdkConfig config = null;
        try {
            // A parse or read failure is only logged. config stays null and the branch below
            // reports it.
            config = ReadConfig.initConfigModle(context, "SdkConfig.xml", BTSDKConstants.appId);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        if (config == null) {
            // Posted to the main looper so onError arrives on the main thread whatever thread
            // called this. The method still returns at once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(what, "SdkConfig.xml 读取失败");
                }
            });
            return;
        }
        // The URL comes from the config file, not from HttpUrls. The body is signed with
        // BTSDKConstants.appKey.
        HttpUtl.postHttpNoLoading(context, what, config.getUrlMap(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "channel", config.getChannelID()),
                callback);
    }

    public static void initRequest(Context context, RequestCallback callback, String appId, String channel,
                                   String version, String machineCode, String appKey) {
        // The answer always comes back with what 10, and "system" is always "1".
        HttpUtl.postHttpNoLoading(context, 10, HttpUrls.getDo_init(),
                form(appKey, "appid", appId, "channel", channel, "version", version, "system", "1",
                        "machine_code", machineCode),
                callback);
    }

    // ========================== 登录注册

    public static void loginByUserNameRequest(int what, Context context, RequestCallback callback, String userName,
                                              String password, String appId, String appKey, String channelId,
                                              String deviceId) {
        // Same URL as loginByMobileRequest; only the "username" field tells the two apart. No
        // loading dialog is shown.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getLogin(),
                form(appKey, "appid", appId, "channel", channelId, "username", userName, "password", password,
                        "machine_code", deviceId),
                callback);
    }

    public static void loginByMobileRequest(int what, Context context, RequestCallback callback, String mobile,
                                            String password, String appId, String appKey, String channelId,
                                            String deviceId) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getLogin(),
                form(appKey, "appid", appId, "channel", channelId, "mobile", mobile, "password", password,
                        "machine_code", deviceId),
                callback);
    }

    public static void mobileLoginV2(int what, Context context, RequestCallback callback, String mobile,
                                     String password, String appId, String appKey, String channelId,
                                     String deviceId) {
        // Same fields as loginByMobileRequest, posted to the V2 login URL.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getMobileLoginV2(),
                form(appKey, "appid", appId, "channel", channelId, "mobile", mobile, "password", password,
                        "machine_code", deviceId),
                callback);
    }

    public static void checkSwitchUser(int what, Context context, RequestCallback callback, String mobile,
                                       String userName, String token, String appId, String appKey,
                                       String channelId, String deviceId) {
        HttpUtl.postHttp(context, what, HttpUrls.getCheckSwitchUser(),
                form(appKey, "appid", appId, "channel", channelId, "mobile", mobile, "username", userName,
                        "token", token, "machine_code", deviceId),
                callback);
    }

    /**
     * Uses BTSDKConstants appId and appKey rather than parameters.
     */
    public static void editBindUserNick(int what, Context context, RequestCallback callback, String userName,
                                        String nickName) {
        HttpUtl.postHttp(context, what, HttpUrls.getEditBinduserNickname(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "username", userName,
                        "nick_name", nickName),
                callback);
    }

    /**
     * Parameter order here is appId, channelId, appKey, unlike the login calls' appId, appKey,
     * channelId. All are Strings, so a swap compiles and only breaks the signature.
     */
    public static void registerByUsername(int what, Context context, RequestCallback callback, String userName,
                                          String password, String appId, String channelId, String appKey,
                                          String deviceId, String deviceMaker, String deviceModel,
                                          String systemVersion) {
        HttpUtl.postHttp(context, what, HttpUrls.getRegister_by_user(),
                form(appKey, "appid", appId, "channel", channelId, "username", userName, "password", password,
                        "machine_code", deviceId, "device_maker", deviceMaker, "device_model", deviceModel,
                        "system_version", systemVersion),
                callback);
    }

    public static void registerByPhone(int what, Context context, RequestCallback callback, String code,
                                       String mobile, String password, String appId, String channelId,
                                       String appKey, String deviceId, String deviceMaker, String deviceModel,
                                       String systemVersion) {
        // The mobile parameter comes after code, but the form sends mobile first. The form order
        // is what gets signed.
        HttpUtl.postHttp(context, what, HttpUrls.getRegister_by_mobile(),
                form(appKey, "appid", appId, "channel", channelId, "mobile", mobile, "code", code,
                        "password", password, "machine_code", deviceId, "device_maker", deviceMaker,
                        "device_model", deviceModel, "system_version", systemVersion),
                callback);
    }

    public static void oneKeyPlay(int what, Context context, RequestCallback callback, String password,
                                  String appId, String appKey, String channelId, String deviceId,
                                  String deviceMaker, String deviceModel, String systemVersion) {
        // No username is sent, only the password and device fields. No loading dialog is shown.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getRegister_by_trial(),
                form(appKey, "appid", appId, "channel", channelId, "password", password, "machine_code", deviceId,
                        "device_maker", deviceMaker, "device_model", deviceModel, "system_version", systemVersion),
                callback);
    }

    // ========================== 手机、密码、实名

    public static void getCode(int what, int type, Context context, RequestCallback callback, String appId,
                               String mobile, String appKey) {
        // type goes out as its decimal text, so 2 is sent as "2".
        HttpUtl.postHttp(context, what, HttpUrls.getSend_message(),
                form(appKey, "appid", appId, "mobile", mobile, "type", String.valueOf(type)),
                callback);
    }

    public static void exist(int what, Context context, RequestCallback callback, String appId, String mobile,
                             String appKey) {
        HttpUtl.postHttp(context, what, HttpUrls.getExsits_mobile(),
                form(appKey, "appid", appId, "mobile", mobile),
                callback);
    }

    public static void bind(int what, Context context, RequestCallback callback, String appId, String userId,
                            String mobile, String code, String appKey) {
        HttpUtl.postHttp(context, what, HttpUrls.getBind_mobile(),
                form(appKey, "appid", appId, "uid", userId, "mobile", mobile, "code", code),
                callback);
    }

    public static void unbind(int what, Context context, RequestCallback callback, String appId, String userId,
                              String mobile, String code, String appKey) {
        // Same fields as bind(); only the URL differs.
        HttpUtl.postHttp(context, what, HttpUrls.getUnbind_mobile(),
                form(appKey, "appid", appId, "uid", userId, "mobile", mobile, "code", code),
                callback);
    }

    public static void verifyPhone(int what, Context context, RequestCallback callback, String appId,
                                   String mobile, String appKey, String code) {
        // appKey sits before code in the parameters, so keep call sites in that order.
        HttpUtl.postHttp(context, what, HttpUrls.getCheck_smscode(),
                form(appKey, "appid", appId, "mobile", mobile, "code", code),
                callback);
    }

    public static void resetPassword(int what, Context context, RequestCallback callback, String appId,
                                     String token, String uid, String newPwd, String appKey) {
        // The parameters take token before uid, but the form sends uid first.
        HttpUtl.postHttp(context, what, HttpUrls.getForget_password(),
                form(appKey, "appid", appId, "uid", uid, "token", token, "new_password", newPwd),
                callback);
    }

    public static void passwordChange(int what, Context context, RequestCallback callback, String userId,
                                      String appId, String oldPwd, String newPwd, String appKey) {
        // userId precedes appId here, the reverse of bind() and unbind().
        HttpUtl.postHttp(context, what, HttpUrls.getModify_password(),
                form(appKey, "appid", appId, "uid", userId, "old_password", oldPwd, "new_password", newPwd),
                callback);
    }

    public static void authentication(int what, Context context, RequestCallback callback, String appId,
                                      String userId, String idNo, String idName, String appKey) {
        // idNo is sent as "id_card" and idName as "id_name".
        HttpUtl.postHttp(context, what, HttpUrls.getId_auth(),
                form(appKey, "appid", appId, "uid", userId, "id_card", idNo, "id_name", idName),
                callback);
    }

    // ========================== 支付

    public static void payReady(int what, Context context, RequestCallback callback, String appId, String userId,
                                String appKey) {
        HttpUtl.postHttp(context, what, HttpUrls.getPayReady(),
                form(appKey, "appid", appId, "uid", userId),
                callback);
    }

    public static void startPay(int what, Context context, RequestCallback callback, String appId,
                                String channelId, String userId, int serverId, String serverName, String roleId,
                                String roleName, String productId, String productName, int payType, float amount,
                                float origPrice, String extension, String cardNum, String cardPwd,
                                String cardAmount, String appKey, int payMode) {
        // Floats are sent via String.valueOf and signed in that form, so 6f becomes "6.0" and
        // 19.99f becomes "19.99". Null card fields go out as "".
        HttpUtl.postHttp(context, what, HttpUrls.getPayStart(),
                form(appKey, "appid", appId, "channel", channelId, "uid", userId,
                        "server_id", String.valueOf(serverId), "server_name", serverName,
                        "role_id", roleId, "role_name", roleName,
                        "product_id", productId, "product_name", productName,
                        "pay_type", String.valueOf(payType), "amount", String.valueOf(amount),
                        "orig_price", String.valueOf(origPrice), "extension", extension,
                        "card_num", cardNum, "card_pwd", cardPwd, "card_amount", cardAmount,
                        "pay_mode", String.valueOf(payMode)),
                callback);
    }

    public static void payQuery(int what, Context context, RequestCallback callback, String orderId,
                                String appKey) {
        // appid is always BTSDKConstants.appId here, while appKey comes from the parameter.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getPayQuery(),
                form(appKey, "appid", BTSDKConstants.appId, "order_id", orderId),
                callback);
    }

    public static void payDetail(int what, Context context, RequestCallback callback, String appId, String userId,
                                 int page, String appKey) {
        // page goes out as decimal text. No loading dialog is shown.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getPay_list_by_user(),
                form(appKey, "appid", appId, "uid", userId, "page", String.valueOf(page)),
                callback);
    }

    public static void platcoin(int what, Context context, RequestCallback callback, String appId,
                                String channelId, String appKey) {
        // uid comes from storage, not from the arguments. The same holds for maxSpeed, initGM,
        // gmPay, the prop calls and the customer-service calls.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getRefresh_platmoney(),
                form(appKey, "appid", appId, "channel", channelId, "uid", uid()),
                callback);
    }

    public static void maxSpeed(int what, Context context, RequestCallback callback, String appId,
                                String channelId, String appKey) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getMax_speed(),
                form(appKey, "appid", appId, "channel", channelId, "uid", uid()),
                callback);
    }

    // ========================== GM

    public static void initGM(int what, Context context, RequestCallback callback, int serverId, String channelId,
                              String appId, String appKey) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getInitGM(),
                form(appKey, "appid", appId, "channel", channelId, "uid", uid(),
                        "server_id", String.valueOf(serverId)),
                callback);
    }

    /**
     * Asks to buy a GM tier; the answer comes back with what 1.
     */
    public static void gmPay(Context context, PayParams payParams, RequestCallback callback) {
        // Same URL as payReady(), but with server, role, product and amount fields added.
        HttpUtl.postHttp(context, 1, HttpUrls.getPayReady(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "uid", uid(),
                        "server_id", String.valueOf(payParams.getServerID()), "role_id", payParams.getRoleID(),
                        "product_id", payParams.getProductID(), "product_name", payParams.getProductNAME(),
                        "amount", String.valueOf(payParams.getAmount())),
                callback);
    }

    public static void get_prop(int what, Context context, RequestCallback callback, String gearId, String appId,
                                String appKey) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getGet_prop(),
                form(appKey, "appid", appId, "uid", uid(), "gear_id", gearId),
                callback);
    }

    public static void send_prop(int what, Context context, RequestCallback callback, String appId, String appKey,
                                 String gearId, String propId, String num, RoleInfo roleInfo) {
        // roleInfo must not be null, because its getters are called while building the form.
        HttpUtl.postHttp(context, what, HttpUrls.getSend_prop(),
                form(appKey, "appid", appId, "uid", uid(), "gear_id", gearId, "prop_id", propId, "num", num,
                        "username", roleInfo.getUserNAME(), "server_id", String.valueOf(roleInfo.getServerID()),
                        "server_name", roleInfo.getServerNAME(), "role_id", roleInfo.getRoleID(),
                        "role_name", roleInfo.getRoleNAME()),
                callback);
    }

    // ========================== 公告、礼包

    public static void noticeList(int what, Context context, RequestCallback callback, String appId,
                                  String channelId, String userId, int page, String appKey) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getNotice_list(),
                form(appKey, "appid", appId, "channel", channelId, "uid", userId, "page", String.valueOf(page)),
                callback);
    }

    public static void noticeDetail(int what, Context context, RequestCallback callback, String appId,
                                    int noticeId, String appKey) {
        // noticeId is sent as decimal text.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getNotice_info(),
                form(appKey, "appid", appId, "notice_id", String.valueOf(noticeId)),
                callback);
    }

    public static void giftList(int what, Context context, RequestCallback callback, String appId,
                                String channelId, String userId, int page, String appKey) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getPackage_list(),
                form(appKey, "appid", appId, "channel", channelId, "uid", userId, "page", String.valueOf(page)),
                callback);
    }

    public static void getGift(int what, Context context, RequestCallback callback, String appId,
                               String channelId, String userId, String giftId, String deviceId, String appKey) {
        // Shows the loading dialog, unlike the list and detail calls around it.
        HttpUtl.postHttp(context, what, HttpUrls.getGet_package_code(),
                form(appKey, "appid", appId, "channel", channelId, "uid", userId, "gift_id", giftId,
                        "machine_code", deviceId),
                callback);
    }

    // ========================== 客服

    public static void getQuestion(int what, Context context, RequestCallback callback, int page) {
        // The customer-service calls always use BTSDKConstants appId and appKey.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getGetQuestionList(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "uid", uid(),
                        "page", String.valueOf(page)),
                callback);
    }

    public static void getQuestionType(int what, Context context, RequestCallback callback) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getGetQuestionType(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId),
                callback);
    }

    public static void addQuestion(int what, Context context, RequestCallback callback, String title, String desc,
                                   String contact, int typeId) {
        HttpUtl.postHttp(context, what, HttpUrls.getAddQuestion(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "uid", uid(), "title", title,
                        "desc", desc, "contact", contact, "type_id", String.valueOf(typeId)),
                callback);
    }

    public static void getQuestionInfo(int what, Context context, RequestCallback callback, int questionId) {
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getQuestionInfo(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "uid", uid(),
                        "question_id", String.valueOf(questionId)),
                callback);
    }

    public static void addComment(int what, Context context, RequestCallback callback, int questionId,
                                  String content) {
        HttpUtl.postHttp(context, what, HttpUrls.getAddComment(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "uid", uid(),
                        "question_id", String.valueOf(questionId), "content", content),
                callback);
    }

    // ========================== 上报

    public static void reportData(int what, Context context, RequestCallback callback, RoleInfo roleInfo) {
        // roleInfo must not be null. Numeric fields become decimal text, while the two times and
        // vip_level go as given.
        HttpUtl.postHttpNoLoading(context, what, HttpUrls.getReportData(),
                form(BTSDKConstants.appKey, "appid", BTSDKConstants.appId, "uid", uid(),
                        "username", roleInfo.getUserNAME(),
                        "server_id", String.valueOf(roleInfo.getServerID()), "server_name", roleInfo.getServerNAME(),
                        "data_type", String.valueOf(roleInfo.getDataType()),
                        "role_id", roleInfo.getRoleID(), "role_name", roleInfo.getRoleNAME(),
                        "role_level", String.valueOf(roleInfo.getRoleLevel()),
                        "money_num", String.valueOf(roleInfo.getMoneyNum()),
                        "role_create_time", roleInfo.getRoleCreateTime(),
                        "role_level_up_time", roleInfo.getRoleLevelUpTime(),
                        "vip_level", roleInfo.getVipLevel()),
                callback);
    }
}
