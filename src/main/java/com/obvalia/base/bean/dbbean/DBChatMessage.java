/*
 * Groups a message id, its send state and the id of its conversation as three strings. The single
 * constructor sets all three, and each can be changed later through its setter.
 */
package com.obvalia.base.bean.dbbean;

public class DBChatMessage {

    private String msgid;
    private String sendState;

    private String conversationid;

    /**
     * No checks are made: any argument, null included, is stored exactly as given.
     */
    public DBChatMessage(String msgid, String sendState, String conversationid) {
        this.msgid = msgid;
        this.sendState = sendState;
        this.conversationid = conversationid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getSendState() {
        return sendState;
    }

    public void setSendState(String sendState) {
        this.sendState = sendState;
    }

    public String getConversationid() {
        return conversationid;
    }

    public void setConversationid(String conversationid) {
        this.conversationid = conversationid;
    }
}
