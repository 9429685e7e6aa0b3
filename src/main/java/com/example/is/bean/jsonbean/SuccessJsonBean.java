/*
 * Holds a general reply made of a success flag and a message; success is false when its key is
 * missing, so an absent flag reads as failure.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：通用返回结果，success为是否成功
 */
public class SuccessJsonBean {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
