/*
 * Shows a two-state switch as two overlapping icon views inflated from chat_widget_switch_button,
 * with the state held only in which icon is VISIBLE. openSwitch and closeSwitch swap the two
 * visibilities, and isSwitchOpen reads the open icon's visibility. The switchStatus attribute
 * picks the start: 1 closes the switch, and any other value keeps the layout's own visibilities.
 */
package com.example.is.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.example.is.R;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;

/**
 *
 * 聊天时语音切换按钮
 */

public class ChatSwitchButton extends FrameLayout {

    private IconFontTextView openImage;

    private IconFontTextView closeImage;

    public ChatSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public ChatSwitchButton(Context context) {
        this(context, null);
    }

    public ChatSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ChatSwitchButton);
        // Defaults to 0 when the attribute is absent.
        int switchDefaultState = a.getInt(R.styleable.ChatSwitchButton_switchStatus, 0);
        // Recycled right after the only read, before inflation.
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.chat_widget_switch_button, this);
        openImage = (IconFontTextView) findViewById(R.id.iv_switch_open);
        closeImage = (IconFontTextView) findViewById(R.id.iv_switch_close);

        if (switchDefaultState == 1) {
            closeSwitch();
        }
    }

    /**
     * 开关是否开放状态
     *
     * @return true or false
     */
    public boolean isSwitchOpen() {
        // Open means only that the open icon is VISIBLE, whatever the close icon shows.
        return openImage.getVisibility() == VISIBLE;
    }

    /**
     * 打开开关
     */
    public void openSwitch() {
        openImage.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps each icon's space, so the button keeps its size in both
        // states.
        closeImage.setVisibility(INVISIBLE);
    }

    /**
     * 关闭开关
     */
    public void closeSwitch() {
        openImage.setVisibility(INVISIBLE);
        closeImage.setVisibility(VISIBLE);
    }
}
