/*
 * Describes one entry of a JieLong list as a serializable bean whose fields Gson maps to JSON keys
 * of the same spelling; JieLongBean carries a list of these.
 */
package com.obvalia.isptchat.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JieLongUsersItem implements Serializable {
    @SerializedName("itemId")
    private String itemId;
    @SerializedName("indexStr")
    private String indexStr;
    @SerializedName("contextStr")
    private String contextStr;
    @SerializedName("sendUserId")
    private String sendUserId;
    @SerializedName("sendUserName")
    private String sendUserName;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getIndexStr() {
        return indexStr;
    }

    public void setIndexStr(String indexStr) {
        this.indexStr = indexStr;
    }


    public String getContextStr() {
        return contextStr;
    }

    public void setContextStr(String contextStr) {
        this.contextStr = contextStr;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    /**
     * No-argument constructor that Gson can use when it builds items from JSON, leaving every
     * field null until filled.
     */
    public JieLongUsersItem() {
    }

    /**
     * Sets every field except itemId, which stays null unless setItemId or JSON supplies it.
     */
    public JieLongUsersItem(String indexStr, String contextStr, String sendUserId, String sendUserName) {
        this.indexStr = indexStr;
        this.contextStr = contextStr;
        this.sendUserId = sendUserId;
        this.sendUserName = sendUserName;
    }
}
