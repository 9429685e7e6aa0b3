/*
 * Glide bitmap transformation that redraws a source bitmap with rounded corners. The constructor
 * converts the radius from dp to pixels once. transform paints the whole source through a clamped
 * BitmapShader onto an ARGB_8888 bitmap of the same size, taken from Glide's pool when one is
 * free. getId puts the rounded pixel radius into the cache key, so different radii are cached
 * apart.
 */
package com.example.is.utils.ui.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆角图片变换：按给定的圆角半径（dp）画出圆角图片
 */
public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, used as both the x and the y radius.
     */
    private final float radius;

    /**
     * @param context 上下文
     * @param dp      圆角半径（dp）
     */
    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // For example, density 3 and dp 8 give a radius of 24px.
        this.radius = context.getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The result is sized from the source bitmap, not from outWidth and outHeight.
        return roundCrop(pool, toTransform);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Reuses a pooled bitmap of the exact size and config, and falls back to a new bitmap when
        // the pool has none.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The rectangle equals the source bounds, so the shader maps source pixels one to one and
        // only the corners are cut.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    /**
     * For example, radius 24f gives the class name followed by "_24".
     */
    @Override
    public String getId() {
        // 缓存键区分不同的圆角半径
        return getClass().getName() + "_" + Math.round(radius);
    }
}
