/*
 * All state lives in static fields, so there is a single copy that every caller reads and writes
 * with no locking. Apart from appId, appKey and channelId, every field is reached only through its
 * static accessors. Fields read as false, 0 or null until set, except canInit, which starts true,
 * and statisticalArray, which starts as an empty list. destroy() returns the other fields to those
 * values, so a new init and login must fill them again.
 */
package com.sy.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the SDK for the running process: the app's identity, the switches from the
 * init reply and the session flags.
 */
public class BTSDKConstants {

    // Set by SYSdk.init (channelId from SdkConfig.xml).
    public static String appId;
    /**
     * Public and not final, so any code can write these directly as well as read them through the
     * getters.
     */
    public static String appKey;
    public static String channelId;

    // Cleared when the server rejects init; init() is not tried again in this process.
    private static boolean canInit = true;

    /**
     * Session flags, each false until its setter runs and false again after destroy().
     */
    private static boolean init;
    private static boolean login;
    private static boolean loginIsShow;
    private static boolean gmInit;
    private static boolean isNew;

    // Switches from the init reply.
    private static boolean registerEnabled;
    private static boolean showAuthentication;
    private static boolean showBindMobile;
    private static boolean showPlatform;
    private static String discount;
    private static String qq;
    private static ResultItem announcementData;
    /**
     * The only field that starts non-null; destroy() never replaces this list, only empties it.
     */
    private static List<StatisticalModel> statisticalArray = new ArrayList<>();

    // Floating balls: shown or not, and last position.
    private static boolean showBall;
    private static boolean showGMBall;
    /**
     * Both 0 at start and after destroy().
     */
    private static int ballX;
    private static int ballY;
    private static int gmbX;
    private static int gmbY;

    // Player data of the session.
    private static int platformCoin;
    private static String userName;
    private static String pwd;
    private static boolean questionContractEnabled;
    /**
     * 0 until setCONFIGURATION runs and again after destroy().
     */
    private static int CONFIGURATION;
    private static String random;

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getChannelId() {
        return channelId;
    }

    /**
     * Back to the state of a fresh process, except the app's identity and canInit.
     */
    public static void destroy() {
        init = false;
        login = false;
        loginIsShow = false;
        gmInit = false;
        isNew = false;
        registerEnabled = false;
        showAuthentication = false;
        showBindMobile = false;
        showPlatform = false;
        discount = null;
        qq = null;
        announcementData = null;
        // clear() rather than a new list, so references obtained earlier from getStatisticalArray
        // stay the same object and see it emptied.
        statisticalArray.clear();
        showBall = false;
        showGMBall = false;
        ballX = 0;
        ballY = 0;
        gmbX = 0;
        gmbY = 0;
        platformCoin = 0;
        userName = null;
        pwd = null;
        questionContractEnabled = false;
        CONFIGURATION = 0;
        random = null;
    }

    /**
     * Not reset by destroy(), so once it is false it stays false for the life of the class.
     */
    public static boolean getCanInit() {
        return canInit;
    }

    public static void setCanInit(boolean canInit) {
        BTSDKConstants.canInit = canInit;
    }

    public static boolean isInit() {
        return init;
    }

    public static void setInit(boolean init) {
        BTSDKConstants.init = init;
    }

    public static boolean isLogin() {
        return login;
    }

    public static void setLogin(boolean login) {
        BTSDKConstants.login = login;
    }

    public static boolean isLoginIsShow() {
        return loginIsShow;
    }

    public static void setLoginIsShow(boolean loginIsShow) {
        BTSDKConstants.loginIsShow = loginIsShow;
    }

    public static boolean isGMInit() {
        return gmInit;
    }

    public static void setGMInit(boolean gmInit) {
        BTSDKConstants.gmInit = gmInit;
    }

    public static boolean isNew() {
        return isNew;
    }

    public static void setNew(boolean isNew) {
        BTSDKConstants.isNew = isNew;
    }

    public static boolean isRegisterEnabled() {
        return registerEnabled;
    }

    public static void setRegisterEnabled(boolean registerEnabled) {
        BTSDKConstants.registerEnabled = registerEnabled;
    }

    public static boolean isShowAuthentication() {
        return showAuthentication;
    }

    public static void setShowAuthentication(boolean showAuthentication) {
        BTSDKConstants.showAuthentication = showAuthentication;
    }

    public static boolean isShowBindMobile() {
        return showBindMobile;
    }

    public static void setShowBindMobile(boolean showBindMobile) {
        BTSDKConstants.showBindMobile = showBindMobile;
    }

    public static boolean isShowPlatform() {
        return showPlatform;
    }

    public static void setShowPlatform(boolean showPlatform) {
        BTSDKConstants.showPlatform = showPlatform;
    }

    // In tenths ("8" = 80 % of the price); empty means no discount.
    public static String getDiscount() {
        // Returned as the stored string with no parsing; null before it is set and after
        // destroy().
        return discount;
    }

    public static void setDiscount(String discount) {
        BTSDKConstants.discount = discount;
    }

    public static void setQq(String qq) {
        BTSDKConstants.qq = qq;
    }

    // The system notice shown after login; null when the init reply had none.
    public static ResultItem getAnnouncementData() {
        // Also null again after destroy().
        return announcementData;
    }

    public static void setAnnouncementData(ResultItem announcementData) {
        BTSDKConstants.announcementData = announcementData;
    }

    /**
     * Returns the live list, not a copy, so items added through it are seen by every later reader.
     */
    public static List<StatisticalModel> getStatisticalArray() {
        return statisticalArray;
    }

    public static boolean isShowBall() {
        return showBall;
    }

    public static void setShowBall(boolean showBall) {
        BTSDKConstants.showBall = showBall;
    }

    public static boolean isShowGMBall() {
        return showGMBall;
    }

    public static void setShowGMBall(boolean showGMBall) {
        BTSDKConstants.showGMBall = showGMBall;
    }

    public static int getBallX() {
        return ballX;
    }

    public static void setBallX(int ballX) {
        BTSDKConstants.ballX = ballX;
    }

    public static int getBallY() {
        return ballY;
    }

    public static void setBallY(int ballY) {
        BTSDKConstants.ballY = ballY;
    }

    // 0 means not placed yet.
    public static int getGmbX() {
        return gmbX;
    }

    public static void setGmbX(int gmbX) {
        BTSDKConstants.gmbX = gmbX;
    }

    public static int getGmbY() {
        return gmbY;
    }

    public static void setGmbY(int gmbY) {
        BTSDKConstants.gmbY = gmbY;
    }

    public static int getPlatformCoin() {
        return platformCoin;
    }

    public static void setPlatformCoin(int platformCoin) {
        BTSDKConstants.platformCoin = platformCoin;
    }

    // Account and password of the last one-key (trial) registration.
    public static String getUserName() {
        // Null until set and after destroy().
        return userName;
    }

    public static void setUserName(String userName) {
        BTSDKConstants.userName = userName;
    }

    public static String getPwd() {
        return pwd;
    }

    public static void setPwd(String pwd) {
        BTSDKConstants.pwd = pwd;
    }

    public static void setQuestionContractEnabled(boolean questionContractEnabled) {
        BTSDKConstants.questionContractEnabled = questionContractEnabled;
    }

    // Requested orientation of the game's activity, for the SDK's own activities.
    public static void setCONFIGURATION(int CONFIGURATION) {
        BTSDKConstants.CONFIGURATION = CONFIGURATION;
    }

    // Device mark kept per channel in random.ini.
    public static void setRandom(String random) {
        // Cleared to null by destroy(), like the other session values.
        BTSDKConstants.random = random;
    }
}
