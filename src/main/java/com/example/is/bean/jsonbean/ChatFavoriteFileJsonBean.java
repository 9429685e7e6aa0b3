/*
 * Gson target for sending a favorited file; result is a String, so success is checked by comparing
 * the text.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：聊天-发送收藏的文件结果
 */
public class ChatFavoriteFileJsonBean {
    // success 或 error
    @SerializedName("result")
    private String result;
    // 文件临时id
    @SerializedName("gcf_tmp_id")
    private String gcf_tmp_id;

    public String getResult() {
        return result;
    }

    public String getGcf_tmp_id() {
        return gcf_tmp_id;
    }
}
