/*
 * Gson target for a QR code image; callers must read imgType before img to know how to decode the
 * img string.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：门禁二维码
 */
public class EntranceQRcodeJsonBean {
    // base64数据或图片地址
    @SerializedName("img")
    private String img;
    // base64 或 url
    @SerializedName("imgType")
    private String imgType;

    public String getImg() {
        return img;
    }

    public String getImgType() {
        return imgType;
    }
}
