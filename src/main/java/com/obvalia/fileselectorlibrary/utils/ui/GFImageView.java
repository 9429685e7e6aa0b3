/*
 * An ImageView subclass with no behaviour of its own; its three constructors only pass through, so
 * it can be inflated from XML and serves as the base class of PhotoView.
 */
package com.obvalia.fileselectorlibrary.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * 相册选择中显示图片的 ImageView，交给 ImageLoader 加载（避免把应用自己的 ImageView 传进来）
 */
public class GFImageView extends ImageView {

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GFImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
