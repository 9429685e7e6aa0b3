/*
 * Presenter for big-expression chat messages: it reuses the text presenter but builds an
 * EaseChatRowBigExpression row for each message.
 */
package com.obvalia.isptchat.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowBigExpression;

public class EaseChatBigExpressionPresenter extends EaseChatTextPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        return new EaseChatRowBigExpression(cxt, message, position, adapter);
    }

    /**
     * The empty body keeps the text presenter's receive handling from running for these messages.
     */
    @Override
    protected void handleReceiveMessage(EMMessage message) {
    }
}
