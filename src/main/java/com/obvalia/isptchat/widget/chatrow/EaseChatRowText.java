/*
 * Shows a text message with emoji images and handles touches on the text itself. Touches are
 * routed through a gesture detector: a single tap runs the bubble click, a double tap goes to the
 * list listener, and a long press is passed on to the bubble layout.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.utils.EaseSmileUtils;

/**
 * 文字消息：显示带表情的文字，双击查看大字
 */
public class EaseChatRowText extends EaseChatRow {

    protected TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        contentView.setText(EaseSmileUtils.getSmiledText(context, txtBody.getMessage()), TextView.BufferType.SPANNABLE);

        // 文字区域自己分辨单击和双击：单击同点击气泡，双击交给列表监听
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the touch listener consume the gesture.
                // Without it, the view would not receive the rest of the gesture and taps would
                // never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap window passes. A single tap therefore never
                // triggers on the first tap of a double tap.
                performBubbleClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleDoubleClick(message);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press is forwarded so the bubble's own long-click handling runs, even
                // though the text view consumed the touch.
                bubbleLayout.performLongClick();
            }
        });
        contentView.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }
}
