/*
 * Inflates the chat input bar and switches it between a text mode (edit box and send button) and a
 * voice mode (press-to-speak button). User actions go to the listener inherited from
 * WatchesChatPrimaryMenuBase. onClick routes clicks by view id. A TextWatcher shows or hides the
 * send button and reports typing. Touches on the press-to-speak button go to the listener
 * unchanged. With no listener set, sends and touches are ignored, but switching modes still works.
 */
package com.example.is.utils.ui.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.is.R;

/**
 * 手表聊天输入栏的主面板：文字输入和发送，切换到“按住说话”录语音
 */
public class WatchesChatPrimaryMenu extends WatchesChatPrimaryMenuBase implements View.OnClickListener {

    private EditText editText;
    private View buttonSetModeKeyboard;
    private View buttonSetModeVoice;
    private View buttonSend;
    private View buttonPressToSpeak;
    // 文字变化前的内容，随 onTyping 一起交给监听
    private CharSequence oldText = "";

    public WatchesChatPrimaryMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WatchesChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WatchesChatPrimaryMenu(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        // The base constructor has already run its own init, so context and inputManager are set
        // before this inflation.
        LayoutInflater.from(context).inflate(R.layout.watches_chat_widget_chat_primary_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonSend = (Button) findViewById(R.id.btn_send);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);

        buttonSend.setOnClickListener(this);
        buttonSetModeKeyboard.setOnClickListener(this);
        buttonSetModeVoice.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.requestFocus();

        // 有文字时显示发送按钮
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saved before each edit so that onTyping receives both the new text and the text
                // before the change.
                oldText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text also shows the button; onClick filters that case out.
                buttonSend.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (listener != null) {
                    listener.onTyping(s, oldText, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    // Returning the listener's result lets the listener claim the gesture. With no
                    // listener, returning false leaves the button's own handling in place.
                    return listener.onPressToSpeakBtnTouch(v, event);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {
            if (listener != null) {
                String s = editText.getText().toString();
                // Blank or whitespace-only input is neither sent nor cleared. Otherwise the
                // untrimmed text is sent, and the box is cleared before the listener runs.
                if (!TextUtils.isEmpty(s.trim())) {
                    editText.setText("");
                    listener.onSendBtnClicked(s);
                }
            }
        } else if (id == R.id.btn_set_mode_voice) {
            setModeVoice();
            if (listener != null) {
                listener.onToggleVoiceBtnClicked();
            }
        } else if (id == R.id.btn_set_mode_keyboard) {
            // Switching back to text does not notify the listener, unlike switching to voice.
            setModeKeyboard();
        } else if (id == R.id.et_sendmessage) {
            if (listener != null) {
                listener.onEditTextClicked();
            }
        }
    }

    /**
     * 切换到语音：收起键盘，显示“按住说话”
     */
    protected void setModeVoice() {
        hideKeyboard();
        buttonSetModeVoice.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        buttonSend.setVisibility(View.GONE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
    }

    /**
     * 切换到文字：显示输入框并弹出键盘
     */
    protected void setModeKeyboard() {
        buttonSetModeKeyboard.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        // Brings the send button back in line with any text that was kept while voice mode was
        // showing.
        buttonSend.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onExtendMenuContainerHide() {
        // 手表聊天没有扩展面板，收起时回到文字输入状态的按钮显示
        if (buttonPressToSpeak.getVisibility() != View.VISIBLE) {
            buttonSend.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onTextInsert(CharSequence text) {
        int start = editText.getSelectionStart();
        Editable editable = editText.getEditableText();
        // getSelectionStart returns -1 when there is no cursor. That case, and any position
        // outside the text, appends at the end instead.
        if (start < 0 || start > editable.length()) {
            editable.append(text);
        } else {
            editable.insert(start, text);
        }
        // Inserting text always switches to text mode, so the inserted content becomes visible.
        setModeKeyboard();
    }

    @Override
    public EditText getEditText() {
        return editText;
    }
}
