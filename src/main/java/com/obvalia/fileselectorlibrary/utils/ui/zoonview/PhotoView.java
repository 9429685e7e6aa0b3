/*
 * Extends the picker's image view with zoom and pan by handing all the work to a
 * PhotoViewAttacher. The view itself always draws in MATRIX mode; the scale type the caller asks
 * for is kept by the attacher and used to place the photo. Each way of setting an image, and each
 * change of frame size, calls update on the attacher so that the photo is placed again for the new
 * content or size. Tap and long-press listeners are stored on the attacher, which reports them
 * from its own gesture detection.
 */
package com.obvalia.fileselectorlibrary.utils.ui.zoonview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.obvalia.fileselectorlibrary.utils.ui.GFImageView;

/**
 * 可缩放的图片视图：双指缩放、拖动、双击缩放，单击和长按通过 PhotoViewAttacher 报告
 */
public class PhotoView extends GFImageView {

    /**
     * Created at the end of the constructor, so it is null during the ImageView constructor, which
     * may already call setScaleType or set an image from XML attributes; every override checks it
     * for null.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * 构造期间（attacher 还没建好）设置的 scaleType，建好后交给 attacher
     */
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * mPendingScaleType must keep having no initializer: an initializer would run after super
     * returns and wipe a value parked by the ImageView constructor. super.setScaleType is called
     * directly so the view really switches to MATRIX; the override would only forward the value to
     * the attacher.
     */
    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
        if (mPendingScaleType != null) {
            mAttacher.setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }
    }

    /**
     * Works only after construction, when mAttacher exists.
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    /**
     * 长按由 attacher 的手势识别报告
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // The attacher is the view's touch listener, so long presses are reported by its gesture
        // detector rather than by the view.
        mAttacher.setOnLongClickListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher != null) {
            mAttacher.setScaleType(scaleType);
        } else {
            mPendingScaleType = scaleType;
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Before the attacher exists, this falls back to the ImageView's own scale type.
        return mAttacher != null ? mAttacher.getScaleType() : super.getScaleType();
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // An image set from XML during the ImageView constructor arrives before the attacher
        // exists; the attacher's constructor then places it itself by calling update.
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    /**
     * setFrame runs on layout; the photo is placed again only when the bounds really changed, and
     * doing so resets the user's zoom.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && mAttacher != null) {
            mAttacher.update();
        }
        return changed;
    }
}
