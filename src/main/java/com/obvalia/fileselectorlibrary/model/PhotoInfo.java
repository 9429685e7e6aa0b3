/*
 * Serializable holder for one image or video entry, with an id, the file path, a thumbnail path
 * and a type flag, exposed through plain getters and setters.
 */
package com.obvalia.fileselectorlibrary.model;

import java.io.Serializable;

/**
 * 相册中的一张图片或一段视频
 */
public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int photoId;
    /**
     * 文件路径
     */
    private String photoPath;
    /**
     * 缩略图路径，视频为空（列表从视频中取一帧显示）
     */
    private String thumbPath;
    /**
     * "image" 图片，"video" 视频
     */
    private String typeFlag;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * The flag is a plain string, so compare it with equals against "image" or "video"; it is null
     * until set.
     */
    public String getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(String typeFlag) {
        this.typeFlag = typeFlag;
    }
}
