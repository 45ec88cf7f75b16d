package com.sy.sdk.model;

/**
 * One message of a support ticket; type 1 is the player's, 2 the customer service's.
 */
public class MessageModel {

    private String message;
    /**
     * type is stored as received; values other than 1 and 2 pass through unchecked.
     */
    private int type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
