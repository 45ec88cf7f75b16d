package com.sy.sdk.model;

/**
 * One GM tier: id, price, name, whether the player owns it and whether it is selected.
 */
public class GearModel {

    private String id;
    /**
     * The price is kept as the text received; nothing here parses it.
     */
    private String money;
    private String name;
    /**
     * When this is false, the tier is one the player does not own, which is the case
     * GMClickCallback reports.
     */
    private boolean exsits_pri;// 已开通
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExsits_pri() {
        return exsits_pri;
    }

    public void setExsits_pri(boolean exsits_pri) {
        this.exsits_pri = exsits_pri;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
