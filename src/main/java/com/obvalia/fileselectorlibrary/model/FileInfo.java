/*
 * Serializable holder for one listed file: name, path, size, a display time and a millisecond
 * time, a directory flag and a selection flag, each with a plain getter and setter.
 */
package com.obvalia.fileselectorlibrary.model;

import java.io.Serializable;

/**
 * 文件选择列表中的一个文件
 */
public class FileInfo implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 文件名（含后缀）
     */
    private String fileName;
    /**
     * 文件绝对路径
     */
    private String filePath;
    /**
     * 文件大小（字节）
     */
    private long fileSize;
    /**
     * 修改时间，显示用，如 2021-05-01 12:30
     */
    private String time;
    /**
     * 修改时间（毫秒），排序用
     */
    private long modifiedTime;
    /**
     * 是否是文件夹
     */
    private boolean isDirectory;
    /**
     * 1 已选中，0 未选中
     */
    private int isSelect;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * The setter is named setDirectory and pairs with the isDirectory getter.
     */
    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    /**
     * Other code treats exactly 1 as selected; 0 and any other value read as not selected.
     */
    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
