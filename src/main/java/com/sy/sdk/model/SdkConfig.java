/*
 * Holds one game entry's channel ID and interface address table address; ReadConfig sets both from
 * the matching game element's attributes and leaves unmatched entries unread.
 */
package com.sy.sdk.model;

/**
 * Settings read from assets/SdkConfig.xml by ReadConfig.
 */
public class SdkConfig {

    private String channelID;//渠道ID
    private String urlMap;//接口地址表的地址

    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(String urlMap) {
        this.urlMap = urlMap;
    }
}
