package com.obvalia.isptchat.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.widget.presenter.EaseChatRowPresenter;

/**
 * 由应用提供的消息行：聊天列表先问它，它不处理（返回 null）的消息用模块自带的行
 */
public interface EaseCustomChatRowProvider {
    /** 自定义行的种类数 */
    int getCustomChatRowTypeCount();

    /** 消息的自定义行种类，从1开始；0 表示没有专门的种类 */
    int getCustomChatRowType(EMMessage message);

    /** 消息的自定义行，不处理时返回 null */
    EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
