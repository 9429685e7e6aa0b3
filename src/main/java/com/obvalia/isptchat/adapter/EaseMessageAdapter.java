/*
 * Keeps a snapshot list of one conversation's messages and renders each row through a presenter.
 * The list is rebuilt from the SDK on each reload and swapped in whole. createChatRowPresenter
 * picks the presenter in a fixed order: an app-supplied custom presenter, then revoked messages,
 * then file bodies, then the message type. Reloading always happens on the main thread through a
 * main-looper Handler.
 */
package com.obvalia.isptchat.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowCustom;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowImage;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowRovoke;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowVoice;
import com.obvalia.isptchat.widget.chatrow.EaseCustomChatRowProvider;
import com.obvalia.isptchat.widget.presenter.EaseChatBigExpressionPresenter;
import com.obvalia.isptchat.widget.presenter.EaseChatFilePresenter;
import com.obvalia.isptchat.widget.presenter.EaseChatRowPresenter;
import com.obvalia.isptchat.widget.presenter.EaseChatTextPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录列表的适配器：一个会话中的消息（透传消息除外），按时间先后
 */
public class EaseMessageAdapter extends BaseAdapter {

    private final Context context;
    private final String toChatUsername;
    private final ListView listView;
    /**
     * Bound to the main looper so reload, and the notifyDataSetChanged inside it, run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaced by reload, never changed in place.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private EaseCustomChatRowProvider customRowProvider;
    private EaseChatRow.MessageListItemClickListener itemClickListener;

    public EaseMessageAdapter(Context context, String toChatUsername, ListView listView) {
        this.context = context;
        this.toChatUsername = toChatUsername;
        this.listView = listView;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider customRowProvider) {
        this.customRowProvider = customRowProvider;
    }

    public void setItemClickListener(EaseChatRow.MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 重新读取会话中的消息并刷新列表（可在任何线程调用）
     */
    public void refresh() {
        // On the main thread the reload happens at once, so the list is current when refresh
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reload();
        } else {
            handler.post(this::reload);
        }
    }

    /**
     * 刷新并滚动到最后一条
     */
    public void refreshSelectLast() {
        // Always posted, even from the main thread, so reload and selection run together in one
        // later main-thread task. The selection then uses the new list size.
        handler.post(() -> {
            reload();
            if (!messages.isEmpty()) {
                listView.setSelection(messages.size() - 1);
            }
        });
    }

    private void reload() {
        List<EMMessage> list = new ArrayList<>();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        // No conversation yields an empty list.
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                if (message.getType() != EMMessage.Type.CMD) {
                    list.add(message);
                }
            }
        }
        messages = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        // Positions outside the list give null.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when messages are added or removed above a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 不同消息的行布局不同（方向、种类、应用自定义的行），每次按消息新建行
        EMMessage message = getItem(position);
        // The presenter's row is created before setup, which receives the message, position and
        // click listener.
        EaseChatRowPresenter presenter = createChatRowPresenter(message, position);
        EaseChatRow row = presenter.createChatRow(context, message, position, this);
        presenter.setup(message, position, itemClickListener);
        return row;
    }

    private EaseChatRowPresenter createChatRowPresenter(EMMessage message, int position) {
        // A custom provider returning null falls through to the built-in rows.
        if (customRowProvider != null) {
            EaseChatRowPresenter presenter = customRowProvider.getCustomChatRow(message, position, this);
            if (presenter != null) {
                return presenter;
            }
        }
        // The revoke attribute defaults to "0" when absent. Any other value, such as the "1" set
        // when a revocation arrives, shows the revoke row whatever the body type.
        if (!"0".equals(message.getStringAttribute(EaseConstant.MESSAGE_ATTR_IS_REVOKE, "0"))) {
            return new RowPresenter(RowKind.REVOKE);
        }
        // Checked before the type switch, so any message with a normal file body gets the file
        // presenter.
        if (message.getBody() instanceof EMNormalFileMessageBody) {
            return new EaseChatFilePresenter();
        }
        switch (message.getType()) {
            case TXT:
                // A text message carrying a non-empty expression id is a big expression; other
                // text uses the text presenter.
                if (!IsStringUtil.isEmpty(message.getStringAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, ""))) {
                    return new EaseChatBigExpressionPresenter();
                }
                return new EaseChatTextPresenter();
            case IMAGE:
                return new RowPresenter(RowKind.IMAGE);
            case VOICE:
                return new RowPresenter(RowKind.VOICE);
            // Types not listed above get the generic custom row.
            default:
                return new RowPresenter(RowKind.CUSTOM);
        }
    }

    private enum RowKind {REVOKE, IMAGE, VOICE, CUSTOM}

    /**
     * 模块自带的、点击由行自己处理的几种行
     */
    private static class RowPresenter extends EaseChatRowPresenter {
        /**
         * One presenter class serves the four built-in rows. The kind chosen in
         * createChatRowPresenter decides which row onCreateChatRow builds.
         */
        private final RowKind kind;

        RowPresenter(RowKind kind) {
            this.kind = kind;
        }

        @Override
        protected EaseChatRow onCreateChatRow(Context cxt, EMMessage message, int position, BaseAdapter adapter) {
            switch (kind) {
                case REVOKE:
                    return new EaseChatRowRovoke(cxt, message, position, adapter);
                case IMAGE:
                    return new EaseChatRowImage(cxt, message, position, adapter);
                case VOICE:
                    return new EaseChatRowVoice(cxt, message, position, adapter);
                default:
                    return new EaseChatRowCustom(cxt, message, position, adapter);
            }
        }
    }
}
