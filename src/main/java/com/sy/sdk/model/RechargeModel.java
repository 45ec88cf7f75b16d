package com.sy.sdk.model;

/**
 * One order of the recharge history. State: 0 failed, 1 paid, 2 delivering, 3 unpaid.
 */
public class RechargeModel {

    /**
     * Kept as text exactly as the server sends it; never parsed here.
     */
    private String amount;
    private String gameName;
    private int orderid;
    /**
     * Expected to be one of the codes in the class comment; other values pass through unchecked.
     */
    private int state;
    private String time;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    // Kept as the server sends it.
    public void setTime(String time) {
        this.time = time;
    }
}
