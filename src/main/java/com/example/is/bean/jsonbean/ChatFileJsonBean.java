/*
 * Gson target for a file upload result: file metadata plus three lists of conversation ids. noXHW
 * and noXHWFileTmpId are parallel lists read by index, so entry i of one goes with entry i of the
 * other.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：聊天-上传文件结果
 */
public class ChatFileJsonBean {
    // success 或 error
    @SerializedName("result")
    private String result;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("fileUrl")
    private String fileUrl;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("fileType")
    private String fileType;
    /**
     * fileSize arrives as a String, unlike the long used in GeiFileFavoritesJsonBean, so it needs
     * parsing before any arithmetic.
     */
    @SerializedName("fileSize")
    private String fileSize;
    // 需要发送消息的会话id
    @SerializedName("noXHW")
    private ArrayList<String> noXHW;
    // 与noXHW一一对应的文件临时id
    @SerializedName("noXHWFileTmpId")
    private ArrayList<String> noXHWFileTmpId;
    // 只保存本地消息的会话id
    @SerializedName("isXHW")
    private ArrayList<String> isXHW;

    public String getResult() {
        return result;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public ArrayList<String> getNoXHW() {
        return noXHW;
    }

    /**
     * Its length is not checked against getNoXHW(); reading both with one index assumes the server
     * sent lists of equal size.
     */
    public ArrayList<String> getNoXHWFileTmpId() {
        return noXHWFileTmpId;
    }

    public ArrayList<String> getIsXHW() {
        return isXHW;
    }
}
