/*
 * Supplies the text-message row to the generic presenter flow.
 */
package com.obvalia.isptchat.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowText;

/**
 * 文字消息的行
 */
public class EaseChatTextPresenter extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        // A new row is made on each call, so each createChatRow gets its own view.
        return new EaseChatRowText(cxt, message, position, adapter);
    }
}
