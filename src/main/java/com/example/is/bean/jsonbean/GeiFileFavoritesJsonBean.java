/*
 * Gson target for favorited files: a String flag and a list of file entries.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：收藏的文件列表
 */
public class GeiFileFavoritesJsonBean {
    /**
     * One file; fileSize is a long, so a missing key reads as 0 and sizes beyond the int range are
     * kept.
     */
    public static class FileJsonBean {
        @SerializedName("fileName")
        private String fileName;
        @SerializedName("filePath")
        private String filePath;
        // 文件大小（字节）
        @SerializedName("fileSize")
        private long fileSize;
        @SerializedName("time")
        private String time;
        @SerializedName("iconUrl")
        private String iconUrl;
        @SerializedName("fileType")
        private String fileType;

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        /**
         * Size is in bytes, so 2097152 means 2 MB.
         */
        public long getFileSize() {
            return fileSize;
        }

        public String getTime() {
            return time;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getFileType() {
            return fileType;
        }
    }

    // 200为成功
    @SerializedName("flag")
    private String flag;
    @SerializedName("list")
    private ArrayList<FileJsonBean> list;

    /**
     * flag is a String, so success is tested with equals("200") rather than a numeric check.
     */
    public String getFlag() {
        return flag;
    }

    public ArrayList<FileJsonBean> getList() {
        return list;
    }
}
