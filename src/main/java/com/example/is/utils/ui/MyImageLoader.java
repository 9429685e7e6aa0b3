/*
 * Displays images for the file-selector library's ImageLoader contract by handing them to Glide,
 * which draws them into a GFImageView. One overload turns a local path into a file URI and loads
 * it. The other re-encodes a Bitmap as JPEG bytes and loads those bytes on the activity's UI
 * thread. Both show the given drawable while loading and on error, bypass Glide's disk and memory
 * caches, and fit the image to center. Width and height are accepted but never passed to Glide,
 * and clearMemoryCache does nothing.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvalia.fileselectorlibrary.utils.photoSelect.ImageLoader;
import com.obvalia.fileselectorlibrary.utils.ui.GFImageView;

import java.io.ByteArrayOutputStream;

/*
Glide加载返回的图片方式调用方法
 */
public class MyImageLoader implements ImageLoader {

    /**
     * Serialization version id for this loader.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 加载本地图片
     *
     * @param activity
     *            当前上下文环境
     * @param path
     *            本地图片路径
     * @param imageView
     *            gf内部封装的一个自定义的Imageview（避免开发者的项目内部的imageview当成参数传进来，有可能有其他业务和操作）
     * @param defaultDrawable
     *            加载中及加载失败时显示的默认图片
     * @param width
     *            显示Imageview的宽度(px)
     * @param height
     *            显示Imageview的高度(px)
     */
    @Override
    public void displayImage(Activity activity, String path,
                             GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        Glide
                .with(activity)
                .load("file://" + path)
                .error(defaultDrawable)
                .placeholder(defaultDrawable)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter() // 居中显示
                .into(imageView);
    }

    /**
     * 以Bitmap数据显示图片
     *
     * @param activity
     *            当前上下文环境
     * @param bitmap
     *            需要显示的图片Bitmap对象
     * @param imageView
     *            gf内部封装的一个自定义的Imageview（避免开发者的项目内部的imageview当成参数传进来，有可能有其他业务和操作）
     * @param defaultDrawable
     *            加载中及加载失败时显示的默认图片
     * @param width
     *            显示Imageview的宽度(px)
     * @param height
     *            显示Imageview的高度(px)
     */
    @Override
    public void displayImage(final Activity activity, Bitmap bitmap,
                             final GFImageView imageView, final Drawable defaultDrawable, int width, int height) {
        // A null bitmap returns at once, so not even the placeholder is set on the view.
        if (bitmap == null) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail JPEG allows, but any transparency is lost. Glide
            // decodes this byte array, not the Bitmap object.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            final byte[] bytes = baos.toByteArray();

            // Compression runs on the caller's thread, and only the Glide request is posted to the
            // UI thread, so this overload may be called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the load if the activity started finishing between posting and
                    // running.
                    if(activity.isFinishing()) return;
                    Glide.with(activity)
                            .load(bytes)
                            .error(defaultDrawable)
                            .placeholder(defaultDrawable)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .fitCenter()
                            .into(imageView);
                }
            });

        } catch (Exception e) {
            // Compression or posting failures are only printed, and the view keeps whatever it
            // showed before.
            e.printStackTrace();
        }

    }

    /**
     * 不做处理
     */
    @Override
    public void clearMemoryCache() {
    }

}
