/*
 * Style holder for the two separator lines that WheelView draws around the selected row; WheelView
 * reads it on every draw, so a change shows on the next redraw.
 */
package com.obvalia.base.Utils.thirdparty.dateTimePicker;

import android.graphics.Color;

/**
 * 滚轮选中区域上下两条分隔线的样式：颜色、透明度、是否显示
 */
public class LineConfig {

    private int color = Color.LTGRAY;
    private int alpha = 255;
    private boolean visible = true;

    public int getColor() {
        return color;
    }

    /**
     * 线颜色（其透明度由 setAlpha 决定）
     */
    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * 线透明度 0 - 255
     */
    public void setAlpha(int alpha) {
        // Values outside 0 to 255 are clamped; for example, 300 becomes 255 and -5 becomes 0.
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
