/*
 * Serializable holder for one album folder, with an id, a name, a cover PhotoInfo and the list of
 * its PhotoInfo items, all as plain fields with getters and setters.
 */
package com.obvalia.fileselectorlibrary.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册文件夹：名称、封面和其中的图片
 */
public class PhotoFolderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int folderId;
    private String folderName;
    private PhotoInfo coverPhoto;
    private ArrayList<PhotoInfo> photoList;

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public PhotoInfo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoInfo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    /**
     * Returns the stored list itself, so changes made through it change this folder; it is null
     * until setPhotoList is called.
     */
    public ArrayList<PhotoInfo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<PhotoInfo> photoList) {
        this.photoList = photoList;
    }
}
