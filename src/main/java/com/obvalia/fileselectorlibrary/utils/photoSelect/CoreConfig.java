/*
 * Holds the photo picker's global settings, built once through Builder and handed to
 * FileSelect.init. The Builder constructor takes the three required parts: context, image loader
 * and theme. The folders, the default FunctionConfig and the debug flag are optional and stay null
 * or false when unset. build copies every builder field into final fields, so later calls on the
 * builder do not change a config that is already built.
 */
package com.obvalia.fileselectorlibrary.utils.photoSelect;

import android.content.Context;

import com.obvalia.fileselectorlibrary.R;

import java.io.File;

/**
 * 相册选择的全局配置，在 Application 中建好后交给 FileSelect.init
 */
public class CoreConfig {

    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final FunctionConfig functionConfig;
    private final File takePhotoFolder;
    private final File editPhotoCacheFolder;
    private final boolean debug;
    private final int animRes;

    private CoreConfig(Builder builder) {
        this.context = builder.context;
        this.imageLoader = builder.imageLoader;
        this.themeConfig = builder.themeConfig;
        this.functionConfig = builder.functionConfig;
        this.takePhotoFolder = builder.takePhotoFolder;
        this.editPhotoCacheFolder = builder.editPhotoCacheFolder;
        this.debug = builder.debug;
        this.animRes = builder.animRes;
    }

    public static class Builder {
        /**
         * Required values are final, so they can be given only in the constructor. FileSelect
         * rejects a config whose image loader is null.
         */
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        /**
         * If this stays null, every open call must pass its own FunctionConfig, or it fails with
         * the function_config_empty message.
         */
        private FunctionConfig functionConfig;
        private File takePhotoFolder;
        private File editPhotoCacheFolder;
        /**
         * When true, FileSelect logs each open call's mode, max size and video flag.
         */
        private boolean debug;
        /**
         * 列表项出现时的动画，0 为无
         */
        private int animRes = R.anim.photo_item_fade_in;

        /**
         * @param context     用于启动相册页，应传 Application
         * @param imageLoader 加载图片的方式
         * @param themeConfig 颜色与图标
         */
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * 拍照保存的目录
         */
        public Builder setTakePhotoFolder(File takePhotoFolder) {
            this.takePhotoFolder = takePhotoFolder;
            return this;
        }

        /**
         * 编辑后图片的缓存目录
         */
        public Builder setEditPhotoCacheFolder(File editPhotoCacheFolder) {
            this.editPhotoCacheFolder = editPhotoCacheFolder;
            return this;
        }

        /**
         * 默认功能配置，打开相册时没有给配置就用它
         */
        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }

    /**
     * FileSelect uses this context both to start the picker and to read its string resources.
     */
    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public File getTakePhotoFolder() {
        return takePhotoFolder;
    }

    public File getEditPhotoCacheFolder() {
        return editPhotoCacheFolder;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getAnimation() {
        return animRes;
    }
}
