/*
 * Circle-image transform that passes its parent the fixed extra arguments 0 and Color.TRANSPARENT,
 * so all cropping and drawing happen in the parent.
 */
package com.example.is.utils.ui.glide;

import android.content.Context;
import android.graphics.Color;

import com.obvalia.base.Utils.ui.GlideCircleColorTransform;

/**
 * Glide 圆形图片变换：把图片中间的正方形裁成圆形，不画边框（即边框宽度为 0 的 GlideCircleColorTransform）
 */
public class GlideCircleTransform extends GlideCircleColorTransform {

    public GlideCircleTransform(Context context) {
        super(context, 0, Color.TRANSPARENT);
    }
}
