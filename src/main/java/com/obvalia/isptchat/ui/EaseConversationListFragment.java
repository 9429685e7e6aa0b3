/*
 * Lists chat conversations that have loaded messages, newest first, in a ListView with an
 * empty-state label. refresh() rebuilds the shared conversations list: it reads every conversation
 * from the chat SDK, drops empty ones, passes the rest through the optional
 * EaseConversationExtAddInter hook, sorts them, then notifies the adapter. Refresh runs when the
 * fragment resumes, when it is un-hidden, and, through the main-thread handler, whenever the
 * registered message listener sees a received or recalled message. The listener is registered in
 * onResume and removed in onPause. ConversationAdapter reads conversations by position, and the
 * item click handler does the same.
 */
package com.obvalia.isptchat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.AvatarImageView;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.bean.EaseUserHead;
import com.obvalia.isptchat.utils.EaseCommonUtils;
import com.obvalia.isptchat.utils.EaseSmileUtils;
import com.obvalia.isptchat.utils.EaseUserUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 会话列表：有消息的会话（名称、头像、最后一条消息、时间、未读数），按最后一条消息的时间从新到旧。
 * 应用可用 {@link EaseConversationExtAddInter} 在显示前补充或筛选会话。
 */
public class EaseConversationListFragment extends Fragment {

    /**
     * 点击会话
     */
    public interface EaseConversationListItemClickListener {
        /**
         * Called with the conversation at the clicked row's position in the current sorted list.
         */
        void onListItemClicked(EMConversation conversation);
    }

    /**
     * 显示前处理会话列表（补充扩展信息、筛选），返回要显示的会话
     */
    public interface EaseConversationExtAddInter {
        /**
         * The returned list replaces the input, so the hook may add, drop or reorder entries. It
         * is sorted by last-message time afterwards, so any order the hook gives is lost.
         */
        List<EMConversation> addExt(List<EMConversation> data);
    }

    /**
     * Bound to the main looper, so posting refresh here runs it on the UI thread whatever thread
     * the message listener is called on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Single backing list for the adapter and the click handler. Only refresh() clears and refills
     * it, right before notifyDataSetChanged, so row positions stay in step with what is drawn.
     */
    private final List<EMConversation> conversations = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private ConversationAdapter adapter;
    private EaseConversationListItemClickListener itemClickListener;
    private EaseConversationExtAddInter conversationInter;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setConversationInter(EaseConversationExtAddInter conversationInter) {
        this.conversationInter = conversationInter;
    }

    /**
     * Inflates the layout that must hold the ease_conversation_list ListView and the
     * ease_conversation_empty TextView used in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.ease_conversation_list);
        emptyView = (TextView) view.findViewById(R.id.ease_conversation_empty);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        // The row position is used directly as an index into conversations, because this ListView
        // has no header views added.
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onListItemClicked(conversations.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so the list is not refreshed in
        // the background. The refresh that follows picks up anything that changed while paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * 重新读取会话并刷新列表
     */
    public void refresh() {
        // adapter is set in onViewCreated, so a call made before the view exists does nothing.
        if (adapter == null) {
            return;
        }
        List<EMConversation> list = new ArrayList<>();
        // Conversations with no messages in memory are skipped and never shown.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (!conversation.getAllMessages().isEmpty()) {
                list.add(conversation);
            }
        }
        if (conversationInter != null) {
            list = conversationInter.addExt(list);
        }
        // Sorts by last-message time, descending. With times 1000 and 2000, the 2000 conversation
        // comes first; one with no last message counts as 0 and sinks to the end.
        Collections.sort(list, (a, b) -> Long.compare(lastTime(b), lastTime(a)));
        conversations.clear();
        conversations.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty label appears only when nothing is left after filtering and the hook.
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0 when there is no last message, so such conversations sort after any with a real
     * timestamp.
     */
    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }

    /**
     * Only received and recalled messages trigger a refresh. Each one posts a full reload rather
     * than patching single rows.
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            handler.post(EaseConversationListFragment.this::refresh);
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            handler.post(EaseConversationListFragment.this::refresh);
        }
    };

    /**
     * Reads the fragment's conversations list directly, so it always shows whatever refresh() last
     * stored.
     */
    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given one. Every field below is rewritten on each bind,
            // including the clears in the else branch, so old text does not leak into a reused
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ease_row_chat_history, parent, false);
            }
            EMConversation conversation = getItem(position);
            AvatarImageView avatarView = (AvatarImageView) convertView.findViewById(R.id.avatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView messageView = (TextView) convertView.findViewById(R.id.message);
            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            TextView unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);

            String id = conversation.conversationId();
            // Group rows take their name from the locally known group and fall back to the
            // conversation id when the group is unknown or has an empty name. The avatar is always
            // the fixed group icon.
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
                nameView.setText(group != null && !IsStringUtil.isEmpty(group.getGroupName()) ? group.getGroupName() : id);
                avatarView.setImageResource(R.drawable.ease_group_icon);
            } else {
                String nick = id;
                String img = "";
                // For one-to-one chats, the name and avatar come from the conversation's ext JSON
                // keys toNick and toImg. If the ext is missing or cannot be parsed, the name stays
                // the id and the image stays empty.
                String ext = conversation.getExtField();
                if (!IsStringUtil.isEmpty(ext)) {
                    try {
                        JSONObject obj = new JSONObject(ext);
                        nick = obj.optString("toNick", id);
                        img = obj.optString("toImg", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                nameView.setText(nick);
                int badgeColor = IsStringUtil.getBadgeColorByUserType(parent.getContext(), IsStringUtil.getUserType(id));
                EaseUserUtils.setUserAvater(parent.getContext(), avatarView, new EaseUserHead(id, nick, img, badgeColor));
            }

            int unread = conversation.getUnreadMsgCount();
            // The count is capped for display: 5 shows "5", 150 shows "99+". Zero hides the badge.
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

            EMMessage last = conversation.getLastMessage();
            if (last != null) {
                String sender = last.getStringAttribute("ChatUserNick", "");
                String digest = EaseCommonUtils.getMessageDigest(last, parent.getContext());
                // The "nick:" prefix is added only for group messages received from others that
                // carry a non-empty ChatUserNick attribute.
                boolean showSender = conversation.getType() == EMConversation.EMConversationType.GroupChat
                        && last.direct() == EMMessage.Direct.RECEIVE && !IsStringUtil.isEmpty(sender);
                messageView.setText(EaseSmileUtils.getSmiledText(parent.getContext(), showSender ? sender + ":" + digest : digest),
                        TextView.BufferType.SPANNABLE);
                // Formats the time as month-day hour:minute in the default locale, with no year,
                // whether or not the message is from today.
                timeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last.getMsgTime())));
            } else {
                messageView.setText("");
                timeView.setText("");
            }
            return convertView;
        }
    }
}
