/*
 * Draws a round button whose fill colour changes while it is pressed, with an icon on top. Every
 * constructor and every colour setter rebuilds the whole background from the two stored colours,
 * so the view always shows the latest pair. The defaults are the theme's default button colours
 * until a setter is called.
 */
package com.obvalia.fileselectorlibrary.utils.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import android.widget.ImageButton;

import com.obvalia.fileselectorlibrary.utils.photoSelect.ThemeConfig;

/**
 * 圆形悬浮按钮：圆形底色（按下时换色）上显示一个图标
 */
public class FloatingButton extends ImageButton {

    private int mColorNormal = ThemeConfig.DEFAULT_FAB_NORNAL_COLOR;
    private int mColorPressed = ThemeConfig.DEFAULT_FAB_PRESSED_COLOR;

    /**
     * Field initializers have already run when super returns, so updateBackground sees the default
     * colours.
     */
    public FloatingButton(Context context) {
        super(context);
        updateBackground();
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public FloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    /**
     * Changing one colour replaces the whole StateListDrawable; the other colour is reused from
     * its field.
     */
    public void setColorNormal(int color) {
        mColorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        mColorPressed = color;
        updateBackground();
    }

    public int getColorNormal() {
        return mColorNormal;
    }

    public int getColorPressed() {
        return mColorPressed;
    }

    private void updateBackground() {
        // The pressed entry must be added first: a StateListDrawable uses the first entry that
        // matches, and the empty state set matches every state, so in the other order the pressed
        // colour would never show.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, createCircle(mColorPressed));
        background.addState(new int[]{}, createCircle(mColorNormal));
        setBackground(background);
    }

    private GradientDrawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        // The oval fills the view's bounds, so it is a circle only when the view is square.
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
