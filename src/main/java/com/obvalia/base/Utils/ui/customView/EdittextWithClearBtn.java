/*
 * EditText that shows a clear icon in its right compound-drawable slot while it has both focus and
 * text. A touch ending over that icon empties the text. Text changes and focus changes both call
 * updateClearIcon. The touch handler checks that the slot still holds clearDrawable before
 * treating a tap as a clear.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.obvalia.base.R;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击图标清空内容
 */
public class EdittextWithClearBtn extends EditText {

    private Drawable clearDrawable;

    public EdittextWithClearBtn(Context context) {
        super(context);
        init(context);
    }

    public EdittextWithClearBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EdittextWithClearBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 布局中在右侧设置了图标时使用该图标，否则使用默认清除图标
        Drawable right = getCompoundDrawables()[2];
        clearDrawable = right != null ? right : ContextCompat.getDrawable(context, R.drawable.edit_clear_btn);
        if (clearDrawable != null) {
            // Drawables passed to setCompoundDrawables need explicit bounds. The intrinsic size is
            // used, and its width also defines the touch area.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        // Applies the initial state, which hides an icon set in the layout until the field has
        // focus and text.
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconShown()) {
            // Only the horizontal range is tested: the icon's width measured in from the right
            // padding edge. A touch at any height in the view counts.
            int iconLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            int iconRight = getWidth() - getPaddingRight();
            if (event.getX() >= iconLeft && event.getX() <= iconRight) {
                // setText triggers onTextChanged, which hides the icon again. The event is then
                // consumed instead of being passed to the text field.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isClearIconShown() {
        // An identity comparison with the right slot tells whether the icon is currently
        // displayed.
        return clearDrawable != null && getCompoundDrawables()[2] == clearDrawable;
    }

    /**
     * 有内容且有焦点时显示清除图标
     */
    private void updateClearIcon() {
        // 父类构造期间设置文字时图标还未初始化
        if (clearDrawable == null) {
            return;
        }
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The other three slots are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }
}
