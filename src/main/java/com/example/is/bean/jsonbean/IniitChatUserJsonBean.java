/*
 * Gson target with a success flag and a message that packs several values; splitting the message
 * is left to callers.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：聊天-初始化用户或群组
 */
public class IniitChatUserJsonBean {
    @SerializedName("success")
    private boolean success;
    // 形如 环信id@ispt@密码
    @SerializedName("message")
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
