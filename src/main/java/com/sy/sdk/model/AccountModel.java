package com.sy.sdk.model;

/**
 * One of the accounts bound to a phone number, offered when a phone login finds several.
 */
public class AccountModel {

    /**
     * uid has only a setter here; the getters expose userName and nickName.
     */
    private String uid;
    private String userName;
    private String nickName;// 备注

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
