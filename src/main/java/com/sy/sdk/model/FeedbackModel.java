package com.sy.sdk.model;

/**
 * One support ticket of the feedback list. State: 0 waiting, 1 answered, 2 closed.
 */
public class FeedbackModel {

    private int id;
    /**
     * Values outside 0 to 2 are kept as they are; they show a blank status and the "text" colour.
     */
    private int state;
    private String time;
    private String title;
    private String orderNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    // Text shown for the state; blank for an unknown state.
    public String getStatus() {
        // Keep these cases in step with getStateColorIdName: a new state needs an entry in both.
        switch (state) {
            case 0:
                return "待处理";
            case 1:
                return "已回复";
            case 2:
                return "已关闭";
            default:
                return "";
        }
    }

    // Name of the colour resource for the state.
    public String getStateColorIdName() {
        // Returns a colour resource name that is resolved by name, so each string must match its
        // resource exactly.
        switch (state) {
            case 0:
                return "red";
            case 1:
                return "theme";
            case 2:
                return "defult_text";
            default:
                return "text";
        }
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
