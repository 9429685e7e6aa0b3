/*
 * TextView that puts one drawable on a chosen side by editing the array of compound drawables it
 * already has, so the other three sides keep their current images.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 带图标的文字控件：在文字的左、上、右、下某一侧显示图片
 */
public class ImageTextViewUtil extends TextView {

    /**
     * These values double as indices into getCompoundDrawables(), whose order is left, top, right,
     * bottom.
     */
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_TOP = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_BOTTOM = 3;

    public ImageTextViewUtil(Context context) {
        super(context);
    }

    public ImageTextViewUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextViewUtil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 在指定位置显示图片，该位置原有的图片被替换，其余位置不变
     *
     * @param position 0 左，1 上，2 右，3 下
     * @param resId    图片资源 Id
     */
    public void setImageInView(int position, int resId) {
        // Out-of-range positions are rejected before any drawable is loaded.
        if (position < POSITION_LEFT || position > POSITION_BOTTOM) {
            throw new IllegalArgumentException("position must be 0-3: " + position);
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set on each drawable, so the
            // intrinsic size is applied here; a resource that resolves to null clears that side
            // instead.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = getCompoundDrawables();
        drawables[position] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
