/*
 * Holds the colours and icon resource ids that the photo picker and preview screens read through
 * getters. A ThemeConfig is made only through Builder: each Builder field starts at a default, the
 * setters overwrite some of them, and build copies the current values into a new immutable config.
 * Colours are ARGB ints, so the leading FF in each default means fully opaque. The config is
 * Serializable, so it can be passed as a whole, but previewBg is transient and is not carried
 * along.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import android.graphics.drawable.Drawable;

import com.obvalia.fileselectorlibrary.R;

import java.io.Serializable;

/**
 * 相册选择和预览页的颜色与图标；没有设置的项用默认值
 */
public class ThemeConfig implements Serializable {

    /**
     * Fixed so that serialized configs stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 默认配色：白字白图标的蓝色标题栏，灰色未选、蓝色已选
     */
    public static final int DEFAULT_TITLE_BAR_BG_COLOR = 0xFF3F51B5;
    public static final int DEFAULT_TITLE_BAR_TEXT_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_TITLE_BAR_ICON_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_CHECK_NORNAL_COLOR = 0xFFD2D2D7;
    public static final int DEFAULT_CHECK_SELECTED_COLOR = 0xFF3F51B5;
    public static final int DEFAULT_FAB_NORNAL_COLOR = 0xFF3F51B5;
    public static final int DEFAULT_FAB_PRESSED_COLOR = 0xFF303F9F;

    private final int titleBarBgColor;
    private final int titleBarTextColor;
    private final int titleBarIconColor;
    private final int checkNornalColor;
    private final int checkSelectedColor;
    private final int fabNornalColor;
    private final int fabPressedColor;
    private final int iconBack;
    private final int iconCheck;
    private final int iconFab;
    /**
     * Drawables are not serializable, so this field is skipped: after deserialization it is null,
     * and getPreviewBg then reports no custom background.
     */
    private final transient Drawable previewBg;

    /**
     * Copies every value out of the builder, so later builder calls do not affect a config that is
     * already built.
     */
    private ThemeConfig(Builder builder) {
        this.titleBarBgColor = builder.titleBarBgColor;
        this.titleBarTextColor = builder.titleBarTextColor;
        this.titleBarIconColor = builder.titleBarIconColor;
        this.checkNornalColor = builder.checkNornalColor;
        this.checkSelectedColor = builder.checkSelectedColor;
        this.fabNornalColor = builder.fabNornalColor;
        this.fabPressedColor = builder.fabPressedColor;
        this.iconBack = builder.iconBack;
        this.iconCheck = builder.iconCheck;
        this.iconFab = builder.iconFab;
        this.previewBg = builder.previewBg;
    }

    /**
     * Each field starts at its default, so build works even with no setter called. Setters exist
     * only for the title bar background, the selected check colour and the two button colours;
     * text colour, icon colour, unchecked colour, the icons and previewBg keep the values set
     * here.
     */
    public static class Builder {
        private int titleBarBgColor = DEFAULT_TITLE_BAR_BG_COLOR;
        private int titleBarTextColor = DEFAULT_TITLE_BAR_TEXT_COLOR;
        private int titleBarIconColor = DEFAULT_TITLE_BAR_ICON_COLOR;
        private int checkNornalColor = DEFAULT_CHECK_NORNAL_COLOR;
        private int checkSelectedColor = DEFAULT_CHECK_SELECTED_COLOR;
        private int fabNornalColor = DEFAULT_FAB_NORNAL_COLOR;
        private int fabPressedColor = DEFAULT_FAB_PRESSED_COLOR;
        /**
         * Default icons are drawable resource ids from this library's own resources, not
         * drawables, so they survive serialization.
         */
        private int iconBack = R.drawable.back_black;
        private int iconCheck = R.drawable.ic_photo_check;
        private int iconFab = R.drawable.ic_photo_fab_ok;
        private Drawable previewBg;

        public Builder setTitleBarBgColor(int titleBarBgColor) {
            this.titleBarBgColor = titleBarBgColor;
            return this;
        }

        public Builder setCheckSelectedColor(int checkSelectedColor) {
            this.checkSelectedColor = checkSelectedColor;
            return this;
        }

        public Builder setFabNornalColor(int fabNornalColor) {
            this.fabNornalColor = fabNornalColor;
            return this;
        }

        public Builder setFabPressedColor(int fabPressedColor) {
            this.fabPressedColor = fabPressedColor;
            return this;
        }

        /**
         * Each call makes a new ThemeConfig from the builder's current values, so one builder can
         * produce several configs.
         */
        public ThemeConfig build() {
            return new ThemeConfig(this);
        }
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    public int getTitleBarTextColor() {
        return titleBarTextColor;
    }

    public int getTitleBarIconColor() {
        return titleBarIconColor;
    }

    public int getCheckNornalColor() {
        return checkNornalColor;
    }

    public int getCheckSelectedColor() {
        return checkSelectedColor;
    }

    public int getFabNornalColor() {
        return fabNornalColor;
    }

    public int getFabPressedColor() {
        return fabPressedColor;
    }

    public int getIconBack() {
        return iconBack;
    }

    public int getIconCheck() {
        return iconCheck;
    }

    public int getIconFab() {
        return iconFab;
    }

    /**
     * 预览页背景，null 时用布局中的背景
     */
    public Drawable getPreviewBg() {
        return previewBg;
    }
}
