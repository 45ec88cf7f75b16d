/*
 * Carries one gift pack's id, name, total count, claimed count and this player's code, each filled
 * by its setter from a list item.
 */
package com.sy.sdk.model;

/**
 * One gift pack of the gift list.
 */
public class GiftModel {

    /**
     * Kept as a string, while AnnouncementModel stores its id as an int.
     */
    private String giftId;
    private String giftName;
    private int giftNum;// 总数
    private int current;// 已领取
    private String statu;// 已领到的礼包码，未领取时为空

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    /**
     * Returned as stored; this class does not compare it with giftNum or compute what remains.
     */
    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Returned as set, whether empty or null; this class does not turn one into the other.
     */
    public String getStatu() {
        return statu;
    }

    public void setStatu(String statu) {
        this.statu = statu;
    }
}
