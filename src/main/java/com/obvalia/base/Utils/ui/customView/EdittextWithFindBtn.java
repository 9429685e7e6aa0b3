/*
 * EditText with a search icon kept permanently in its right compound-drawable slot. A touch ending
 * over the icon calls the registered IClickListener's findBean, and any other touch goes to normal
 * text editing.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.obvalia.base.R;

/**
 * 带搜索按钮的输入框：右侧固定显示搜索图标，点击图标时回调 findBean()
 */
public class EdittextWithFindBtn extends EditText {

    private Drawable findDrawable;
    private IClickListener clickListener;

    public EdittextWithFindBtn(Context context) {
        super(context);
        init(context);
    }

    public EdittextWithFindBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EdittextWithFindBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Index 2 is the right slot, so a drawable set there in the layout replaces the default
        // icon.
        Drawable right = getCompoundDrawables()[2];
        findDrawable = right != null ? right : ContextCompat.getDrawable(context, R.drawable.edit_find_btn);
        if (findDrawable != null) {
            // setCompoundDrawables needs intrinsic bounds, and the width also sets the tap area.
            findDrawable.setBounds(0, 0, findDrawable.getIntrinsicWidth(), findDrawable.getIntrinsicHeight());
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], findDrawable, drawables[3]);
    }

    /**
     * 设置搜索回调
     */
    public void setClickListener(IClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If no icon could be loaded, every touch is passed to the text field.
        if (event.getAction() == MotionEvent.ACTION_UP && findDrawable != null) {
            // Horizontal test only, over a strip as wide as the icon inside the right padding. For
            // example, a 600 px view with 24 px right padding and a 48 px icon covers x 528 to
            // 576.
            int iconLeft = getWidth() - getPaddingRight() - findDrawable.getBounds().width();
            int iconRight = getWidth() - getPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                performFind();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void performFind() {
        // With no listener set, the tap is still consumed but does nothing.
        if (clickListener != null) {
            clickListener.findBean();
        }
    }

    /**
     * 搜索回调
     */
    public interface IClickListener {
        void findBean();
    }
}
