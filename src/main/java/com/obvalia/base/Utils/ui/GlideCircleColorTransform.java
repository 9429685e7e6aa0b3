/*
 * Crops each Glide-loaded bitmap to a centred circle and strokes a ring of the given colour on it.
 * The constructor converts the dp width to pixels once and prepares the stroke paint. transform
 * hands every bitmap to circleCrop. getId folds the width and colour into the cache key, so
 * results with different borders are cached separately.
 */
package com.obvalia.base.Utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 圆形头像变换：把图片中间的正方形裁成圆形，并在外圈画一道指定宽度和颜色的边框
 */
public class GlideCircleColorTransform extends BitmapTransformation {

    private final Paint borderPaint;
    private final float borderWidth;
    private final int borderColor;

    /**
     * @param context     上下文
     * @param borderWidth 边框宽度（dp）
     * @param borderColor 边框颜色
     */
    public GlideCircleColorTransform(Context context, int borderWidth, int borderColor) {
        super(context);
        // Width in pixels, used both as the stroke width and in the crop size: 2 dp at density 3
        // gives 6.0.
        this.borderWidth = context.getResources().getDisplayMetrics().density * borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    /**
     * Returns null for null input. Otherwise it copies the centred square, paints it as a filled
     * circle through a clamped shader onto a pooled or new ARGB_8888 bitmap, and then strokes the
     * border over it.
     */
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // 圆的直径取短边，边框画在圆内
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));
        // If half the border is as large as the short side, size would be zero or negative and
        // createBitmap would fail, so the full short side is used instead.
        if (size <= 0) {
            size = Math.min(source.getWidth(), source.getHeight());
        }
        // These offsets centre the square: a 400x300 image with a 6 px border gives size 297, x 51
        // and y 1.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // The pool may hand back a reused bitmap of this size and config, or null, in which case a
        // new one is created.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            // Shrinking the radius by half the stroke keeps the whole ring inside the bitmap: r
            // 148.5 with a 6 px border draws the ring at 145.5.
            float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        // createBitmap can return the source itself when the square covers all of it, and
        // recycling that would destroy the input, so only a separate copy is recycled.
        if (squared != source) {
            squared.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // 缓存键区分不同的边框宽度和颜色
        return getClass().getName() + "_" + borderWidth + "_" + borderColor;
    }
}
