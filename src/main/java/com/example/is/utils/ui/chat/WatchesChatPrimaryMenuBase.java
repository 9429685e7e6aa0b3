/*
 * Abstract base for the chat input bar. It stores the context and the input method service at
 * construction and holds the listener that subclasses notify. hideKeyboard closes the soft
 * keyboard using the activity's focused view or, failing that, the subclass's edit box. Subclasses
 * supply the edit box, text insertion and the response to the extension panel closing.
 */
package com.example.is.utils.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * 手表聊天输入栏的主面板（输入框、发送、按住说话）的基类
 */
public abstract class WatchesChatPrimaryMenuBase extends RelativeLayout {

    /**
     * Null until setChatPrimaryMenuListener is called, so subclasses check it before each
     * callback.
     */
    protected WatchesChatPrimaryMenuListener listener;
    protected Context context;
    protected InputMethodManager inputManager;

    public WatchesChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WatchesChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatchesChatPrimaryMenuBase(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Runs from every constructor before any subclass code, so inputManager is ready when
        // subclass initialisation starts.
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 设置主面板的事件监听
     */
    public void setChatPrimaryMenuListener(WatchesChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        View focus = null;
        // Only an Activity context can report a current focus; any other context falls back to the
        // edit box.
        if (context instanceof Activity) {
            focus = ((Activity) context).getCurrentFocus();
        }
        // The fallback view may still be null, and so may inputManager. In either case nothing is
        // hidden.
        if (focus == null) {
            focus = getEditText();
        }
        if (focus != null && inputManager != null) {
            // HIDE_NOT_ALWAYS keeps the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 扩展面板被收起时调用
     */
    public abstract void onExtendMenuContainerHide();

    /**
     * 在输入框的光标处插入文字
     */
    public abstract void onTextInsert(CharSequence text);

    /**
     * 输入框
     */
    public abstract EditText getEditText();

    /**
     * 主面板的事件
     */
    public interface WatchesChatPrimaryMenuListener {
        /**
         * 点击发送按钮
         *
         * @param content 输入框的文字
         */
        void onSendBtnClicked(String content);

        /**
         * 输入框文字变化
         */
        void onTyping(CharSequence s, CharSequence s1, int start, int before, int count);

        /**
         * 按住说话按钮的触摸事件
         *
         * @return 是否消费该事件
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        /**
         * 切换到语音输入
         */
        void onToggleVoiceBtnClicked();

        /**
         * 切换扩展面板
         */
        void onToggleExtendClicked();

        /**
         * 切换表情面板
         */
        void onToggleEmojiconClicked();

        /**
         * 点击输入框
         */
        void onEditTextClicked();
    }
}
