package com.example.is.activities.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Chat test support: the teacher's login with its chat login, the chat tab, list rows, messages from others. */
final class ChatTestSupport {

    static final String ME = "10001_t1001";
    static final String WANGFANG = "10001_t1002";
    static final String CLASS_GROUP = "三年级（2）班家校群";

    /** The screens a test opened; closed after it, so that none keeps listening to the chat service. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private ChatTestSupport() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** An opened screen recreated as after a rotation (its state saved, then restored): the new instance. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : OPENED) {
            if (controller.get() == activity) {
                return (T) controller.recreate().get();
            }
        }
        throw new AssertionError("not opened: " + activity);
    }

    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test itself
            }
        }
        OPENED.clear();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        assertTrue(what, LoginTestSupport.waitFor(condition));
    }

    /** zhanglaoshi's password login; the app's own chat login follows it (the school has autoLoginChat). */
    static Intent loginTeacher() {
        EMClient.getInstance().logout(true);
        Intent tab = LoginTestSupport.login("zhanglaoshi", "123456");
        waitFor("chat login after the app login", () -> loginInfo().getChatUserId() != null
                && EMClient.getInstance().isConnected());
        // each test starts with no chat history on this device
        for (String id : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
        return tab;
    }

    static LoginResultInfoBean loginInfo() {
        return ((ISApplication) RuntimeEnvironment.getApplication()).getLoginInfo();
    }

    static EMGroup groupNamed(String name) {
        for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
            if (name.equals(g.getGroupName())) {
                return g;
            }
        }
        return null;
    }

    /** The group chat as the group list opens it (ChattingActivity.startGroupChat's extras). */
    static ChattingActivity openGroupChat(String groupName) {
        waitFor("group " + groupName + " loaded", () -> groupNamed(groupName) != null);
        EMGroup group = groupNamed(groupName);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra("userId", group.getGroupId()).putExtra("userNick", group.getGroupName()).putExtra("chatType", 2);
        return open(ChattingActivity.class, intent);
    }

    /** The messages of a conversation, oldest first. */
    static List<EMMessage> messages(String conversationId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId);
        return conversation == null ? new ArrayList<>() : conversation.getAllMessages();
    }

    /** A file message from another user, as its sender's app builds it after the upload. */
    static EMMessage fileFrom(String fromChatId, String fromNick, String groupId, String fileName, String fileUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("summary", "[文件]");
        params.put("iconUrl", "");
        params.put("fileUrl", fileUrl);
        params.put("fileName", fileName);
        params.put("fileType", "pdf");
        params.put("fileSize", "1.00KB");
        params.put("localPath", "/storage/emulated/0/ispt/" + fileName);
        return customFrom(fromChatId, fromNick, groupId, "fileMessage", params);
    }

    /** A custom message (red packet, jielong ...) from another user into a group, as its sender's app builds it. */
    static EMMessage customFrom(String fromChatId, String fromNick, String groupId, String event, Map<String, String> params) {
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        EMCustomMessageBody body = new EMCustomMessageBody(event);
        Map<String, String> all = new HashMap<>(params);
        all.put("customizeMessageType", event);
        body.setParams(all);
        m.addBody(body);
        m.setTo(groupId);
        m.setChatType(EMMessage.ChatType.GroupChat);
        return deliverFrom(fromChatId, fromNick, m);
    }

    /** TabActivity from the login's intent, with its chat tab (the second) tapped. */
    static TabActivity openChatTab(Intent tab) {
        TabActivity activity = open(TabActivity.class, tab);
        activity.findViewById(R.id.second_layout).performClick();
        waitFor("chat tab shown", () -> activity.findViewById(R.id.layout_chat) != null
                && activity.findViewById(R.id.layout_chat).isShown());
        return activity;
    }

    /** A text message from another user, as the chat server delivers it. */
    static EMMessage textFrom(String fromChatId, String fromNick, String to, boolean group, String text) {
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new EMTextMessageBody(text));
        m.setTo(to);
        if (group) {
            m.setChatType(EMMessage.ChatType.GroupChat);
        }
        return deliverFrom(fromChatId, fromNick, m);
    }

    /** Signs a message with its sender's attributes, as the sender's app does, and delivers it. */
    private static EMMessage deliverFrom(String fromChatId, String fromNick, EMMessage m) {
        m.setAttribute("ChatUserId", fromChatId.toUpperCase());
        m.setAttribute("ChatUserNick", fromNick);
        m.setAttribute("ChatUserPic", "");
        EMChatServer.getInstance().deliver(fromChatId, m);
        return m;
    }

    /** Texts shown in each row of the list with that id in the activity (all TextViews of a row, joined). */
    static List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        return list == null ? new ArrayList<>() : rows(list);
    }

    /** Texts shown in each row of a list (all TextViews of the row, joined). */
    static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            collectText(row, sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Taps the row showing that text: the row's view with clickId, or the list item itself when clickId is 0. */
    static void clickRow(Activity activity, int listId, String text, int clickId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                View row = list.getAdapter().getView(i, null, list);
                if (clickId == 0) {
                    list.performItemClick(row, i, i);
                } else {
                    row.findViewById(clickId).performClick();
                }
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The shown row (a child of the laid-out list) whose text contains text. */
    static View shownRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collectText(list.getChildAt(i), sb);
            if (sb.toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no shown row " + text + " in " + rows(list));
    }

    /** Long-presses the message's bubble and taps the item of the menu that pops up. */
    static void messageMenu(Activity activity, String text, String item) {
        shownRow(activity, R.id.ease_chat_list, text).findViewById(R.id.bubble).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // taps less than 500 ms apart are dropped (FastDoubleClickUtil)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            if (v instanceof TextView && item.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Taps the confirm button of the latest ISAlertDialog. */
    static void confirm() {
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.PositiveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a browser (the app's web view) gets for a GET, or for a form POST when form is not null. */
    static String http(String url, String form) throws IOException, URISyntaxException {
        URL u = new URL(url);
        // as a browser does, characters that a URL cannot hold are escaped
        String ascii = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString();
        HttpURLConnection c = (HttpURLConnection) new URL(ascii).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
