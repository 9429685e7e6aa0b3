/*
 * Shows any message without a dedicated row type as its text digest, with emoji codes in the
 * digest turned into images.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.utils.EaseCommonUtils;
import com.obvalia.isptchat.utils.EaseSmileUtils;

/**
 * 没有专门显示方式的消息（未知的自定义消息等）：显示它的摘要
 */
public class EaseChatRowCustom extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowCustom(Context context, EMMessage message, int position, BaseAdapter adapter) {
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
        // The digest helper turns the message into display text, and the smile helper then swaps
        // emoji codes for image spans. SPANNABLE keeps those spans editable in the view.
        contentView.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(message, context)),
                TextView.BufferType.SPANNABLE);
    }
}
