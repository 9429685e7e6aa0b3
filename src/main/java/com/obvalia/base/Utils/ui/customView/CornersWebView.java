/*
 * WebView that clips all of its drawing to a rounded rectangle with a 10 dp corner radius over the
 * visible viewport. The clip is rebuilt on every draw from the current scroll offsets.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角 WebView：按控件可见区域裁出圆角（随网页滚动位置移动裁剪区域）
 */
public class CornersWebView extends WebView {

    /**
     * 圆角半径（dp）
     */
    private static final float CORNER_RADIUS_DP = 10f;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private float radius;

    public CornersWebView(Context context) {
        super(context);
        init(context);
    }

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // At density 3 the radius is 30 px.
        radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // The canvas uses scrolled content coordinates here, so the rectangle starts at the scroll
        // offset to cover the on-screen area. Without that offset, the rounded corners would
        // scroll away with the page.
        clipRect.set(scrollX, scrollY, scrollX + getWidth(), scrollY + getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count removes the clip once the WebView has drawn, so later
        // drawing on this canvas is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
