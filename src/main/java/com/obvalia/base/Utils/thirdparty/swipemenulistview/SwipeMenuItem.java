/*
 * Plain holder for one swipe-menu button: its background, width, title text, title color and title
 * size. Numeric fields stay at 0 until their setter is called.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮：背景、宽度、文字、文字大小与颜色
 */
public class SwipeMenuItem {

    /**
     * Used only to turn a string resource id into the title text.
     */
    private final Context mContext;
    private String title;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(int resId) {
        // The text is resolved from the resource when this is called, so resId must be a valid
        // string resource.
        this.title = mContext.getString(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * 文字大小（sp）
     */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * 按钮宽度（像素）
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
