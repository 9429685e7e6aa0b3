/*
 * Process-wide singleton that holds the picker's photo list and selected list in memory, so
 * screens can share them. Getters return the live lists and setters replace the references.
 * Neither operation is synchronised.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import com.obvalia.fileselectorlibrary.model.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在相册页、预览页和调用方之间传递图片列表和已选列表（数据较大，不放在 Intent 中）
 */
public class DataHolder {

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile DataHolder instance;

    /**
     * 预览页显示的图片
     */
    private ArrayList<PhotoInfo> photoInfoList = new ArrayList<>();

    /**
     * 已选的图片，每项是以路径为键的一个条目
     */
    private ArrayList<HashMap<String, PhotoInfo>> mSelectPhotoList = new ArrayList<>();

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public ArrayList<PhotoInfo> getPhotoInfoList() {
        return photoInfoList;
    }

    public void setPhotoInfoList(ArrayList<PhotoInfo> photoInfoList) {
        this.photoInfoList = photoInfoList;
    }

    public ArrayList<HashMap<String, PhotoInfo>> getmSelectPhotoList() {
        return mSelectPhotoList;
    }

    public void setmSelectPhotoList(ArrayList<HashMap<String, PhotoInfo>> mSelectPhotoList) {
        this.mSelectPhotoList = mSelectPhotoList;
    }
}
