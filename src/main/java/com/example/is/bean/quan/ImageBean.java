/*
 * Holds one circle image's address, width and height; the width and height are ints that stay 0
 * until set, so code that divides by them has to handle zero.
 */
package com.example.is.bean.quan;

/**
 * 圈子图片：地址和宽高
 */
public class ImageBean {
    private String path;
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
