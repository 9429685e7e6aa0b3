/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类回答聊天（App 的 ChatOperationUtil、ChatModel、ChattingActivity、ISChatFragmentHelper 等）用到的接口：
 *   /data/phone/chat/huanxinUserInit.json       聊天用户初始化：回 {success, message:"环信ID@ispt@密码"}
 *   /data/phone/chat/inintHuanxinChatRoom.json  用户所在的班级群：在聊天服务（EMChatServer）里建群、加成员
 *   method_get_friends                          好友列表
 *   /data/phone/chat/sendMessageToIS.json       发出的消息同步到学校（METHOD_SEND_MESSAGE_TO_IS）
 *   /data/phone/groupChatFileUploading.json     在聊天里发文件：存下文件，给每个会话一个临时编号（在小黑屋的群只存不发）
 *   /data/phone/groupChatFileUploadingMyFavorite.json  发收藏的文件
 *   /data/phone/updateGroupChatFileMsgId.save   文件和发出的消息绑定
 *   /data/phone/chat/downloadChatFile.json      下载聊天里的文件（回答里的 fileUrl）
 *   /data/phone/chart/reCallMsg.save            撤回：同步到学校的消息记为已撤回
 *   method_get_group_users                      群成员（pageNo 0 只回前几个，1 回全部）
 *   METHOD_SEND_AT_MESSAGE_USER                 群里@了谁
 *   method_get_admin / method_get_reply_bar     是否群管理员 / 聊天页扩展菜单（红包、接龙、网页项）
 *   method_get_group_block_users                小黑屋：群是否封禁、关进小黑屋的人、管理员
 *   METHOD_SEND_BLOCK_MESSAGE_TO_ADMIN          小黑屋里的人发的消息交给管理员
 *   method_group_total_silence                  全员禁言开关（管理员）
 *   method_get_group_users_white / method_update_group_users_white  禁言白名单
 *   method_delete_chat_group                    解散群（管理员）
 *   method_add_users / method_add_friend        找人（姓名、登录名、手机号）/ 加好友
 *   method_goto_user_info                       用户资料页（网页，带“加为好友”）
 *   method_grab_hongbao / method_hongbao_details  抢红包（每人一次，金额在付款后预先拆好）/ 红包详情
 *   METHOD_SEND_JIE_LONG_CONTENT / METHOD_GET_JIE_LONG_DETAIL  发起或参加接龙 / 接龙详情
 * 红包的钱经统一下单（PayHandler）付款；替身不会把订单置为已付，付款通知由 redPacketPaid 代替（测试里调用）。
 * 聊天服务的替身（com.hyphenate.chat.EMChatServer）和本服务器在同一进程里：学校服务器管群，就直接调它。
 * 回答的字段就是 App 的 bean 读的字段（IniitChatUserJsonBean、ChatFriendListJsonBean 等）。
 */
package com.example.schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMGroup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public class ChatHandler {

    static final String USER_INIT = "/data/phone/chat/huanxinUserInit.json";
    static final String CHAT_ROOM_INIT = "/data/phone/chat/inintHuanxinChatRoom.json";
    static final String GET_FRIENDS = "/data/phone/chat/getFriends.json";
    static final String SEND_MESSAGE_TO_IS = "/data/phone/chat/sendMessageToIS.json";
    static final String FILE_UPLOAD = "/data/phone/groupChatFileUploading.json";
    static final String FILE_FAVORITE = "/data/phone/groupChatFileUploadingMyFavorite.json";
    static final String FILE_BIND = "/data/phone/updateGroupChatFileMsgId.save";
    static final String FILE_DOWNLOAD = "/data/phone/chat/downloadChatFile.json";
    static final String FILE_ICON = "/data/phone/chat/fileIcon.json";
    static final String RECALL = "/data/phone/chart/reCallMsg.save";
    static final String GROUP_USERS = "/data/phone/chat/getGroupUsers.json";
    static final String SEND_AT = "/data/phone/chat/sendAtMessageUser.json";
    static final String GET_ADMIN = "/data/phone/chat/getAdmin.json";
    static final String REPLY_BAR = "/data/phone/chat/getReplyBar.json";
    static final String BLOCK_USERS = "/data/phone/chat/getGroupBlockUsers.json";
    static final String BLOCK_MESSAGE = "/data/phone/chat/sendBlockMessageToAdmin.json";
    static final String TOTAL_SILENCE = "/data/phone/chat/groupTotalSilence.save";
    static final String WHITE_USERS = "/data/phone/chat/getGroupUsersWhite.json";
    static final String UPDATE_WHITE = "/data/phone/chat/updateGroupUsersWhite.save";
    static final String DELETE_GROUP = "/data/phone/chat/deleteChatGroup.save";
    static final String SEARCH_USERS = "/data/phone/chat/searchUsers.json";
    static final String ADD_FRIEND = "/data/phone/chat/addFriend.save";
    static final String USER_INFO = "/data/phone/chat/gotoUserInfo.json";
    static final String GRAB_HONGBAO = "/data/phone/chat/grabHongbao.save";
    static final String HONGBAO_DETAILS = "/data/phone/chat/getHongbaoDetails.json";
    static final String SEND_JIE_LONG = "/data/phone/chat/sendJieLongContent.json";
    static final String JIE_LONG_DETAIL = "/data/phone/chat/getJieLongDetail.json";

    /** 群详情里先显示的成员个数（pageNo 为 0 时） */
    static final int FIRST_PAGE_MEMBERS = 3;

    /** 学校管的一个聊天群：聊天服务里的群号、学校这边的编号（群描述）、群名、群主、成员 */
    static class Group {
        final String key;
        final String name;
        final String owner;
        final List<String> members = new ArrayList<>();
        /** 管理员（群主之外） */
        final Set<String> admins = new LinkedHashSet<>();
        /** 禁言白名单 */
        final Set<String> white = new LinkedHashSet<>();
        /** 关进小黑屋的人 */
        final Set<String> darkRoom = new LinkedHashSet<>();
        /** 整个群被封禁 */
        boolean blocked;
        boolean silenced;
        String groupId;

        boolean isAdmin(String chatId) {
            return owner.equals(chatId) || admins.contains(chatId);
        }

        Group(String key, String name, String owner, String... members) {
            this.key = key;
            this.name = name;
            this.owner = owner;
            this.members.add(owner);
            this.members.addAll(Arrays.asList(members));
        }
    }

    /** 同步到学校的一条消息 */
    static class MirroredMessage {
        final Map<String, String> fields;
        boolean recalled;

        MirroredMessage(Map<String, String> fields) {
            this.fields = fields;
        }
    }

    /** 聊天里发的一个文件 */
    public static class ChatFile {
        public final String id;
        public final String name;
        public final String type;
        public final long size;
        public final String uploader;
        final byte[] content;
        /** 临时编号 -> 会话；绑定后临时编号 -> 消息编号 */
        public final Map<String, String> conversations = new LinkedHashMap<>();
        public final Map<String, String> messages = new LinkedHashMap<>();

        ChatFile(String id, String name, long size, String uploader, byte[] content) {
            this.id = id;
            this.name = name;
            int dot = name.lastIndexOf('.');
            this.type = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            this.size = size;
            this.uploader = uploader;
            this.content = content;
        }
    }

    /** 一个付过款的红包：总额拆成的份（分），谁抢到了哪一份 */
    static class RedPacket {
        final String id;
        final SchoolData.User sender;
        final String groupId;
        final long cents;
        final List<Long> parts = new ArrayList<>();
        /** 抢到的人（环信ID）-> {金额（分）, 时间} */
        final Map<String, Object[]> grabs = new LinkedHashMap<>();

        RedPacket(String id, SchoolData.User sender, String groupId, long cents) {
            this.id = id;
            this.sender = sender;
            this.groupId = groupId;
            this.cents = cents;
        }
    }

    /** 交给管理员的一条小黑屋消息，或一次@ */
    public static class Notice {
        public final String chatroomid;
        public final String from;
        public final Map<String, String> fields;

        Notice(String chatroomid, String from, Map<String, String> fields) {
            this.chatroomid = chatroomid;
            this.from = from;
            this.fields = fields;
        }
    }

    /**
     * 学校建在聊天服务里的群：学校编号 -> 聊天服务的群号。聊天服务的替身在进程里一直在，
     * 本服务器再次启动时沿用已建的群，不再建一遍。
     */
    private static final Map<String, String> CREATED_GROUPS = new HashMap<>();

    private final SchoolData data;
    /** 聊天用户（环信ID，小写）-> 聊天密码 */
    private final Map<String, String> chatPasswords = new HashMap<>();
    /** 好友：环信ID（小写）-> 好友的环信ID */
    private final Map<String, Set<String>> friends = new HashMap<>();
    /** 学校管的群，按学校编号 */
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<MirroredMessage> mirrored = new ArrayList<>();
    private final Map<String, ChatFile> files = new LinkedHashMap<>();
    /** 临时编号 -> 文件编号 */
    private final Map<String, String> fileTmpIds = new HashMap<>();
    private final List<Notice> darkRoomMessages = new ArrayList<>();
    private final Map<String, RedPacket> redPackets = new HashMap<>();
    private final Map<String, JsonObject> jieLongs = new LinkedHashMap<>();
    private final Random random = new Random();
    /** 被@的人（环信ID，小写）-> 哪些@ */
    private final Map<String, List<Notice>> atNotices = new HashMap<>();
    private int nextFileId = 1;

    ChatHandler(SchoolData data) {
        this.data = data;
        // 种子：南山实验小学的班级群和教研组，几对好友
        addGroup(new Group("class-10001-3-2", "三年级（2）班家校群", "10001_t1001",
                "10001_t1002", "10001_p1001", "10001_s1001"));
        addGroup(new Group("teach-10001-yuwen", "语文教研组", "10001_t1003", "10001_t1001", "10001_t1002"));
        befriend("10001_t1001", "10001_t1002");
        befriend("10001_t1001", "10001_p1001");
        befriend("10001_t1001", "10001_t1003");
        befriend("10001_t1002", "10001_p1001");
    }

    void register(Map<String, SchoolServer.Route> routes) {
        routes.put(USER_INIT, this::userInit);
        routes.put(CHAT_ROOM_INIT, this::chatRoomInit);
        routes.put(GET_FRIENDS, this::getFriends);
        routes.put(SEND_MESSAGE_TO_IS, this::sendMessageToIS);
        routes.put(FILE_UPLOAD, this::fileUpload);
        routes.put(FILE_FAVORITE, this::fileFavorite);
        routes.put(FILE_BIND, this::fileBind);
        routes.put(FILE_DOWNLOAD, this::fileDownload);
        routes.put(FILE_ICON, this::fileIcon);
        routes.put(RECALL, this::recall);
        routes.put(GROUP_USERS, req -> groupUsers(req, false));
        routes.put(WHITE_USERS, req -> groupUsers(req, true));
        routes.put(SEND_AT, this::sendAt);
        routes.put(GET_ADMIN, this::getAdmin);
        routes.put(REPLY_BAR, this::replyBar);
        routes.put(BLOCK_USERS, this::blockUsers);
        routes.put(BLOCK_MESSAGE, this::blockMessage);
        routes.put(TOTAL_SILENCE, this::totalSilence);
        routes.put(UPDATE_WHITE, this::updateWhite);
        routes.put(DELETE_GROUP, this::deleteGroup);
        routes.put(SEARCH_USERS, this::searchUsers);
        routes.put(ADD_FRIEND, this::addFriend);
        routes.put(USER_INFO, this::userInfo);
        routes.put(GRAB_HONGBAO, this::grabHongbao);
        routes.put(HONGBAO_DETAILS, this::hongbaoDetails);
        routes.put(SEND_JIE_LONG, this::sendJieLong);
        routes.put(JIE_LONG_DETAIL, this::jieLongDetail);
    }

    // ---------------------------------------------------------------- 数据

    private void addGroup(Group group) {
        groups.put(group.key, group);
    }

    private void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    /** 环信ID（学校号_用户号，不分大小写）对应的用户 */
    SchoolData.User userOfChatId(String chatId) {
        if (chatId == null) {
            return null;
        }
        int sep = chatId.indexOf('_');
        return sep < 0 ? null : user(chatId.substring(0, sep), chatId.substring(sep + 1));
    }

    /** 学校号、用户号不分大小写地找用户（App 有时把它们转成小写） */
    SchoolData.User user(String schoolId, String userId) {
        if (schoolId == null || userId == null) {
            return null;
        }
        for (SchoolData.User u : data.users()) {
            if (u.sl_id.equalsIgnoreCase(schoolId) && u.userid.equalsIgnoreCase(userId)) {
                return u;
            }
        }
        return null;
    }

    static String chatId(SchoolData.User user) {
        return (user.sl_id + "_" + user.userid).toLowerCase(Locale.ROOT);
    }

    /** 聊天里显示的名字：姓名 + 身份，和 App 的 chatName 一样 */
    static String nick(SchoolData.User user) {
        return user.name + user.type;
    }

    /** 群在聊天服务里建好（只建一次），返回群号 */
    private synchronized String ensureChatGroup(Group group) {
        if (group.groupId == null) {
            synchronized (CREATED_GROUPS) {
                String id = CREATED_GROUPS.get(group.key);
                if (id == null) {
                    List<String> others = new ArrayList<>(group.members);
                    others.remove(group.owner);
                    EMGroup created = EMChatServer.getInstance().createGroup(group.owner, group.name, group.key, null, others);
                    id = created.getGroupId();
                    CREATED_GROUPS.put(group.key, id);
                }
                group.groupId = id;
            }
        }
        return group.groupId;
    }

    synchronized Group groupById(String groupId) {
        for (Group g : groups.values()) {
            if (g.groupId != null && g.groupId.equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    /** 同步到学校的消息，撤回的带 recalled=1（测试和试用时看） */
    public synchronized List<Map<String, String>> mirroredMessages() {
        List<Map<String, String>> list = new ArrayList<>();
        for (MirroredMessage m : mirrored) {
            Map<String, String> copy = new LinkedHashMap<>(m.fields);
            if (m.recalled) {
                copy.put("recalled", "1");
            }
            list.add(Collections.unmodifiableMap(copy));
        }
        return list;
    }

    /** 聊天里发过的文件（测试和试用时看） */
    public synchronized List<ChatFile> files() {
        return new ArrayList<>(files.values());
    }

    /** 交给管理员的小黑屋消息 */
    public synchronized List<Notice> darkRoomMessages() {
        return new ArrayList<>(darkRoomMessages);
    }

    /** 这个人被@的记录 */
    public synchronized List<Notice> atNotices(String chatId) {
        return new ArrayList<>(atNotices.getOrDefault(chatId.toLowerCase(Locale.ROOT), Collections.emptyList()));
    }

    /** 管理员在学校网页上把人关进小黑屋（或放出来） */
    public synchronized void setInDarkRoom(String groupId, String chatId, boolean in) {
        Group g = groupById(groupId);
        if (g == null) {
            throw new IllegalArgumentException("no group " + groupId);
        }
        if (in) {
            g.darkRoom.add(chatId.toLowerCase(Locale.ROOT));
        } else {
            g.darkRoom.remove(chatId.toLowerCase(Locale.ROOT));
        }
    }

    /** 群在学校里的编号（群描述）对应的聊天群号，没建时为 null */
    public synchronized String groupIdOf(String key) {
        Group g = groups.get(key);
        return g == null ? null : g.groupId;
    }

    static String upperChatId(String chatId) {
        return chatId.toUpperCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- 接口

    private static JsonObject result(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    /** 参数：nickname、userid、slid；注册聊天用户，回 {success, message:"环信ID@ispt@密码"} */
    private synchronized SchoolServer.Response userInit(Request req) {
        SchoolData.User user = user(req.param("slid"), req.param("userid"));
        if (user == null) {
            return SchoolServer.Response.json(result(false, "用户不存在"));
        }
        String chatId = chatId(user);
        String password = chatPasswords.computeIfAbsent(chatId, k -> data.newToken());
        return SchoolServer.Response.json(result(true, chatId + "@ispt@" + password));
    }

    /** 参数：userid、slid（小写）；把用户所在的群建到聊天服务里，回 {success} */
    private synchronized SchoolServer.Response chatRoomInit(Request req) {
        SchoolData.User user = user(req.param("slid"), req.param("userid"));
        if (user == null || !chatPasswords.containsKey(chatId(user))) {
            return SchoolServer.Response.json(result(false, "聊天用户未初始化"));
        }
        int count = 0;
        for (Group g : groups.values()) {
            if (g.members.contains(chatId(user))) {
                ensureChatGroup(g);
                count++;
            }
        }
        return SchoolServer.Response.json(result(true, String.valueOf(count)));
    }

    /** 参数：huanxinID、appkey；回 {list:[{friendid, name, type, photo, schoolname, tel}]} */
    private synchronized SchoolServer.Response getFriends(Request req) {
        String me = req.param("huanxinID", "").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (String id : friends.getOrDefault(me, Collections.emptySet())) {
            SchoolData.User u = userOfChatId(id);
            if (u == null) {
                continue;
            }
            SchoolData.School school = data.school(u.sl_id);
            JsonObject o = new JsonObject();
            o.addProperty("friendid", id);
            o.addProperty("name", u.name);
            o.addProperty("type", u.type);
            o.addProperty("photo", LoginHandler.nz(u.photo, ""));
            o.addProperty("schoolname", school == null ? "" : school.name);
            o.addProperty("tel", LoginHandler.nz(u.tel, ""));
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    /**
     * 参数：fromUserId、fromUserName、fromUserImg、toUserId、toUserName、conversationId、msgId、
     * msgType（txt / img）、msgJson、proVersion；记下这条消息，回 {success}
     */
    private synchronized SchoolServer.Response sendMessageToIS(Request req) {
        String msgId = req.param("msgId");
        if (msgId == null || msgId.isEmpty() || req.param("fromUserId") == null) {
            return SchoolServer.Response.json(result(false, "缺少消息"));
        }
        for (MirroredMessage m : mirrored) {
            if (msgId.equals(m.fields.get("msgId"))) {
                return SchoolServer.Response.json(result(true, msgId));
            }
        }
        mirrored.add(new MirroredMessage(new LinkedHashMap<>(req.params())));
        return SchoolServer.Response.json(result(true, msgId));
    }

    // ---------------------------------------------------------------- 文件

    /**
     * multipart：uploadfile、sl_id、userid、conversationId（一个，或几个群号用逗号连起来）、version。
     * 回 ChatFileJsonBean：result、iconUrl、fileUrl、fileName、fileType、fileSize，
     * noXHW（要发消息的会话）和 noXHWFileTmpId（对应的临时编号），isXHW（在小黑屋的群：只存在本地）
     */
    private synchronized SchoolServer.Response fileUpload(Request req) {
        SchoolData.User user = user(req.param("sl_id"), req.param("userid"));
        Request.UploadedFile upload = req.files().get("uploadfile");
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("result", "error");
            return SchoolServer.Response.json(answer);
        }
        if (upload == null || upload.content.length == 0) {
            answer.addProperty("result", "fail");
            return SchoolServer.Response.json(answer);
        }
        ChatFile file = new ChatFile(String.valueOf(nextFileId++), upload.fileName, upload.content.length,
                chatId(user), upload.content);
        files.put(file.id, file);
        fileAnswer(req, answer, file, user, req.param("conversationId", ""));
        return SchoolServer.Response.json(answer);
    }

    /** 参数：sl_id、userid、conversationId、fileName、fileUrl、fileType、fileSize；回 {result, gcf_tmp_id} */
    private synchronized SchoolServer.Response fileFavorite(Request req) {
        SchoolData.User user = user(req.param("sl_id"), req.param("userid"));
        String conversationId = req.param("conversationId", "");
        JsonObject answer = new JsonObject();
        if (user == null || conversationId.isEmpty() || req.param("fileUrl", "").isEmpty()) {
            answer.addProperty("result", "error");
            return SchoolServer.Response.json(answer);
        }
        ChatFile file = new ChatFile(String.valueOf(nextFileId++), req.param("fileName", "file"),
                LoginHandler.toLong(req.param("fileSize")), chatId(user), null);
        files.put(file.id, file);
        String tmpId = newTmpId(file, conversationId);
        answer.addProperty("result", "success");
        answer.addProperty("gcf_tmp_id", tmpId);
        return SchoolServer.Response.json(answer);
    }

    private void fileAnswer(Request req, JsonObject answer, ChatFile file, SchoolData.User user, String conversationIds) {
        JsonArray noXHW = new JsonArray();
        JsonArray tmpIds = new JsonArray();
        JsonArray isXHW = new JsonArray();
        for (String id : conversationIds.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Group g = groupById(id.trim());
            if (g != null && (g.darkRoom.contains(chatId(user)) || g.blocked) && !g.isAdmin(chatId(user))) {
                isXHW.add(id.trim());
            } else {
                noXHW.add(id.trim());
                tmpIds.add(newTmpId(file, id.trim()));
            }
        }
        String site = req.siteAddress(null);
        answer.addProperty("result", "success");
        answer.addProperty("iconUrl", site + FILE_ICON + "?type=" + file.type);
        answer.addProperty("fileUrl", site + FILE_DOWNLOAD + "?id=" + file.id);
        answer.addProperty("fileName", file.name);
        answer.addProperty("fileType", file.type);
        answer.addProperty("fileSize", fileSize(file.size));
        answer.add("noXHW", noXHW);
        answer.add("noXHWFileTmpId", tmpIds);
        answer.add("isXHW", isXHW);
    }

    private String newTmpId(ChatFile file, String conversationId) {
        String tmpId = "gcf" + file.id + "-" + (file.conversations.size() + 1);
        file.conversations.put(tmpId, conversationId);
        fileTmpIds.put(tmpId, file.id);
        return tmpId;
    }

    /** 和 App 的 FileUtils.formetFileSize 一样的写法 */
    static String fileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.ROOT, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.ROOT, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** 参数：sl_id、gcf_tmp_id、msg_id；把文件的这次发送和消息绑定 */
    private synchronized SchoolServer.Response fileBind(Request req) {
        String tmpId = req.param("gcf_tmp_id");
        String msgId = req.param("msg_id");
        ChatFile file = tmpId == null ? null : files.get(fileTmpIds.get(tmpId));
        if (file == null || msgId == null || msgId.isEmpty()) {
            return SchoolServer.Response.json(result(false, "没有这个文件"));
        }
        file.messages.put(tmpId, msgId);
        return SchoolServer.Response.json(result(true, msgId));
    }

    /** 参数：id；回文件内容 */
    private synchronized SchoolServer.Response fileDownload(Request req) {
        ChatFile file = files.get(req.param("id", ""));
        if (file == null || file.content == null) {
            return SchoolServer.Response.status(404, "没有这个文件");
        }
        return new SchoolServer.Response(200, "application/octet-stream", file.content);
    }

    /** 参数：type（扩展名）；回文件类型的图标：一块颜色按类型区分的方块（PNG） */
    private SchoolServer.Response fileIcon(Request req) throws IOException {
        String type = req.param("type", "");
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(type.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new SchoolServer.Response(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------- 撤回、@

    /** 参数：sl_id、fromId、toId、msgId；同步到学校的这条消息记为已撤回 */
    private synchronized SchoolServer.Response recall(Request req) {
        String msgId = req.param("msgId", "");
        String from = req.param("fromId", "");
        for (MirroredMessage m : mirrored) {
            if (msgId.equals(m.fields.get("msgId"))) {
                Group g = groupById(m.fields.get("conversationId"));
                boolean mayRecall = from.equalsIgnoreCase(m.fields.get("fromUserId"))
                        || (g != null && g.isAdmin(from.toLowerCase(Locale.ROOT)));
                if (!mayRecall) {
                    return SchoolServer.Response.json(result(false, "不能撤回别人的消息"));
                }
                m.recalled = true;
                return SchoolServer.Response.json(result(true, msgId));
            }
        }
        return SchoolServer.Response.json(result(false, "没有这条消息"));
    }

    /** 参数：fromId、sendId（被@的环信ID，逗号隔开）、chatRoomId；给每个被@的群成员记一条 */
    private synchronized SchoolServer.Response sendAt(Request req) {
        Group g = groupById(req.param("chatRoomId"));
        String from = req.param("fromId", "").toLowerCase(Locale.ROOT);
        if (g == null || !g.members.contains(from)) {
            return SchoolServer.Response.json(result(false, "不在这个群里"));
        }
        int count = 0;
        for (String id : req.param("sendId", "").split(",")) {
            String to = id.trim().toLowerCase(Locale.ROOT);
            if (!to.isEmpty() && g.members.contains(to)) {
                atNotices.computeIfAbsent(to, k -> new ArrayList<>())
                        .add(new Notice(g.groupId, from, new LinkedHashMap<>(req.params())));
                count++;
            }
        }
        return SchoolServer.Response.json(result(true, String.valueOf(count)));
    }

    // ---------------------------------------------------------------- 群

    /**
     * 参数：slid、chatroomid、pageNo（0：前几个，1：全部）；回 {count, list:[{chatroomid, reguserid,
     * nickname（姓名(身份)）, photo, badgeText, badgeColor, whiteList}]}
     */
    private synchronized SchoolServer.Response groupUsers(Request req, boolean all) {
        Group g = groupById(req.param("chatroomid"));
        JsonObject answer = new JsonObject();
        JsonArray list = new JsonArray();
        if (g == null) {
            answer.addProperty("count", 0);
            answer.add("list", list);
            return SchoolServer.Response.json(answer);
        }
        boolean firstPage = !all && "0".equals(req.param("pageNo", "0"));
        for (String id : g.members) {
            if (firstPage && list.size() >= FIRST_PAGE_MEMBERS) {
                break;
            }
            SchoolData.User u = userOfChatId(id);
            if (u == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("chatroomid", g.groupId);
            o.addProperty("reguserid", u.sl_id + "_" + u.userid);
            o.addProperty("nickname", u.name + "(" + u.type + ")");
            o.addProperty("photo", LoginHandler.nz(u.photo, ""));
            o.addProperty("badgeText", u.type);
            o.addProperty("badgeColor", badgeColor(u.type));
            o.addProperty("whiteList", g.white.contains(id) ? 1 : 0);
            list.add(o);
        }
        answer.addProperty("count", g.members.size());
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    static String badgeColor(String type) {
        switch (LoginHandler.nz(type, "")) {
            case "教师":
                return "#1E88E5";
            case "家长":
                return "#43A047";
            case "学生":
                return "#FB8C00";
            default:
                return "#757575";
        }
    }

    private static JsonObject flag(boolean flag, String msg, String result) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", flag);
        o.addProperty("msg", msg);
        o.addProperty("result", result);
        return o;
    }

    /** 参数：sl_id、userID、chatroomid；回 FlagJsonBean，result 为 "true"（群主或管理员）或 "false" */
    private synchronized SchoolServer.Response getAdmin(Request req) {
        SchoolData.User user = user(req.param("sl_id"), req.param("userID"));
        Group g = groupById(req.param("chatroomid"));
        boolean admin = user != null && g != null && g.isAdmin(chatId(user));
        return SchoolServer.Response.json(flag(true, "", String.valueOf(admin)));
    }

    /**
     * 参数：sl_id、userid、username、chatroomid（群聊时）、chatuserid（单聊时）、conversetion；
     * 群里有红包、接龙和网页项“布置作业”，单聊没有扩展菜单。回 {list:[{name, photo, buttonURL}]}
     */
    private synchronized SchoolServer.Response replyBar(Request req) {
        Group g = groupById(req.param("chatroomid"));
        JsonArray list = new JsonArray();
        if (g != null) {
            list.add(barItem("红包", "", ""));
            list.add(barItem("接龙", "", ""));
            list.add(barItem("布置作业", req.siteAddress(null) + "/images/chat/homework.png",
                    req.siteAddress(null) + "/phone/uploadhomework.view"));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    private static JsonObject barItem(String name, String photo, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("photo", photo);
        o.addProperty("buttonURL", url);
        return o;
    }

    /**
     * 参数：sl_id、userid、chatroomid；回 ChatBlockHomeJsonBean：status、msg、darkRoom（群被封禁）、
     * darkRoomlist（关进小黑屋的人）、adminlist（群主和管理员），userid 是环信ID
     */
    private synchronized SchoolServer.Response blockUsers(Request req) {
        Group g = groupById(req.param("chatroomid"));
        JsonObject answer = new JsonObject();
        if (g == null) {
            answer.addProperty("status", 404);
            answer.addProperty("msg", "没有这个群");
            return SchoolServer.Response.json(answer);
        }
        JsonArray dark = new JsonArray();
        for (String id : g.darkRoom) {
            dark.add(blockUser(id));
        }
        JsonArray admins = new JsonArray();
        admins.add(blockUser(g.owner));
        for (String id : g.admins) {
            admins.add(blockUser(id));
        }
        answer.addProperty("status", 200);
        answer.addProperty("msg", "");
        answer.addProperty("darkRoom", g.blocked);
        answer.add("darkRoomlist", dark);
        answer.add("adminlist", admins);
        return SchoolServer.Response.json(answer);
    }

    private JsonObject blockUser(String chatId) {
        SchoolData.User u = userOfChatId(chatId);
        JsonObject o = new JsonObject();
        o.addProperty("userid", upperChatId(chatId));
        o.addProperty("username", u == null ? chatId : nick(u));
        return o;
    }

    /**
     * 参数：userid（发消息的人的环信ID）、chatroomid、type（txt、img、audio、file）和内容
     * （context、filebase64、suffix、voicelength、fileUrl ...）；小黑屋里的人发的消息交给管理员
     */
    private synchronized SchoolServer.Response blockMessage(Request req) {
        Group g = groupById(req.param("chatroomid"));
        String from = req.param("userid", "").toLowerCase(Locale.ROOT);
        if (g == null || !g.members.contains(from)) {
            return SchoolServer.Response.status(400, "不在这个群里");
        }
        darkRoomMessages.add(new Notice(g.groupId, from, new LinkedHashMap<>(req.params())));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", "已交给管理员");
        return SchoolServer.Response.json(answer);
    }

    /** 参数：slid、groupChatId、userId（环信ID）、ConfirmCancel（1：现在是禁言，要取消；0：要禁言）；回 FlagJsonBean */
    private synchronized SchoolServer.Response totalSilence(Request req) {
        Group g = groupById(req.param("groupChatId"));
        String by = req.param("userId", "").toLowerCase(Locale.ROOT);
        if (g == null || !g.isAdmin(by)) {
            return SchoolServer.Response.json(flag(false, "只有管理员可以设置全员禁言", ""));
        }
        g.silenced = !"1".equals(req.param("ConfirmCancel"));
        EMChatServer.getInstance().setAllMemberMuted(g.groupId, g.silenced);
        return SchoolServer.Response.json(flag(true, g.silenced ? "已开启全员禁言" : "已关闭全员禁言", ""));
    }

    /** 参数：slid、groupChatId、userId（白名单里的环信ID，逗号隔开，可为空）；回 FlagJsonBean */
    private synchronized SchoolServer.Response updateWhite(Request req) {
        Group g = groupById(req.param("groupChatId"));
        if (g == null) {
            return SchoolServer.Response.json(flag(false, "没有这个群", ""));
        }
        Set<String> white = new LinkedHashSet<>();
        for (String id : req.param("userId", "").split(",")) {
            String m = id.trim().toLowerCase(Locale.ROOT);
            if (m.isEmpty()) {
                continue;
            }
            if (!g.members.contains(m)) {
                return SchoolServer.Response.json(flag(false, "不是群成员：" + id, ""));
            }
            white.add(m);
        }
        g.white.clear();
        g.white.addAll(white);
        return SchoolServer.Response.json(flag(true, "设置成功", String.valueOf(white.size())));
    }

    /** 参数：chatUserId、chatRoomId；群主或管理员解散群，回 {status, msg, data} */
    private synchronized SchoolServer.Response deleteGroup(Request req) {
        Group g = groupById(req.param("chatRoomId"));
        String by = req.param("chatUserId", "").toLowerCase(Locale.ROOT);
        if (g == null) {
            return SchoolServer.Response.json(statusAnswer(404, "没有这个群"));
        }
        if (!g.isAdmin(by)) {
            return SchoolServer.Response.json(statusAnswer(403, "只有群主或管理员可以解散群"));
        }
        groups.remove(g.key);
        synchronized (CREATED_GROUPS) {
            CREATED_GROUPS.remove(g.key);
        }
        EMChatServer.getInstance().destroyGroup(g.groupId);
        return SchoolServer.Response.json(statusAnswer(200, "已解散"));
    }

    private static JsonObject statusAnswer(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("data", "");
        return o;
    }

    // ---------------------------------------------------------------- 好友

    /**
     * 参数：sl_id、userID（找人的人）、userInfoStr（姓名的一部分，或登录名、手机号、用户号）；
     * 回 {list:[{userid, schoolid, schoolName, photo, username}]}，不含自己
     */
    private synchronized SchoolServer.Response searchUsers(Request req) {
        SchoolData.User me = user(req.param("sl_id"), req.param("userID"));
        String text = req.param("userInfoStr", "").trim();
        JsonArray list = new JsonArray();
        if (me != null && !text.isEmpty()) {
            for (SchoolData.User u : data.users()) {
                if (u == me) {
                    continue;
                }
                boolean match = (u.name != null && u.name.contains(text)) || text.equals(u.loginName)
                        || text.equalsIgnoreCase(u.userid) || (u.tel != null && !u.tel.isEmpty() && text.equals(u.tel));
                if (match) {
                    SchoolData.School school = data.school(u.sl_id);
                    JsonObject o = new JsonObject();
                    o.addProperty("userid", u.userid);
                    o.addProperty("schoolid", u.sl_id);
                    o.addProperty("schoolName", school == null ? "" : school.name);
                    o.addProperty("photo", LoginHandler.nz(u.photo, ""));
                    o.addProperty("username", nick(u));
                    list.add(o);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return SchoolServer.Response.json(answer);
    }

    /** 参数：huanxinID（要加的人）、userid、sl_id（加的人）；回 {success, message} */
    private synchronized SchoolServer.Response addFriend(Request req) {
        SchoolData.User me = user(req.param("sl_id"), req.param("userid"));
        SchoolData.User friend = userOfChatId(req.param("huanxinID"));
        if (me == null || friend == null) {
            return SchoolServer.Response.json(result(false, "用户不存在"));
        }
        if (me == friend) {
            return SchoolServer.Response.json(result(false, "不能加自己为好友"));
        }
        if (friends.getOrDefault(chatId(me), Collections.emptySet()).contains(chatId(friend))) {
            return SchoolServer.Response.json(result(false, "已经是好友"));
        }
        befriend(chatId(me), chatId(friend));
        return SchoolServer.Response.json(result(true, nick(friend)));
    }

    /**
     * 参数：huanxinID、huanxinNick、huanxinImg、chatroomid，App 的网页还带上 sl_id、userid（看的人）；
     * 回用户资料网页，不是好友时带“加为好友”（表单提交到 method_add_friend）
     */
    private synchronized SchoolServer.Response userInfo(Request req) {
        SchoolData.User u = userOfChatId(req.param("huanxinID"));
        if (u == null) {
            return new SchoolServer.Response(404, "text/html;charset=UTF-8", "<html><body>用户不存在</body></html>");
        }
        SchoolData.School school = data.school(u.sl_id);
        SchoolData.User viewer = user(req.firstParam("sl_id", "slid"), req.firstParam("userid", "userID"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>用户资料</title></head><body>");
        html.append("<h3>").append(escape(nick(u))).append("</h3><p>").append(escape(school == null ? "" : school.name))
                .append("</p><p>").append(escape(LoginHandler.nz(u.posname, ""))).append("</p>");
        if (viewer != null && viewer != u && !friends.getOrDefault(chatId(viewer), Collections.emptySet()).contains(chatId(u))) {
            html.append("<form method=\"post\" action=\"").append(req.siteAddress(null)).append(ADD_FRIEND).append("\">")
                    .append("<input type=\"hidden\" name=\"huanxinID\" value=\"").append(escape(u.sl_id + "_" + u.userid)).append("\">")
                    .append("<input type=\"hidden\" name=\"userid\" value=\"").append(escape(viewer.userid)).append("\">")
                    .append("<input type=\"hidden\" name=\"sl_id\" value=\"").append(escape(viewer.sl_id)).append("\">")
                    .append("<button type=\"submit\">加为好友</button></form>");
        }
        html.append("</body></html>");
        return new SchoolServer.Response(200, "text/html;charset=UTF-8", html.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- 红包

    /**
     * 红包的钱付到了（代替支付平台的付款通知）：金额（元，最多两位小数）随机拆成 count 份，每份至少一分钱。
     * 返回红包编号 rpId。
     */
    public synchronized String redPacketPaid(String rpId, String senderChatId, String groupId, String money, int count) {
        SchoolData.User sender = userOfChatId(senderChatId);
        long cents = Math.round(Double.parseDouble(money) * 100);
        if (sender == null || count <= 0 || cents < count || groupById(groupId) == null) {
            throw new IllegalArgumentException("红包参数不对");
        }
        RedPacket packet = new RedPacket(rpId, sender, groupId, cents);
        long left = cents;
        for (int i = count; i > 1; i--) {
            // 剩下的每份至少一分；这一份在 1 到 平均数的两倍 之间
            long max = Math.min(left - (i - 1), Math.max(1, 2 * left / i));
            long part = 1 + (long) (random.nextDouble() * max);
            part = Math.min(part, max);
            packet.parts.add(part);
            left -= part;
        }
        packet.parts.add(left);
        redPackets.put(rpId, packet);
        return rpId;
    }

    static String yuan(long cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    /**
     * 参数：rp_id、userid、username、sl_id、sl_name、userphoto、senduserid ...；
     * 回 {flag, redPacketDetail:{rpd_money}}：每人只抢一次（再抢回同一份），抢完了 flag 为 false
     */
    private synchronized SchoolServer.Response grabHongbao(Request req) {
        RedPacket packet = redPackets.get(req.param("rp_id", ""));
        SchoolData.User user = user(req.param("sl_id"), req.param("userid"));
        JsonObject answer = new JsonObject();
        if (packet == null || user == null || groupById(packet.groupId) == null
                || !groupById(packet.groupId).members.contains(chatId(user))) {
            answer.addProperty("flag", false);
            return SchoolServer.Response.json(answer);
        }
        Object[] grab = packet.grabs.get(chatId(user));
        if (grab == null && packet.grabs.size() < packet.parts.size()) {
            grab = new Object[]{packet.parts.get(packet.grabs.size()),
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date())};
            packet.grabs.put(chatId(user), grab);
        }
        answer.addProperty("flag", grab != null);
        if (grab != null) {
            JsonObject detail = new JsonObject();
            detail.addProperty("rpd_money", yuan((Long) grab[0]));
            answer.add("redPacketDetail", detail);
        }
        return SchoolServer.Response.json(answer);
    }

    /**
     * 参数：rp_id、sl_id、userid；回 {redPacket:{userid, username, userphoto, rp_money},
     * list:[{userid, username, userphoto, rpd_ctm, rpd_money, kingFlag}], redPacketDetail:{rpd_money} 或 ""}
     */
    private synchronized SchoolServer.Response hongbaoDetails(Request req) {
        RedPacket packet = redPackets.get(req.param("rp_id", ""));
        SchoolData.User user = user(req.param("sl_id"), req.param("userid"));
        if (packet == null || user == null) {
            return SchoolServer.Response.status(404, "没有这个红包");
        }
        JsonObject rp = new JsonObject();
        rp.addProperty("userid", packet.sender.sl_id + "_" + packet.sender.userid);
        rp.addProperty("username", nick(packet.sender));
        rp.addProperty("userphoto", LoginHandler.nz(packet.sender.photo, ""));
        rp.addProperty("rp_money", yuan(packet.cents));
        long best = 0;
        for (Object[] g : packet.grabs.values()) {
            best = Math.max(best, (Long) g[0]);
        }
        boolean allTaken = packet.grabs.size() == packet.parts.size();
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Object[]> e : packet.grabs.entrySet()) {
            SchoolData.User u = userOfChatId(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("userid", upperChatId(e.getKey()));
            o.addProperty("username", u == null ? e.getKey() : nick(u));
            o.addProperty("userphoto", u == null ? "" : LoginHandler.nz(u.photo, ""));
            o.addProperty("rpd_ctm", (String) e.getValue()[1]);
            o.addProperty("rpd_money", yuan((Long) e.getValue()[0]));
            o.addProperty("kingFlag", allTaken && (Long) e.getValue()[0] == best);
            list.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("redPacket", rp);
        answer.add("list", list);
        Object[] mine = packet.grabs.get(chatId(user));
        if (mine == null) {
            answer.addProperty("redPacketDetail", "");
        } else {
            JsonObject detail = new JsonObject();
            detail.addProperty("rpd_money", yuan((Long) mine[0]));
            answer.add("redPacketDetail", detail);
        }
        return SchoolServer.Response.json(answer);
    }

    // ---------------------------------------------------------------- 接龙

    private static JsonObject jieLongAnswer(int code, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    /**
     * 参数：slid、userId（地址里），请求体是 JieLongBean 的 JSON。没有 jieLongId 时发起接龙（记下发起人、
     * 内容、示例和发起人自己的一行），有时参加：保留已有的行，加上这个人新填的行并编号。回 {code, data: 接龙}
     */
    private synchronized SchoolServer.Response sendJieLong(Request req) {
        SchoolData.User user = user(req.param("slid"), req.param("userId"));
        JsonObject sent;
        try {
            sent = com.google.gson.JsonParser.parseString(req.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return SchoolServer.Response.json(jieLongAnswer(400, null));
        }
        Group g = groupById(str(sent, "groupId"));
        if (user == null || g == null || !g.members.contains(chatId(user))) {
            return SchoolServer.Response.json(jieLongAnswer(403, null));
        }
        JsonArray items = sent.has("jieLongList") && sent.get("jieLongList").isJsonArray()
                ? sent.getAsJsonArray("jieLongList") : new JsonArray();
        String id = str(sent, "jieLongId");
        boolean creating = id.isEmpty();
        JsonObject jieLong;
        if (creating) {
            id = "jl" + (jieLongs.size() + 1);
            jieLong = new JsonObject();
            jieLong.addProperty("jieLongId", id);
            jieLong.addProperty("groupId", g.groupId);
            jieLong.addProperty("createUserId", user.sl_id + "_" + user.userid);
            jieLong.addProperty("createUserName", user.name);
            jieLong.addProperty("createUserHead", LoginHandler.nz(user.photo, ""));
            jieLong.addProperty("jieLongContent", str(sent, "jieLongContent"));
            jieLong.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date()));
            jieLong.add("jieLongList", new JsonArray());
            jieLongs.put(id, jieLong);
        } else {
            jieLong = jieLongs.get(id);
            if (jieLong == null || !g.groupId.equals(str(jieLong, "groupId"))) {
                return SchoolServer.Response.json(jieLongAnswer(404, null));
            }
        }
        JsonArray list = jieLong.getAsJsonArray("jieLongList");
        for (com.google.gson.JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            boolean example = "0".equals(str(item, "indexStr"));
            if (example) {
                // 示例行只在发起时记下（放在第一行）
                if (creating && list.size() == 0 && !str(item, "contextStr").isEmpty()) {
                    list.add(newItem(list, "0", str(item, "contextStr"), "", ""));
                }
                continue;
            }
            if (!str(item, "sendUserId").equalsIgnoreCase(user.sl_id + "_" + user.userid) || str(item, "contextStr").trim().isEmpty()) {
                continue;
            }
            JsonObject existing = null;
            for (com.google.gson.JsonElement old : list) {
                if (!str(item, "itemId").isEmpty() && str(item, "itemId").equals(str(old.getAsJsonObject(), "itemId"))) {
                    existing = old.getAsJsonObject();
                }
            }
            if (existing != null) {
                existing.addProperty("contextStr", str(item, "contextStr"));
            } else if (str(item, "itemId").isEmpty()) {
                int index = 1;
                for (com.google.gson.JsonElement old : list) {
                    if (!"0".equals(str(old.getAsJsonObject(), "indexStr"))) {
                        index++;
                    }
                }
                list.add(newItem(list, String.valueOf(index), str(item, "contextStr"), user.sl_id + "_" + user.userid, user.name));
            }
        }
        int count = 0;
        for (com.google.gson.JsonElement old : list) {
            if (!"0".equals(str(old.getAsJsonObject(), "indexStr"))) {
                count++;
            }
        }
        jieLong.addProperty("joinUserCount", count);
        return SchoolServer.Response.json(jieLongAnswer(200, jieLong.deepCopy()));
    }

    private JsonObject newItem(JsonArray list, String index, String content, String userId, String userName) {
        JsonObject o = new JsonObject();
        o.addProperty("itemId", "item" + (list.size() + 1));
        o.addProperty("indexStr", index);
        o.addProperty("contextStr", content);
        o.addProperty("sendUserId", userId);
        o.addProperty("sendUserName", userName);
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** 参数：id、groupId、slid、userId；回 {code, data: 接龙}，群里的人才能看 */
    private synchronized SchoolServer.Response jieLongDetail(Request req) {
        JsonObject jieLong = jieLongs.get(req.param("id", ""));
        SchoolData.User user = user(req.param("slid"), req.param("userId"));
        Group g = jieLong == null ? null : groupById(str(jieLong, "groupId"));
        if (jieLong == null || user == null || g == null || !g.members.contains(chatId(user))) {
            return SchoolServer.Response.json(jieLongAnswer(404, null));
        }
        return SchoolServer.Response.json(jieLongAnswer(200, jieLong.deepCopy()));
    }
}
