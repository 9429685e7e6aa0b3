/*
 * Pairs a concrete chat row with the logic that fills it. createChatRow stores the row the
 * subclass builds, and setup later fills that row with a message. The presenter also passes itself
 * in as the row's action callback, then refreshes the row's state by message direction.
 */
package com.obvalia.isptchat.widget.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;

/**
 * 一种消息行的创建和行为：建立行、用消息填充它、处理点击
 */
public abstract class EaseChatRowPresenter implements EaseChatRow.EaseChatRowActionCallback {

    private EaseChatRow chatRow;
    private Context context;

    /**
     * This must be called before setup, because setup and the two handle methods use the stored
     * row.
     */
    public EaseChatRow createChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
        this.context = cxt;
        chatRow = onCreateChatRow(cxt, message, position, adapter);
        return chatRow;
    }

    /**
     * 用消息填充行，再按发送/接收做状态处理
     */
    public void setup(EMMessage msg, int position, EaseChatRow.MessageListItemClickListener itemClickListener) {
        // The presenter passes itself as the callback, so the row's bubble clicks reach
        // onBubbleClick below.
        chatRow.setUpView(msg, position, itemClickListener, this);
        // Both branches currently call updateView, but subclasses can override the send and
        // receive handling separately.
        if (msg.direct() == EMMessage.Direct.RECEIVE) {
            handleReceiveMessage(msg);
        } else {
            handleSendMessage(msg);
        }
    }

    /** 点击气泡且列表监听未处理时调用；需要打开内容的 presenter 覆盖它 */
    @Override
    public void onBubbleClick(EMMessage message) {
    }

    /** 发出的消息：按当前状态刷新行 */
    protected void handleSendMessage(EMMessage message) {
        chatRow.updateView(message);
    }

    /** 收到的消息：按当前状态刷新行 */
    protected void handleReceiveMessage(EMMessage message) {
        chatRow.updateView(message);
    }

    protected abstract EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter);

    public Context getContext() {
        return context;
    }
}
