/*
 * Robolectric tests of the chat jobs as a logged-in teacher reaches them from TabActivity's chat
 * tab: lists, single and group chats, files, message menu, recall, @ mentions, group details, dark
 * room, red packets, jielong and the watch chat. Each test logs in through the ChatTestSupport
 * helpers, feeds other users' messages in through those helpers or through EMChatServer.deliver,
 * and checks both the screens (through row texts) and the records of the school server (mirrored
 * messages, files, orders, dark-room messages). The fixture clears the app's double-tap guard and
 * starts a server on port 8084; teardown closes the screens, logs the chat client out and stops
 * the server, in that order. A few tests reach into private fields (voiceFile, mediaPlayer) or
 * call hidden steps that no screen exposes.
 */
package com.example.is.activities.chat;

import static com.example.is.activities.chat.ChatTestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.bean.utils.DebugUrlBean;
import com.example.is.utils.tool.DataHolder;
import com.example.is.StartScreens;
import com.example.is.activities.TabActivity;
import com.example.is.activities.myis.ISFilePreviewWebviewActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.utils.ui.ChatSwitchButton;
import com.example.is.activities.pay.PayRedPacketActivity;
import com.example.is.activities.tool.BigTextActivity;
import com.example.is.activities.tool.FileFavoritesActivity;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.ui.SideBar;
import com.example.schoolserver.PayHandler;
import com.example.schoolserver.SchoolServer;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.obvalia.base.Utils.tool.FileUtils;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.bean.dbbean.DBChatAtUser;
import com.obvalia.base.bean.dbbean.DBRedPacket;
import com.obvalia.base.db.DBHelper;
import com.obvalia.isptchat.domain.JieLongUsersItem;
import com.obvalia.isptchat.model.EaseAtMessageHelper;
import com.obvalia.isptchat.ui.EaseChatFragment;
import com.obvalia.isptchat.widget.chatrow.EaseChatRowVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.List;

/** The chat jobs, from TabActivity's chat tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Reassigned by chatTabStaysClosedWhenTheChatLoginFails, which stops the server and starts a
     * new one before it returns, so stopServer acts on the current instance.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // the app's process-wide double-tap guard starts fresh, as in a new process (each test restarts the clock)
        StartScreens.forgetLastTap();
        // The same fixed port as the start tests; the chat tests also build URLs on this port, as
        // the favourite file's address shows.
        server = SchoolServer.start(8084);
    }

    @After
    public void stopServer() {
        // Screens are closed before the chat logout; the voice test relies on closeAll ending the
        // chat screen, which releases the player.
        closeAll();
        // logout(true) ends the chat session so the next test's app login has to sign into chat
        // again.
        EMClient.getInstance().logout(true);
        server.stop();
    }

    /** The app login logs into chat; the chat tab logs in again after a chat logout. */
    @Test
    public void chatLoginFollowsTheAppLoginAndTheChatTab() {
        Intent tab = loginTeacher();
        // The app login alone has already signed into chat and stored the chat user and password
        // in the login info.
        assertEquals(ME, loginInfo().getChatUserId());
        String password = loginInfo().getChatPassword();
        // Besides being non-empty, the password must not be the literal text null, which is what
        // string concatenation makes of a null value.
        assertFalse(password.isEmpty() || "null".equals(password));

        EMClient.getInstance().logout(true);
        // With both the chat session and the stored chat user cleared, the chat tab has to sign in
        // again by itself.
        loginInfo().setChatUserId(null);
        TabActivity activity = openChatTab(tab);
        assertEquals(ME, EMClient.getInstance().getCurrentUser());
        assertEquals(ME, loginInfo().getChatUserId());
        // The tab's new login must reuse the stored chat password rather than get a different one.
        assertEquals(password, loginInfo().getChatPassword());
    }

    /** Conversations (nick from the messages), friends (pinyin order, letter bar, search), groups, contacts. */
    @Test
    public void chatHomeListsConversationsFriendsGroupsAndContacts() {
        Intent tab = loginTeacher();
        // A direct message from the colleague to this user; the false argument marks it as not a
        // group message.
        textFrom(WANGFANG, "王芳教师", ME, false, "明天开会");
        // groupNamed returns null until the joined groups are loaded, so the group ID is read only
        // after this wait.
        waitFor("group loaded", () -> groupNamed(CLASS_GROUP) != null);
        textFrom(WANGFANG, "王芳教师", groupNamed(CLASS_GROUP).getGroupId(), true, "周五家长会");
        TabActivity activity = openChatTab(tab);
        // Row texts join a row's fields with a bar, so this checks that the nick and the last
        // message are in the same row; the nick comes from the message itself.
        waitFor("conversation row", () -> rows(activity, R.id.ease_conversation_list).toString().contains("王芳教师|明天开会"));
        // a group conversation is listed too, and opens the group chat
        clickRow(activity, R.id.ease_conversation_list, CLASS_GROUP, 0);
        // Tapping the group conversation starts the chat with the group's chat ID as the userId
        // extra.
        assertEquals(groupNamed(CLASS_GROUP).getGroupId(), nextStarted(activity).getStringExtra("userId"));

        activity.findViewById(R.id.layout_friend).performClick();
        // Three friends are expected; the list is filled after the friends tab has loaded them.
        waitFor("friends", () -> rows(activity, R.id.listview_user_list).size() == 3);
        List<String> friends = rows(activity, R.id.listview_user_list);
        // Sorted by pinyin of the names: li, wang, zhao, which is why the parent comes before the
        // two teachers.
        assertTrue(friends.toString(), friends.get(0).contains("李小明家长") && friends.get(1).contains("王芳教师")
                && friends.get(2).contains("赵刚教师"));
        // The side letter bar holds only the initials that occur: L, W and Z.
        assertEquals(Arrays.asList("L", "W", "Z"), ((SideBar) activity.findViewById(R.id.sild_bar)).list);
        ((EditText) activity.findViewById(R.id.input_filter_edit)).setText("wang");
        List<String> found = rows(activity, R.id.listview_user_list);
        assertTrue(found.toString(), found.size() == 1 && found.get(0).contains("王芳教师"));

        activity.findViewById(R.id.layout_group).performClick();
        waitFor("groups", () -> rows(activity, R.id.listview_group_list).toString().contains(CLASS_GROUP)
                && rows(activity, R.id.listview_group_list).toString().contains("语文教研组"));

        activity.findViewById(R.id.layout_phone_contact).performClick();
        // The phone contact view sets its title in posted work, so the looper runs before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.chat_title_phone_contact),
                ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
    }

    /** A single chat from the conversation list: send text and emoji, receive, the history, the school's mirror. */
    @Test
    public void singleChatSendsAndReceivesTextAndEmoji() {
        Intent tab = loginTeacher();
        textFrom(WANGFANG, "王芳教师", ME, false, "在吗");
        TabActivity home = openChatTab(tab);
        waitFor("conversation row", () -> rows(home, R.id.ease_conversation_list).toString().contains("王芳教师"));
        clickRow(home, R.id.ease_conversation_list, "王芳教师", 0);
        // The conversation row starts ChattingActivity for the sender's chat ID.
        Intent chat = nextStarted(home);
        assertEquals(WANGFANG, chat.getStringExtra("userId"));
        ChattingActivity activity = open(ChattingActivity.class, chat);

        ((EditText) activity.findViewById(R.id.ease_chat_edit)).setText("在的");
        activity.findViewById(R.id.ease_chat_send).performClick();
        // The emoji button opens the grid; position 0 is the first emoji, which is inserted into
        // the text box and sent with the next send tap.
        activity.findViewById(R.id.ease_chat_emoji).performClick();
        ((GridView) activity.findViewById(R.id.ease_chat_emoji_grid)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.ease_chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        textFrom(WANGFANG, "王芳教师", ME, false, "好的");
        // Four rows: the earlier received message, the text sent, the emoji sent, and the answer
        // received after them.
        waitFor("messages listed", () -> rows(activity, R.id.ease_chat_list).size() == 4);
        List<String> messages = rows(activity, R.id.ease_chat_list);
        assertTrue(messages.toString(), messages.get(0).contains("在吗") && messages.get(1).contains("在的")
                && messages.get(2).contains("[(微笑)]") && messages.get(3).contains("好的"));
        // Only this user's two sends are mirrored to the school, not the two received messages.
        waitFor("mirrored to the school", () -> server.chat().mirroredMessages().size() == 2);
        Map<String, String> mirrored = server.chat().mirroredMessages().stream()
                .filter(m -> m.get("msgJson").equals("{\"text\":\"在的\"}")).findFirst().get();
        assertEquals(WANGFANG, mirrored.get("toUserId"));
        assertEquals("王芳教师", mirrored.get("toUserName"));

        // A second chat screen on the same intent loads the stored history, so it must list the
        // same rows in the same order.
        ChattingActivity again = open(ChattingActivity.class, chat);
        assertEquals(messages, rows(again, R.id.ease_chat_list));
    }

    /** A group chat from the group list: text, image and voice go to the group and the mirror; members' messages show. */
    @Test
    public void groupChatSendsTextImageAndVoice() throws Exception {
        Intent tab = loginTeacher();
        TabActivity home = openChatTab(tab);
        home.findViewById(R.id.layout_group).performClick();
        waitFor("groups", () -> rows(home, R.id.listview_group_list).toString().contains(CLASS_GROUP));
        // In the group list the tap goes to the row's R.id.layout view, which starts the group
        // chat.
        clickRow(home, R.id.listview_group_list, CLASS_GROUP, R.id.layout);
        Intent chat = nextStarted(home);
        // chatType 2 marks a group chat; 0 is only the default when the extra is missing.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        String groupId = chat.getStringExtra("userId");
        ChattingActivity activity = open(ChattingActivity.class, chat);

        ((EditText) activity.findViewById(R.id.ease_chat_edit)).setText("收到请回复");
        activity.findViewById(R.id.ease_chat_send).performClick();

        File picture = new File(activity.getFilesDir(), "photo.png");
        // The first bytes of the PNG signature are enough for the picker path, which only needs a
        // file to send.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The picker intent must match what the app starts, action, data and type included, for
        // the registered gallery to resolve it.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        activity.findViewById(R.id.ease_chat_more).performClick();
        ((GridView) activity.findViewById(R.id.ease_chat_extend_grid)).performItemClick(null, 1, 1);
        Intent picked = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Recording needs RECORD_AUDIO; without it the press-to-speak button would not record.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ease_chat_voice_mode).performClick();
        View speak = activity.findViewById(R.id.ease_chat_press_speak);
        // Pressing down starts a recording, which sets the fragment's private voiceFile to the
        // file the recorder would write.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Field voiceFile = EaseChatFragment.class.getDeclaredField("voiceFile");
        voiceFile.setAccessible(true);
        // what the device's recorder writes
        Files.write(((File) voiceFile.get(activity.getSupportFragmentManager().findFragmentById(R.id.frame_chat_friend))).toPath(),
                "#!AMR\n".getBytes());
        // The press lasts more than a second, so the voice message has a length of 1 s, which its
        // row shows.
        Thread.sleep(1100);
        // Releasing the press ends the recording and sends the voice message.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        textFrom(WANGFANG, "王芳教师", groupId, true, "收到");
        waitFor("messages listed", () -> rows(activity, R.id.ease_chat_list).size() == 4);
        List<String> messages = rows(activity, R.id.ease_chat_list);
        // The chat client's conversation gives the message types and states apart from what the
        // list shows.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
        List<EMMessage.Type> types = new ArrayList<>();
        for (EMMessage m : conversation.getAllMessages()) {
            types.add(m.getType());
            assertEquals(EMMessage.Status.SUCCESS, m.status());
        }
        // Order and types: text, image, voice, then the member's text; every one of them was
        // delivered.
        assertEquals(Arrays.asList(EMMessage.Type.TXT, EMMessage.Type.IMAGE, EMMessage.Type.VOICE, EMMessage.Type.TXT), types);
        assertTrue(messages.get(2).contains("1"));
        assertTrue(messages.get(3).contains("王芳教师|收到"));
        // Three mirrored messages for the three sends; the member's message adds none.
        waitFor("mirrored to the school", () -> server.chat().mirroredMessages().size() == 3);
        Map<String, String> image = server.chat().mirroredMessages().stream()
                .filter(m -> m.containsKey("msgType") && m.get("msgType").equals("img")).findFirst().get();
        // The mirror addresses the image with the school's own ID for the class group and with the
        // group's name.
        assertEquals("class-10001-3-2", image.get("toUserId"));
        assertEquals(CLASS_GROUP, image.get("toUserName"));
        // Index 1 of the conversation is the image message; its chat message ID is what the mirror
        // records.
        assertEquals(conversation.getAllMessages().get(1).getMsgId(), image.get("msgId"));

        // the voice message plays, and stops when the chat screen closes
        String voice = FileUtils.uriToPath(activity, ((EMVoiceMessageBody) conversation.getAllMessages().get(2).getBody()).getLocalUri());
        // The voice file is registered with a 3000 ms length and no preparation delay so the
        // shadow player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = activity.findViewById(R.id.ease_chat_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only voice rows are tapped; their bubble starts playback.
            if (list.getChildAt(i) instanceof EaseChatRowVoice) {
                list.getChildAt(i).findViewById(R.id.bubble).performClick();
            }
        }
        Field player = EaseChatRowVoice.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // mediaPlayer is a static field, so it is read with a null receiver and is the player
        // shared by the voice rows.
        MediaPlayer playing = (MediaPlayer) player.get(null);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
        closeAll();
        // Closing the chat screen must release the player, which moves it to the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    /** Send a file (uploaded, then bound to its message id) and a favourite file into a group chat. */
    @Test
    public void groupChatSendsAFileAndAFavouriteFile() throws Exception {
        loginTeacher();
        ChattingActivity activity = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        File doc = new File(activity.getFilesDir(), "课程表.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 课程表".getBytes(StandardCharsets.UTF_8));

        activity.findViewById(R.id.ease_chat_more).performClick();
        ((GridView) activity.findViewById(R.id.ease_chat_extend_grid)).performItemClick(null, 2, 2);
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.obvalia.fileSelector", selector.getAction());
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("path", doc.getPath()));
        // The file is first uploaded, then bound to the message ID once the message is sent; both
        // steps must have reached the server.
        waitFor("file bound to its message", () -> server.chat().files().size() == 1
                && !server.chat().files().get(0).messages.isEmpty());
        EMMessage sent = messages(groupId).get(messages(groupId).size() - 1);
        // The single binding on the uploaded file holds the ID of the last message in the group
        // conversation.
        assertEquals(sent.getMsgId(), server.chat().files().get(0).messages.values().iterator().next());
        assertEquals(EMMessage.Status.SUCCESS, sent.status());

        activity.findViewById(R.id.ease_chat_more).performClick();
        ((GridView) activity.findViewById(R.id.ease_chat_extend_grid)).performItemClick(null, 3, 3);
        Intent favourites = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileFavoritesActivity.class.getName(), favourites.getComponent().getClassName());
        shadowOf(activity).receiveResult(favourites, Activity.RESULT_OK, new Intent().putExtra("fileName", "作息表.docx")
                .putExtra("filePath", "http://app.school-service.example:8084/isschool/upload/zuoxi.docx")
                .putExtra("fileSize", 2048L).putExtra("iconUrl", "").putExtra("fileType", "docx"));
        // The favourite file gets its own server record, the second one, also bound to its
        // message.
        waitFor("favourite bound to its message", () -> server.chat().files().size() == 2
                && !server.chat().files().get(1).messages.isEmpty());
        List<String> rows = rows(activity, R.id.ease_chat_list);
        // The size 2048 bytes is shown as 2048 / 1024 = 2.00KB next to the file name.
        assertTrue(rows.toString(), rows.get(0).contains("课程表.pdf") && rows.get(1).contains("作息表.docx|2.00KB"));
    }

    /** A pending share is forwarded to the groups picked in multi-select, each group gets its message. */
    @Test
    public void pendingShareIsForwardedToSeveralGroups() throws Exception {
        loginTeacher();
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "通知.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 通知".getBytes(StandardCharsets.UTF_8));
        // The pending share lives in static fields of ChatShareUtil; ChatActivity reads them when
        // it opens.
        ChatShareUtil.NEED_SEND_TO_CHAT = true;
        ChatShareUtil.MSG_TYPE_NEED_SEND = "fileMsg";
        ChatShareUtil.MSG_DATA_NEED_SEND = doc.getPath();
        ChatActivity activity = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        activity.findViewById(R.id.layout_group).performClick();
        waitFor("groups", () -> rows(activity, R.id.listview_group_list).toString().contains("语文教研组"));

        // The first tap on this button switches the group list to multi-select; after picks it
        // reads send, and the second tap sends.
        activity.findViewById(R.id.right_button2).performClick();
        clickRow(activity, R.id.listview_group_list, CLASS_GROUP, R.id.layout);
        clickRow(activity, R.id.listview_group_list, "语文教研组", R.id.layout);
        assertEquals(activity.getString(R.string.send), ((TextView) activity.findViewById(R.id.right_button2_btn)).getText().toString());
        activity.findViewById(R.id.right_button2).performClick();
        // One upload, bound to two messages: the file is uploaded once and a message goes to each
        // picked group.
        waitFor("both sent", () -> server.chat().files().size() == 1 && server.chat().files().get(0).messages.size() == 2);
        for (String group : new String[]{CLASS_GROUP, "语文教研组"}) {
            EMMessage m = messages(groupNamed(group).getGroupId()).get(messages(groupNamed(group).getGroupId()).size() - 1);
            // Both groups' last messages carry the shared file's name in the custom message
            // params.
            assertEquals("通知.pdf", ((EMCustomMessageBody) m.getBody()).getParams().get("fileName"));
        }
        // The test expects a dialog still shown after both sends.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A received file is downloaded from the school server and opened in the preview. */
    @Test
    public void receivedFileIsDownloadedAndPreviewed() throws Exception {
        loginTeacher();
        ChattingActivity activity = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        File doc = new File(activity.getFilesDir(), "上传.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 家长会".getBytes(StandardCharsets.UTF_8));
        activity.findViewById(R.id.ease_chat_more).performClick();
        ((GridView) activity.findViewById(R.id.ease_chat_extend_grid)).performItemClick(null, 2, 2);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", doc.getPath()));
        waitFor("uploaded and sent", () -> server.chat().files().size() == 1
                && EMClient.getInstance().chatManager().getConversation(groupId) != null);
        // The URL of the file just uploaded is reused so that the received message points at a
        // file the server holds.
        String fileUrl = ((EMCustomMessageBody) messages(groupId).get(messages(groupId).size() - 1).getBody()).getParams().get("fileUrl");

        // The colleague's file message into the group links to that URL under another file name.
        fileFrom(WANGFANG, "王芳教师", groupId, "家长会.pdf", fileUrl);
        waitFor("received row", () -> rows(activity, R.id.ease_chat_list).toString().contains("家长会.pdf"));
        // the save folder is kept in a static path: a copy left by an earlier test would be opened without a download
        File saved = new File(ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/file/家长会.pdf");
        saved.delete();
        // Tapping the received file's bubble downloads it into the save folder and then opens the
        // preview.
        clickRow(activity, R.id.ease_chat_list, "家长会.pdf", R.id.bubble);
        Intent[] preview = new Intent[1];
        // Started intents are drained one by one until the preview appears; others started first
        // are skipped.
        waitFor("preview opened", () -> {
            Intent started = nextStarted(activity);
            if (started != null && started.getComponent() != null
                    && ISFilePreviewWebviewActivity.class.getName().equals(started.getComponent().getClassName())) {
                preview[0] = started;
            }
            return preview[0] != null;
        });
        assertEquals("家长会.pdf", preview[0].getStringExtra("fileName"));
        // The saved file's bytes equal the uploaded ones, so the preview opened a real download.
        assertEquals("%PDF-1.4 家长会", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** The message menu: copy, recall (the school is told), delete, share; a double tap opens the big text. */
    @Test
    public void messageMenuCopiesRecallsDeletesSharesAndDoubleTapShowsBigText() {
        loginTeacher();
        ChattingActivity activity = openGroupChat(CLASS_GROUP);
        for (String text : new String[]{"作业今晚交", "明早升旗", "下午停课"}) {
            ((EditText) activity.findViewById(R.id.ease_chat_edit)).setText(text);
            activity.findViewById(R.id.ease_chat_send).performClick();
        }
        // All three sends must be mirrored before the menu acts on them, so the recall has a
        // school record to change.
        waitFor("sent and mirrored", () -> server.chat().mirroredMessages().size() == 3);

        messageMenu(activity, "作业今晚交", activity.getString(R.string.chat_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text on the clipboard as the first item of the primary clip.
        assertEquals("作业今晚交", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Index 1 is the second message sent; its ID is read before the recall to find the
        // school's record afterwards.
        String recalledId = messages(groupNamed(CLASS_GROUP).getGroupId()).get(1).getMsgId();
        messageMenu(activity, "明早升旗", activity.getString(R.string.chat_recall));
        confirm();
        // Row 1 turns into the recall notice for one's own message.
        waitFor("recalled row", () -> rows(activity, R.id.ease_chat_list).get(1).contains(activity.getString(R.string.ease_revoke_self)));
        waitFor("the school marks it recalled", () -> server.chat().mirroredMessages().stream()
                .anyMatch(m -> recalledId.equals(m.get("msgId")) && "1".equals(m.get("recalled"))));

        messageMenu(activity, "下午停课", activity.getString(R.string.delete));
        confirm();
        // Delete removes the message from both the list and the stored conversation: three become
        // two.
        assertEquals(2, rows(activity, R.id.ease_chat_list).size());
        assertEquals(2, messages(groupNamed(CLASS_GROUP).getGroupId()).size());

        messageMenu(activity, "作业今晚交", activity.getString(R.string.btn_share));
        shadowOf(Looper.getMainLooper()).idle();
        // Share opens an AlertDialog; the looper runs first because the dialog is shown in posted
        // work.
        assertEquals("分享到", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        View text = shownRow(activity, R.id.ease_chat_list, "作业今晚交").findViewById(R.id.tv_chatcontent);
        // Two taps 100 ms apart, each lasting 50 ms (down at 0, up at 50; down at 100, up at 150),
        // read as a double tap.
        for (long t : new long[]{0, 100}) {
            text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        Intent big = nextStarted(activity);
        // The double tap opens BigTextActivity with the message text as contentText.
        assertEquals(BigTextActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("作业今晚交", big.getStringExtra("contentText"));
    }

    /** A member recalls a message: the CMD message turns this user's copy into the recalled row. */
    @Test
    public void recalledByTheSenderShowsTheRecalledRow() {
        loginTeacher();
        ChattingActivity activity = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        // The received message's ID is what the recall command names below.
        EMMessage sent = textFrom(WANGFANG, "王芳教师", groupId, true, "发错了");
        waitFor("received", () -> rows(activity, R.id.ease_chat_list).toString().contains("发错了"));

        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // The command action is revockMessage, spelled as the app reads it.
        cmd.addBody(new EMCmdMessageBody("revockMessage"));
        cmd.setTo(groupId);
        cmd.setChatType(EMMessage.ChatType.GroupChat);
        cmd.setAttribute("revockUserName", "王芳教师");
        // The recaller's name and the recalled message's ID travel as attributes; the row text is
        // built from the name.
        cmd.setAttribute("revockMessageId", sent.getMsgId());
        // Delivered as if sent by the colleague, so the app handles it as another member's recall.
        EMChatServer.getInstance().deliver(WANGFANG, cmd);
        waitFor("recalled row", () -> rows(activity, R.id.ease_chat_list).toString()
                .contains(activity.getString(R.string.ease_revoke_other, "王芳教师")));
    }

    /** Typing "@" in a group picks a member (all but me); the message carries the @ list and the school is told. */
    @Test
    public void atAMemberInAGroup() {
        loginTeacher();
        ChattingActivity activity = openGroupChat(CLASS_GROUP);
        EditText edit = activity.findViewById(R.id.ease_chat_edit);
        // A lone @ in a group chat starts the member picker for a result.
        edit.setText("@");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChatAtUserActivity.class.getName(), picker.getComponent().getClassName());
        ChatAtUserActivity at = open(ChatAtUserActivity.class, picker);
        waitFor("members", () -> rows(at, R.id.listview_user_list).size() == 3);
        // Three members are listed and the logged-in teacher is not among them.
        assertFalse(rows(at, R.id.listview_user_list).toString().contains("张伟"));
        clickRow(at, R.id.listview_user_list, "王芳", 0);
        assertTrue(at.isFinishing());
        // The picker's result intent is handed back to the chat as the result of its own request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(at).getResultIntent());
        // The picked name is put into the text box with a leading @ and a trailing space.
        assertEquals("@王芳 ", edit.getText().toString());

        edit.append("请交表");
        activity.findViewById(R.id.ease_chat_send).performClick();
        // The school records an @ notice for the picked member once the message is sent.
        waitFor("the school records the @", () -> server.chat().atNotices(WANGFANG).size() == 1);
        List<EMMessage> sent = messages(groupNamed(CLASS_GROUP).getGroupId());
        // The ChatATUserList attribute holds the picked member's chat ID.
        assertEquals("10001_T1002", sent.get(sent.size() - 1).getStringAttribute("ChatATUserList", ""));
    }

    /** A group message that @s me is stored as DBChatAtUser until the group chat is read. */
    @Test
    public void aMessageThatAtsMeIsMarkedUntilRead() {
        loginTeacher();
        waitFor("groups", () -> groupNamed(CLASS_GROUP) != null);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        // The message is built by hand with the attributes the app reads from group messages:
        // sender ID, sender nick and the @ list, which names this user.
        EMMessage m = EMMessage.createTxtSendMessage("@张伟 收到了吗", groupId);
        m.setChatType(EMMessage.ChatType.GroupChat);
        m.setAttribute("ChatUserId", "10001_T1002");
        m.setAttribute("ChatUserNick", "王芳教师");
        m.setAttribute("ChatATUserList", "10001_T1001");
        EMChatServer.getInstance().deliver(WANGFANG, m);
        // The looper runs so the receive listener can store the @ mark.
        shadowOf(Looper.getMainLooper()).idle();
        // Marks are compared as group ID and user ID joined with a bar, as atMeMarks builds them.
        assertTrue(atMeMarks().contains(groupId + "|10001_T1001"));
        assertTrue(EaseAtMessageHelper.get(RuntimeEnvironment.getApplication()).hasAtMeMsg(groupId));

        // Opening the group chat counts as reading it: both the database mark and the helper's
        // flag are removed.
        openGroupChat(CLASS_GROUP);
        assertFalse(atMeMarks().contains(groupId + "|10001_T1001"));
        assertFalse(EaseAtMessageHelper.get(RuntimeEnvironment.getApplication()).hasAtMeMsg(groupId));
    }

    /** Group details from the chat's title: members, all members, search, do-not-disturb, mute all. */
    @Test
    public void groupDetailsShowsMembersAndSwitches() {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        // The admin flag is fetched after the chat opens; the details screen is opened only once
        // it is 1.
        waitFor("admin flag", () -> chat.getIsAdmin() == 1);
        chat.findViewById(R.id.ease_chat_detail).performClick();
        Intent detailsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupDetailsActivity details = open(GroupDetailsActivity.class, detailsIntent);
        GridView grid = details.findViewById(R.id.gridview);
        // Four cells at first: three members and the cell that opens all members, which sits at
        // position 3.
        waitFor("first members", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        TextView name = details.findViewById(R.id.group_name);
        // The title is the group name followed by the member count, which starts with 4.
        waitFor("title", () -> name.getText().toString().startsWith(CLASS_GROUP + "(4"));
        // An admin sees the dissolve button.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_delete_chat_group).getVisibility());

        View more = grid.getAdapter().getView(3, null, grid);
        assertEquals(details.getString(R.string.chat_all_group_users), ((TextView) more.findViewById(R.id.tv_name)).getText().toString());
        more.findViewById(R.id.iv_avatar).performClick();
        // All members: five cells, and the filter row becomes visible.
        waitFor("all members", () -> grid.getAdapter().getCount() == 5
                && details.findViewById(R.id.rl_group_filter).getVisibility() == View.VISIBLE);
        ((EditText) details.findViewById(R.id.input_filter_edit)).setText("王");
        // Filtering by the character wang leaves two members, the colleague first.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("王芳", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_name)).getText().toString());

        details.findViewById(R.id.rl_switch_block_groupmsg).performClick();
        // Do not disturb adds the group to the chat client's list of groups without push.
        waitFor("do not disturb", () -> ((ChatSwitchButton) details.findViewById(R.id.switch_btn)).isSwitchOpen());
        assertTrue(EMClient.getInstance().pushManager().getNoPushGroups().contains(groupId));

        details.findViewById(R.id.rl_switch_total_silence).performClick();
        // Mute all sets the group's all-members-muted state; the white-list row then appears.
        waitFor("muted", () -> ((ChatSwitchButton) details.findViewById(R.id.silence_switch_btn)).isSwitchOpen());
        assertTrue(groupNamed(CLASS_GROUP).isAllMemberMuted());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_white_total_silence).getVisibility());
    }

    /** The silence white list: members listed with their state, the pick is saved on the school server. */
    @Test
    public void silenceWhiteListIsSaved() {
        loginTeacher();
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSilenceWhiteActivity.class).putExtra("chatGroupId", groupId);
        ChatSilenceWhiteActivity white = open(ChatSilenceWhiteActivity.class, intent);
        // Four members are listed for the white list.
        waitFor("members", () -> rows(white, R.id.listview_user_list).size() == 4);
        // Rows are picked by tapping their layout_list_item view.
        clickRow(white, R.id.listview_user_list, "王芳", R.id.layout_list_item);
        clickRow(white, R.id.listview_user_list, "李小明家长", R.id.layout_list_item);
        white.findViewById(R.id.finish_button).performClick();
        // The finish button saves the pick on the server and closes the screen only after that.
        waitFor("saved", white::isFinishing);
        Intent again = new Intent(RuntimeEnvironment.getApplication(), ChatSilenceWhiteActivity.class).putExtra("chatGroupId", groupId);
        ChatSilenceWhiteActivity reopened = open(ChatSilenceWhiteActivity.class, again);
        waitFor("members", () -> rows(reopened, R.id.listview_user_list).size() == 4);
        // A new screen reads the saved list back from the server, so the count of selected members
        // is 2.
        assertEquals(reopened.getString(R.string.selected_user_number, 2),
                ((TextView) reopened.findViewById(R.id.text_select_user_num)).getText().toString());
    }

    /** The owner dissolves the group: it leaves the chat service and the joined groups. */
    @Test
    public void ownerDissolvesTheGroup() {
        loginTeacher();
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        // Opened directly with the admin flag set, without the chat screen that normally passes
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class)
                .putExtra("groupId", groupId).putExtra("isGroupAdmin", true);
        GroupDetailsActivity details = open(GroupDetailsActivity.class, intent);
        waitFor("members", () -> details.findViewById(R.id.btn_delete_chat_group).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_delete_chat_group).performClick();
        // Dissolving asks for confirmation before the request goes out.
        confirm();
        waitFor("dissolved", details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // After dissolving, the group is no longer among the joined groups.
        assertNull(groupNamed(CLASS_GROUP));
    }

    /** Dark room: the block list syncs on opening; my messages then go to the admins, not the group. */
    @Test
    public void darkRoomMessagesGoToTheAdmins() {
        loginTeacher();
        waitFor("groups", () -> groupNamed("语文教研组") != null);
        String groupId = groupNamed("语文教研组").getGroupId();
        // The server puts this user in the dark room of the group before the chat opens, so the
        // sync on opening finds it.
        server.chat().setInDarkRoom(groupId, ME, true);
        ChattingActivity chat = openGroupChat("语文教研组");
        // The synced block entry is stored in the database under the group's chat ID and this
        // user's chat ID.
        waitFor("block list synced", () -> !DBHelper.getInstance(chat).getBlockRoomByWhere(
                "WHERE T.CHATROOMID = ? AND T.USERCHATID = ?", groupId, "10001_T1001").isEmpty());
        ((EditText) chat.findViewById(R.id.ease_chat_edit)).setText("我有话说");
        chat.findViewById(R.id.ease_chat_send).performClick();
        waitFor("given to the admins", () -> server.chat().darkRoomMessages().size() == 1);
        // The message text goes to the admins in the context field.
        assertEquals("我有话说", server.chat().darkRoomMessages().get(0).fields.get("context"));
        assertTrue(rows(chat, R.id.ease_chat_list).get(0).contains("我有话说"));
        // A dark-room send is shown in this user's list but is not mirrored to the group.
        assertTrue(server.chat().mirroredMessages().isEmpty());
    }

    /** A group chat's extend menu holds the school's items (red packet, jielong, a web page); a single chat's doesn't. */
    @Test
    public void extendMenuComesFromTheReplyBar() {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        GridView menu = chat.findViewById(R.id.ease_chat_extend_grid);
        // Seven items: the four built-in ones at positions 0 to 3 and three from the school at
        // positions 4 to 6.
        waitFor("school items", () -> menu.getAdapter().getCount() == 7);
        List<String> items = rows(menu);
        assertTrue(items.toString(), items.get(4).contains("红包") && items.get(5).contains("接龙") && items.get(6).contains("布置作业"));
        chat.findViewById(R.id.ease_chat_more).performClick();
        // Position 6 is the school's web item; it opens ISFirstWebviewActivity.
        menu.performItemClick(null, 6, 6);
        Intent web = nextStarted(chat);
        assertEquals(ISFirstWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The page address is the school's server address followed by the item's path, and the
        // group's chat ID goes into the parameters.
        assertEquals(loginInfo().getSchoolIp() + "/phone/uploadhomework.view", web.getStringExtra("url"));
        assertTrue(web.getStringExtra("param").contains("chatroomid=" + groupNamed(CLASS_GROUP).getGroupId()));
    }

    /** Find users from the friends tab's add button; a found user's profile page offers "加为好友", which adds the friend. */
    @Test
    public void findAndAddAFriend() throws Exception {
        Intent tab = loginTeacher();
        TabActivity home = openChatTab(tab);
        home.findViewById(R.id.layout_friend).performClick();
        waitFor("friends", () -> rows(home, R.id.listview_user_list).size() == 3);
        // The friends tab's add button opens the user search.
        home.findViewById(R.id.right_button4).performClick();
        ChatAddFriendActivity find = open(ChatAddFriendActivity.class, nextStarted(home));
        ((EditText) find.findViewById(R.id.input_filter_edit)).setText("李");
        find.findViewById(R.id.btn_confirm).performClick();
        // Three users are found for the character li.
        waitFor("found", () -> rows(find, R.id.listview_user_list).size() == 3);
        clickRow(find, R.id.listview_user_list, "李小红家长", 0);
        Intent profile = nextStarted(find);
        assertEquals(loginInfo().getSchoolIp() + "/data/phone/chat/gotoUserInfo.json", profile.getStringExtra("url"));
        // The profile page gets the found user's chat ID in its parameters.
        assertTrue(profile.getStringExtra("param").contains("huanxinID=10001_P1002"));

        ISFirstWebviewActivity web = open(ISFirstWebviewActivity.class, profile);
        // Robolectric's WebView does not run pages, so the page it was asked to load is fetched
        // over HTTP by the test.
        String page = http(shadowOf(web.mWebView).getLastLoadedUrl(), null);
        assertTrue(page, page.contains("李小红家长") && page.contains("加为好友"));
        // The add-friend form's action address is taken from the page.
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(form.find());
        StringBuilder fields = new StringBuilder();
        Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        // The hidden fields are joined as name=value pairs with & between them, values as they
        // stand in the page, to make the form's body.
        while (field.find()) {
            fields.append(fields.length() == 0 ? "" : "&").append(field.group(1)).append('=').append(field.group(2));
        }
        // Posting that body is what the page's add button would do; the server answers with
        // success true.
        assertTrue(http(form.group(1), fields.toString()).contains("\"success\":true"));

        // Switching to the groups tab and back reloads the friends list, which now holds the new
        // friend.
        home.findViewById(R.id.layout_group).performClick();
        home.findViewById(R.id.layout_friend).performClick();
        waitFor("new friend listed", () -> rows(home, R.id.listview_user_list).toString().contains("李小红家长"));
    }

    /** Sending a red packet: amount and count limits, the order, then the pay step that stays unpaid. */
    @Test
    public void redPacketLimitsAndTheUnpaidOrder() {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        GridView menu = chat.findViewById(R.id.ease_chat_extend_grid);
        waitFor("school items", () -> menu.getAdapter().getCount() == 7);
        chat.findViewById(R.id.ease_chat_more).performClick();
        // Position 4 opens the red packet screen for a result.
        menu.performItemClick(null, 4, 4);
        Intent payIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        PayRedPacketActivity pay = open(PayRedPacketActivity.class, payIntent);
        EditText money = pay.findViewById(R.id.edit_money_num);
        EditText count = pay.findViewById(R.id.edit_rp_num);
        View button = pay.findViewById(R.id.btn_pay_to_send_rp);

        money.setText("1");
        // A count of 1001 disables the button, so counts above 1000 are refused.
        count.setText("1001");
        assertFalse(button.isEnabled());
        count.setText("10000000000");
        // 10000000000 is beyond the int range (at most 2147483647); it must disable the button
        // rather than throw.
        assertFalse("more digits than a count can hold: refused, no crash", button.isEnabled());
        count.setText("0");
        assertFalse(button.isEnabled());
        // 200 is accepted by the count rules, so the button turns on.
        count.setText("200");
        assertTrue(button.isEnabled());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1 divided among 200 is 0.005, below the 0.01 minimum for each share, so no order is
        // made.
        assertTrue("less than 0.01 each: no order", server.pay().orders().isEmpty());

        count.setText("2");
        button.performClick();
        // 1 divided between 2 is 0.50 each, so the order goes to the server.
        waitFor("order", () -> server.pay().orders().size() == 1);
        PayHandler.Order order = server.pay().orders().get(0);
        assertEquals("REDPACKET", order.payfor);
        assertEquals("1", order.money);
        // The packet count travels in the order's attach JSON.
        assertTrue(order.attach, order.attach.contains("\"rpcount\":2"));
        // Two seconds of looper time pass without a payment; the pay screen stays open and sends
        // nothing to the chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("unpaid: no red packet goes back to the chat", pay.isFinishing());
        assertTrue(messages(groupNamed(CLASS_GROUP).getGroupId()).isEmpty());
    }

    /** Grabbing a paid red packet once, then its details. */
    @Test
    public void grabARedPacketOnceAndSeeItsDetails() {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        // The server holds a paid packet RP-1 of 1.00 for two grabbers, sent by the colleague into
        // the group.
        server.chat().redPacketPaid("RP-1", WANGFANG, groupId, "1.00", 2);
        PopupWindow open = openRedPacket(chat, groupId, "RP-1");
        TextView amount = open.getContentView().findViewById(R.id.greeting_view);
        // The amount shown after opening is a two-decimal share.
        waitFor("grabbed", () -> amount.getText().toString().matches("0\\.\\d\\d"));
        List<DBRedPacket> grabbed = DBHelper.getInstance(chat).getAllRedPacket();
        // The grab is stored in the database; the last stored packet holds the same amount.
        assertEquals(amount.getText().toString(), grabbed.get(grabbed.size() - 1).getMoney());
        open.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // After the grab, the packet's row shows the grabbed text; its bubble opens the details.
        shownRow(chat, R.id.ease_chat_list, chat.getString(R.string.chat_hongbao_is_grabed)).findViewById(R.id.bubble).performClick();
        Intent details = nextStarted(chat);
        assertEquals("RP-1", details.getStringExtra("rp_id"));
        RedPacketDetailActivity detail = open(RedPacketDetailActivity.class, details);
        waitFor("details", () -> ((TextView) detail.findViewById(R.id.user_name_text)).getText().toString().equals("王芳教师"));
        assertEquals(amount.getText().toString(), ((TextView) detail.findViewById(R.id.grab_num_text)).getText().toString());
        // One grab so far, this user's.
        assertEquals(1, ((ListView) detail.findViewById(R.id.grab_list_view)).getAdapter().getCount());
    }

    /** A jielong is started from the group's extend menu; its message goes to the group. */
    @Test
    public void startAJieLong() {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        GridView menu = chat.findViewById(R.id.ease_chat_extend_grid);
        waitFor("school items", () -> menu.getAdapter().getCount() == 7);
        chat.findViewById(R.id.ease_chat_more).performClick();
        // Position 5 opens the jielong editor for a result.
        menu.performItemClick(null, 5, 5);
        Intent edit = shadowOf(chat).getNextStartedActivityForResult().intent;
        EditJIeLongActivity jieLong = open(EditJIeLongActivity.class, edit);
        ((EditText) jieLong.findViewById(R.id.et_jie_long_title)).setText("周五春游报名");
        // scrolling binds the example row's view to my line: the example keeps its own (empty) text
        ListView lines = jieLong.findViewById(R.id.lv_jie_long_items);
        // Row 0's view is passed back in as the recycled view for row 1, as scrolling would do;
        // the line's EditText is then bound to my line.
        EditText mine = lines.getAdapter().getView(1, lines.getAdapter().getView(0, null, lines), lines)
                .findViewById(R.id.et_jie_long_content);
        // Binding the reused view to my line must not write my text into the example item.
        assertEquals("", ((JieLongUsersItem) lines.getAdapter().getItem(0)).getContextStr());
        // I empty my line to retype it: layout passes with the keyboard closed leave the line in place
        mine.setText("");
        // Two layout passes with the keyboard closed; the line emptied above must stay in the
        // list.
        jieLong.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        jieLong.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(3, lines.getAdapter().getCount());
        mine.setText("张伟 2人");
        // The option button creates the jielong on the server and closes the editor with a result.
        jieLong.findViewById(R.id.optionBtn).performClick();
        waitFor("created", jieLong::isFinishing);
        // The editor's result is handed to the chat, which sends the jielong message.
        shadowOf(chat).receiveResult(edit, Activity.RESULT_OK, shadowOf(jieLong).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        List<EMMessage> sent = messages(groupNamed(CLASS_GROUP).getGroupId());
        Map<String, String> params = ((EMCustomMessageBody) sent.get(sent.size() - 1).getBody()).getParams();
        assertEquals("ISJieLongMessage", params.get("customizeMessageType"));
        // jl1 is the first ID the server gives a jielong.
        assertEquals("jl1", params.get("jieLongId"));
        assertTrue(params.get("jieLongList"), params.get("jieLongList").contains("10001_T1001"));
        assertTrue(rows(chat, R.id.ease_chat_list).toString().contains("周五春游报名"));
    }

    /** Joining a member's jielong from its row: my line is added on the server and a new jielong message goes out. */
    @Test
    public void joinAJieLong() throws Exception {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        // The colleague's jielong is created on the server directly, with one line, so the app has
        // one to join.
        String created = http(loginInfo().getSchoolIp() + "/data/phone/chat/sendJieLongContent.json?slid=10001&userId=T1002",
                "{\"groupId\":\"" + groupId + "\",\"jieLongContent\":\"家长会签到\",\"jieLongList\":[{\"indexStr\":\"1\","
                        + "\"contextStr\":\"王芳\",\"sendUserId\":\"10001_T1002\",\"sendUserName\":\"王芳\"}]}");
        assertTrue(created, created.contains("\"jieLongId\":\"jl1\""));
        Map<String, String> params = new HashMap<>();
        params.put("jieLongId", "jl1");
        params.put("createUserId", "10001_T1002");
        params.put("createUserName", "王芳");
        params.put("jieLongContent", "家长会签到");
        params.put("jieLongList", "[{\"indexStr\":\"1\",\"contextStr\":\"王芳\",\"sendUserId\":\"10001_T1002\",\"sendUserName\":\"王芳\"}]");
        params.put("createTime", "2024-04-01 09:00");
        params.put("summary", "[接龙]家长会签到");
        // The jielong message from the colleague carries the same params the app sends for a new
        // one.
        customFrom(WANGFANG, "王芳教师", groupId, "ISJieLongMessage", params);
        waitFor("jielong row", () -> rows(chat, R.id.ease_chat_list).toString().contains("家长会签到"));

        // The row's join button opens the editor for that jielong ID.
        shownRow(chat, R.id.ease_chat_list, "家长会签到").findViewById(R.id.btn_join_jielong).performClick();
        Intent edit = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("jl1", edit.getStringExtra("jieLongId"));
        EditJIeLongActivity jieLong = open(EditJIeLongActivity.class, edit);
        ListView lines = jieLong.findViewById(R.id.lv_jie_long_items);
        // Two lines: the colleague's and a free one for this user.
        waitFor("lines", () -> lines.getAdapter().getCount() == 2);
        // Tapping the free line's index takes it for this user.
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.tv_jie_long_index).performClick();
        jieLong.findViewById(R.id.optionBtn).performClick();
        waitFor("joined", jieLong::isFinishing);
        shadowOf(chat).receiveResult(edit, Activity.RESULT_OK, shadowOf(jieLong).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        String detail = http(loginInfo().getSchoolIp() + "/data/phone/chat/getJieLongDetail.json?id=jl1&slid=10001&userId=T1002", null);
        // The server counts two people and holds this user's line.
        assertTrue(detail, detail.contains("\"joinUserCount\":2") && detail.contains("\"sendUserId\":\"10001_T1001\""));
        List<EMMessage> sent = messages(groupId);
        Map<String, String> joined = ((EMCustomMessageBody) sent.get(sent.size() - 1).getBody()).getParams();
        assertEquals("jl1", joined.get("jieLongId"));
        assertTrue(joined.get("jieLongList").contains("10001_T1001"));
    }

    /** The watch chat as its code stands: its own sample history, and a typed text is added to the list. */
    @Test
    public void watchChatListsItsSamplesAndSendsText() {
        loginTeacher();
        // no screen of the app starts it: its own starter is called from the chat home
        ChatActivity home = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        // The static starter is given the chat home as context, so the started intent is found in
        // the home's started activities.
        WatchesChatActivity.startSignChat(home, WANGFANG, "王芳教师", "");
        WatchesChatActivity watch = open(WatchesChatActivity.class, nextStarted(home));
        ListView list = watch.findViewById(R.id.message_list);
        // The watch chat starts with its own 20 sample messages.
        assertEquals(20, list.getAdapter().getCount());
        ((EditText) watch.findViewById(R.id.et_sendmessage)).setText("放学来接你");
        watch.findViewById(R.id.btn_send).performClick();
        // A send adds one row, the 21st, at index 20.
        assertEquals(21, list.getAdapter().getCount());
        assertTrue(rows(list).get(20).contains("放学来接你"));

        // the screen is kept (singleTask): a chat with another partner lists that chat alone
        watch.onNewIntent(new Intent(watch, WatchesChatActivity.class).putExtra("userId", "10001_p1001").putExtra("userNick", "李小明家长"));
        assertEquals(20, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    /** The chat login's error path: when the school server cannot be reached, the chat tab is not opened. */
    @Test
    public void chatTabStaysClosedWhenTheChatLoginFails() throws Exception {
        Intent tab = loginTeacher();
        TabActivity home = open(TabActivity.class, tab);
        EMClient.getInstance().logout(true);
        // The server is stopped after the app login, so only the chat login of the tab fails.
        server.stop();
        // second_layout is the tab button that opens the chat tab.
        home.findViewById(R.id.second_layout).performClick();
        long end = System.currentTimeMillis() + 2000;
        // Two seconds of looper rounds give the failed login time to finish before the check.
        LoginTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // The chat tab's layout is never inflated, so findViewById returns null.
        assertNull(home.findViewById(R.id.layout_chat));
        assertFalse(EMClient.getInstance().isConnected());
        // A server is started again so teardown has a running server to stop.
        server = SchoolServer.start(8084);
    }

    /** The chat login's refusal: chat still signed in as another user is signed out, and the next tap opens the chat tab. */
    @Test
    public void chatTabOpensOnTheNextTapAfterAnotherUsersChatIsSignedOut() {
        Intent tab = loginTeacher();
        TabActivity home = open(TabActivity.class, tab);
        EMClient.getInstance().logout(true);
        // The chat client is signed in as the colleague while the app is logged in as the teacher;
        // the callbacks are ignored.
        EMClient.getInstance().login(WANGFANG, "wf2024", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        home.findViewById(R.id.second_layout).performClick();
        // The first tap finds another chat user signed in: it shows the error toast and signs that
        // user out.
        assertTrue(StartScreens.waitForToast(home.getString(R.string.chat_current_user_error)));
        // The second tap signs in as the app's user and opens the chat tab.
        home.findViewById(R.id.second_layout).performClick();
        waitFor("chat tab shown", () -> home.findViewById(R.id.layout_chat) != null
                && home.findViewById(R.id.layout_chat).isShown());
        assertEquals(ME, EMClient.getInstance().getCurrentUser());
    }

    /** Sending's error path: a send the chat service refuses is marked failed and not mirrored; resending delivers it. */
    @Test
    public void aRefusedSendFailsAndCanBeResent() throws Exception {
        loginTeacher();
        ChattingActivity chat = openGroupChat("语文教研组");
        String groupId = groupNamed("语文教研组").getGroupId();
        // With this user removed from the group on the chat server, the send is refused.
        EMChatServer.getInstance().removeMember(groupId, ME);
        ((EditText) chat.findViewById(R.id.ease_chat_edit)).setText("还在吗");
        chat.findViewById(R.id.ease_chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refused message is the first and only one in the conversation.
        EMMessage sent = messages(groupId).get(0);
        assertEquals(EMMessage.Status.FAIL, sent.status());
        View status = shownRow(chat, R.id.ease_chat_list, "还在吗").findViewById(R.id.msg_status);
        // A failed message shows its status icon, which also resends it.
        assertEquals(View.VISIBLE, status.getVisibility());

        EMChatServer.getInstance().addMember(groupId, ME);
        // The joined groups are refreshed so the client knows the membership again before the
        // resend.
        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();  // as the group list's refresh does
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        // Mirroring happens only after delivery, so the school gets one message after the resend
        // and none after the refusal.
        waitFor("mirrored once delivered", () -> server.chat().mirroredMessages().size() == 1);
    }

    /** Group details' rule: a member who is not an admin gets no dissolve, edit or mute controls. */
    @Test
    public void groupDetailsHideAdminControlsFromMembers() {
        loginTeacher();
        ChattingActivity chat = openGroupChat("语文教研组");
        // One second of looper time lets the admin flag be fetched; this user is not an admin of
        // this group, so it stays 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, chat.getIsAdmin());
        chat.findViewById(R.id.ease_chat_detail).performClick();
        GroupDetailsActivity details = open(GroupDetailsActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        GridView grid = details.findViewById(R.id.gridview);
        waitFor("members", () -> grid.getAdapter() != null);
        // A non-admin sees no dissolve, mute-all or edit controls.
        assertEquals(View.GONE, details.findViewById(R.id.btn_delete_chat_group).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.rl_switch_total_silence).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.group_edit).getVisibility());
    }

    /** The red packet's rule: a red packet that others have emptied shows "too late" to the next grabber. */
    @Test
    public void anEmptiedRedPacketShowsTooLate() throws Exception {
        loginTeacher();
        ChattingActivity chat = openGroupChat(CLASS_GROUP);
        String groupId = groupNamed(CLASS_GROUP).getGroupId();
        server.chat().redPacketPaid("RP-2", WANGFANG, groupId, "0.01", 1);
        assertTrue(http(loginInfo().getSchoolIp() + "/data/phone/chat/grabHongbao.save",
                "rp_id=RP-2&sl_id=10001&userid=P1001").contains("\"flag\":true"));
        PopupWindow open = openRedPacket(chat, groupId, "RP-2");
        TextView result = open.getContentView().findViewById(R.id.greeting_view);
        waitFor("too late", () -> chat.getString(R.string.chat_have_not_redpacket).equals(result.getText().toString()));
    }

    /** The chat screens' rule: after a rotation each chat screen holds one list or chat, and a group chat still knows its group. */
    @Test
    public void rotatedChatScreensKeepOneFragmentAndTheirGroup() {
        loginTeacher();
        // recreate rebuilds the screen as a rotation does; the chat must still hold one fragment
        // in its container.
        ChattingActivity chat = recreate(openGroupChat(CLASS_GROUP));
        assertEquals(1, shownIn(chat, R.id.frame_chat_friend));
        // The rebuilt chat still fetches the admin flag, which needs the group's ID.
        waitFor("the group's admin flag", () -> chat.getIsAdmin() == 1);
        // The list screens are checked the same way, each rebuilt once and counted.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(ChatActivity.class, ChatGroupListActivity.class, FriendListActivity.class)) {
            FragmentActivity rotated = recreate(open(screen, new Intent(RuntimeEnvironment.getApplication(), screen)));
            // The screen's simple name is the assertion message, so a failure names the screen.
            assertEquals(screen.getSimpleName(), 1, shownIn(rotated, R.id.frame_chat_friend));
        }
    }

    /** Group details' rule: renaming a group from its details retitles the chat, also a chat that holds no message yet. */
    @Test
    public void aRenamedGroupRetitlesItsChat() {
        loginTeacher();
        ChattingActivity chat = openGroupChat("语文教研组");
        chat.findViewById(R.id.ease_chat_detail).performClick();
        Intent details = shadowOf(chat).getNextStartedActivityForResult().intent;
        String groupId = groupNamed("语文教研组").getGroupId();
        // The group is renamed on the chat server while the details screen counts as open.
        EMChatServer.getInstance().changeGroupName(groupId, "语文组");  // as the school's group edit page does
        try {
            // Coming back from details with RESULT_OK and no data makes the chat reload the
            // group's name.
            shadowOf(chat).receiveResult(details, Activity.RESULT_OK, null);
            TextView title = chat.findViewById(R.id.ease_chat_title);
            waitFor("new title", () -> "语文组".equals(title.getText().toString()));
        } finally {
            // The name is put back whether or not the wait succeeds, since other tests find this
            // group by its old name.
            EMChatServer.getInstance().changeGroupName(groupId, "语文教研组");
        }
    }

    /** Forwarding's error path: when the chat service cannot list the groups, the forward screen's loading ends with a message. */
    @Test
    public void groupPickerStopsLoadingWhenTheGroupsCannotBeFetched() {
        loginTeacher();
        // With chat logged out, the forward screen cannot fetch the groups.
        EMClient.getInstance().logout(true);
        open(ChatGroupSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatGroupSelectActivity.class)
                .putExtra("filePath", "通知.pdf"));
        String noData = RuntimeEnvironment.getApplication().getString(R.string.toast_no_data);
        // The no-data toast is the loading's end; 100 ms clock steps let the app's delayed toast
        // run.
        assertTrue(LoginTestSupport.waitFor(Duration.ofMillis(100), () -> noData.equals(StartScreens.latestToast())));
        // The loading dialog is no longer showing once the toast is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Forwarding a file to a picked group: the upload carries the file and the group. */
    @Test
    public void groupPickerUploadsTheFileToThePickedGroups() throws Exception {
        loginTeacher();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "通知.pdf");
        Files.write(file.toPath(), "%PDF-1.4 通知".getBytes(StandardCharsets.UTF_8));
        ChatGroupSelectActivity picker = open(ChatGroupSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatGroupSelectActivity.class).putExtra("filePath", file.getPath()));
        waitFor("groups", () -> rows(picker, R.id.listview_group_list).toString().contains(CLASS_GROUP));
        clickRow(picker, R.id.listview_group_list, CLASS_GROUP, R.id.layout);
        // The option button uploads the file to the picked groups.
        picker.findViewById(R.id.optionBtn).performClick();
        // the request as the app records it for its debug screen
        DebugUrlBean sent = new ArrayList<>(DataHolder.getInstance().getDebugUrlList()).stream()
                .filter(r -> r.getUrl().endsWith(picker.getString(R.string.method_upload_to_chat_group))).findFirst().get();
        Map<String, Object> parts = new HashMap<>();
        sent.getParamsList().forEach(part -> parts.put(part.getKey(), part.getValue()));
        // The file part is the File object itself, not its path or contents.
        assertEquals(file, parts.get("file"));
        // Group IDs are joined with a comma after each, so one group ends in a trailing comma.
        assertEquals(groupNamed(CLASS_GROUP).getGroupId() + ",", parts.get("groupList"));
    }

    private static long shownIn(FragmentActivity activity, int containerId) {
        // Counts the fragments whose container is the given view ID.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == containerId).count();
    }

    /** Wang Fang's red packet message arrives in the group; its row is tapped and the packet opened (拆). */
    private static PopupWindow openRedPacket(ChattingActivity chat, String groupId, String redPacketId) {
        // The packet params the app reads from a red packet message: ID, sender details, greeting
        // and summary.
        Map<String, String> packet = new HashMap<>();
        packet.put("redpacketID", redPacketId);
        packet.put("senderPhoto", "");
        packet.put("senderID", "10001_T1002");
        packet.put("senderName", "王芳教师");
        packet.put("greeting", "");
        packet.put("summary", "[红包]");
        customFrom(WANGFANG, "王芳教师", groupId, "ISRedpacketMessage", packet);
        String grabText = chat.getString(R.string.chat_grab_hongbao);
        // Waits for the row that offers the grab, then taps its bubble.
        waitFor("red packet row", () -> rows(chat, R.id.ease_chat_list).toString().contains(grabText));
        shownRow(chat, R.id.ease_chat_list, grabText).findViewById(R.id.bubble).performClick();
        // The open dialog is a popup window; the latest one is taken right after the tap.
        PopupWindow open = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 600 ms of looper time let the popup's delayed work run before its open button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        open.getContentView().findViewById(R.id.icon_chai_view).performClick();
        // A further second lets the grab answer arrive and show in the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return open;
    }

    private static List<String> atMeMarks() {
        List<String> marks = new ArrayList<>();
        // Stored @ marks are read back from the database and joined as group ID and user ID with a
        // bar.
        for (DBChatAtUser mark : DBHelper.getInstance(RuntimeEnvironment.getApplication()).getAllChatAtUser()) {
            marks.add(mark.getGroupid() + "|" + mark.getUserid());
        }
        return marks;
    }
}
