/*
 * Renders icons as text by giving every instance one icon typeface that is loaded lazily from the
 * app's assets and cached statically. Each constructor runs init, which applies that typeface when
 * it loaded and turns off font padding.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标字体控件：文字使用 assets/iconfont.ttf 中的字形显示图标，
 * 图标由 setText 设置的字符（字符串资源）决定，颜色和大小同普通文字。
 */
public class IconFontTextView extends TextView {

    /**
     * assets 中的图标字体文件
     */
    public static final String ICON_FONT_PATH = "iconfont.ttf";

    /**
     * 字体只加载一次，所有图标控件共用
     */
    private static Typeface iconTypeface;

    public IconFontTextView(Context context) {
        super(context);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Typeface typeface = getIconTypeface(context);
        if (typeface != null) {
            setTypeface(typeface);
        }
        // 图标不需要字体内边距，保证居中
        setIncludeFontPadding(false);
    }

    /**
     * 读取图标字体；字体文件不存在时返回 null，控件使用默认字体
     */
    private static synchronized Typeface getIconTypeface(Context context) {
        // Synchronized so that views created at the same time share a single load; the application
        // context's assets are used because the result is kept in a static field for the whole
        // process.
        if (iconTypeface == null) {
            try {
                iconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ICON_FONT_PATH);
            } catch (RuntimeException e) {
                // A failed load is not cached, so every later call tries again, and until one
                // succeeds the view keeps the default font.
                return null;
            }
        }
        return iconTypeface;
    }
}
