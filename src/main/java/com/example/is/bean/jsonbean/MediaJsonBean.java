/*
 * Gson target for one uploaded media file, holding its name, local path, remote URL and, for
 * video, a thumbnail path.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：上传的音视频、图片信息
 */
public class MediaJsonBean {
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("localUrl")
    private String localUrl;
    @SerializedName("url")
    private String url;
    // 视频的缩略图
    @SerializedName("imgPath")
    private String imgPath;

    public String getFileName() {
        return fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null when the thumbnail key is absent.
     */
    public String getImgPath() {
        return imgPath;
    }
}
