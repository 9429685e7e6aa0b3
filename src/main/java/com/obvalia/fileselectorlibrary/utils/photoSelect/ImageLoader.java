package com.obvalia.fileselectorlibrary.utils.photoSelect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obvalia.fileselectorlibrary.utils.ui.GFImageView;

import java.io.Serializable;

/**
 * 相册选择中加载图片的方式，由应用实现（如用 Glide）并通过 CoreConfig 传入
 */
public interface ImageLoader extends Serializable {

    /**
     * 加载本地图片
     *
     * @param path            本地图片路径
     * @param defaultDrawable 加载中及加载失败时显示的默认图片
     * @param width           显示的宽度(px)
     * @param height          显示的高度(px)
     */
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    /**
     * 显示 Bitmap（如视频的一帧）；可能在子线程调用
     */
    void displayImage(Activity activity, Bitmap bitmap, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    /**
     * 清除内存缓存
     */
    void clearMemoryCache();
}
