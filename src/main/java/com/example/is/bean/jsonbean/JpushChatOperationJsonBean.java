/*
 * Gson model for a push message that blocks or unblocks a user in a chat room. It holds the
 * operation flag, the chat room id and the admin id as strings.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 极光推送聊天设计屏蔽类
 */

public class JpushChatOperationJsonBean {
    @SerializedName("operationFlag")
    private String operationFlag;//屏蔽还是取消屏蔽，blockUser：屏蔽；cancelBlock：取消屏蔽

    @SerializedName("chatRoomId")
    private String chatRoomId;//聊天室Id

    @SerializedName("adminId")
    private String adminId;//adminId

    /**
     * Returns null when the key is absent, so compare a constant against this value, as in
     * OperationType.BLOCK_USER.equals(flag).
     */
    public String getOperationFlag() {
        return operationFlag;
    }

    public void setOperationFlag(String operationFlag) {
        this.operationFlag = operationFlag;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * The two operationFlag values as compile-time constants. They can be used without an instance
     * even though this is a non-static inner class.
     */
    public class OperationType{
        public static final String BLOCK_USER = "blockUser";
        public static final String CANCLE_BLOCK = "cancelBlock";
    }
}
