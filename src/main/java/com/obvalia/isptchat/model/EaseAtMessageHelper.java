/*
 * Tracks @-mentions in two separate pieces of state: the names the local user is about to @ in an
 * outgoing text, and a per-group count of received group messages that @ the current user. That
 * count is mirrored as DBChatAtUser rows keyed by group id and uppercased current user id.
 * parseMessages raises counts from each message's "ChatATUserList" attribute; the remove methods
 * lower or clear both map and rows; loginAndsetList rebuilds the map from stored rows. get returns
 * one shared instance that keeps the first Context passed in. Only the outgoing list is locked.
 */
package com.obvalia.isptchat.model;

import android.content.Context;
import android.util.Log;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.BaseApplication;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.bean.dbbean.DBChatAtUser;
import com.obvalia.base.db.ChatAtUserDao;
import com.obvalia.base.db.DBHelper;
import com.obvalia.isptchat.EaseUI;
import com.obvalia.isptchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EaseAtMessageHelper {
    /**
     * 要@的用户列表
     **/
    private List<String> toAtUserList = new ArrayList<String>();
    private static EaseAtMessageHelper instance = null;
    /**
     * Group id to number of unread messages @-ing the current user; a missing key means none. Only
     * group ids reach the database, never counts.
     */
    private Map<String, Integer> atMeGroupList = null;
    private Context mContext;

    private EaseAtMessageHelper(Context context) {
        mContext = context;
        atMeGroupList = new HashMap<>();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; later calls ignore
     * their context argument.
     */
    public static synchronized EaseAtMessageHelper get(Context context) {
        if (instance == null) {
            instance = new EaseAtMessageHelper(context);
        }
        return instance;
    }

    public void addAtUser(String username) {
        synchronized (toAtUserList) {
            // Skips duplicates, so each name is queued once.
            if (!toAtUserList.contains(username)) {
                toAtUserList.add(username);
            }
        }
    }

    /**
     * 判断用户(@某人)消息
     */
    public boolean containsAtUsername(String username) {

        if (IsStringUtil.isEmpty(username)) {
            return false;
        }

        synchronized (toAtUserList) {
            for (String atName : toAtUserList) {
                // Substring test: with "bob" queued, passing "bobby" returns true.
                if (username.contains(atName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断用户(@所有人)消息
     */
    public boolean containsAtAll(String content) {
        // Looks for "@" followed by the localized all-members string; a null content throws.
        if (content.contains("@" + EaseUI.getInstance().getContext().getString(R.string.all_members))) {
            return true;
        }


        return false;
    }


    /**
     * 每当获取TextMessage时，去判断是否包含@
     */
    public List<String> getAtMessageUsernames(String content) {
        // Returns null, not an empty list, both here and when no queued name occurs, so callers
        // must check for null. With queued [amy, bob] and content "hi @bob", the result is [bob].
        if (IsStringUtil.isEmpty(content)) {
            return null;
        }

        List<String> atList = null;
        synchronized (toAtUserList) {
            for (String atName : toAtUserList) {
                if (content.contains(atName)) {
                    if (atList == null) {
                        atList = new ArrayList<>();
                    }
                    atList.add(atName);
                }
            }
        }
        return atList;
    }


    /**
     * 解析出@我的消息
     *
     * @param messages 收到的消息
     */
    public void parseMessages(List<EMMessage> messages) {
        // Snapshot of the group count, compared after each message so the database is rewritten
        // only when a new group key appears; raising an existing group's count leaves the size
        // unchanged and skips the rewrite.
        int size = atMeGroupList.size();
        EMMessage[] messageTmp = new EMMessage[messages.size()];
        // Iterates over an array copy rather than the list passed in.
        EMMessage[] msgs = messages.toArray(messageTmp);
        for (EMMessage msg : msgs) {
            if (msg.getChatType() == EMMessage.ChatType.GroupChat) {
                String groupId = msg.getTo();
                try {
                    // 收到消息判断是否@
                    String hasAtMsg = msg.getStringAttribute("ChatATUserList");
                    String[] groupArray = hasAtMsg.split(",");
                    for (String loginUser : groupArray) {
                        // Ids are compared after uppercasing both sides, so "Amy" matches "amy".
                        if (EMClient.getInstance().getCurrentUser().toUpperCase().equals(loginUser.toUpperCase())) {
                            if (!atMeGroupList.containsKey(groupId)) {
                                // First mention of a group sets its count to 1 and stops scanning
                                // this message; for an already known group the scan goes on,
                                // raising the count once per matching entry.
                                atMeGroupList.put(groupId, 1);
                                break;
                            } else {
                                if (null != atMeGroupList && atMeGroupList.containsKey(groupId)) {
                                    int num = atMeGroupList.get(groupId) + 1;
                                    atMeGroupList.put(groupId, num);
                                }
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rewrites every row of the current user: deletes them, then adds one per key in
                // the map.
                if (atMeGroupList.size() != size) {
                    //将groupid和当前的user保存到对应的数据库中
                    List<DBChatAtUser> dbChatAtUsers = BaseApplication.getDaoSession(mContext)
                            .queryBuilder(DBChatAtUser.class)
                            .where(ChatAtUserDao.Properties.userid.eq(EMClient.getInstance().getCurrentUser().toUpperCase()))
                            .orderAsc(ChatAtUserDao.Properties.id)
                            .list();
                    BaseApplication.getDaoSession(mContext).getChatAtUserDao().deleteInTx(dbChatAtUsers);
                    for (String key : atMeGroupList.keySet()) {
                        DBChatAtUser dbChatAtUser = new DBChatAtUser(key, EMClient.getInstance().getCurrentUser().toUpperCase());
                        DBHelper.getInstance(mContext).addChatAtUser(dbChatAtUser);
                        long rowid = BaseApplication.getDaoSession(mContext)
                                .getChatAtUserDao()
                                .insert(dbChatAtUser);

                        Log.e("cjqlog", "parseMessages " + rowid);
                    }
                }

            }
        }
    }

    /**
     * 该群组中@我的消息数减一，减到零时删除记录
     *
     * @param groupId
     */
    public void removeOneAtMeGroup(String groupId) {
        // A count of 1 or less drops the group and its rows; a higher count, such as 3, just falls
        // to 2 and keeps the row.
        if (null != atMeGroupList && atMeGroupList.containsKey(groupId)) {
            int at_num = atMeGroupList.get(groupId);
            if (at_num <= 1) {
                atMeGroupList.remove(groupId);
                List<DBChatAtUser> dbChatAtUsers = BaseApplication.getDaoSession(mContext)
                        .queryBuilder(DBChatAtUser.class)
                        .where(ChatAtUserDao.Properties.userid.eq(EMClient.getInstance().getCurrentUser().toUpperCase()),
                                ChatAtUserDao.Properties.groupid.eq(groupId))
                        .orderAsc(ChatAtUserDao.Properties.id)
                        .list();
                BaseApplication.getDaoSession(mContext).getChatAtUserDao().deleteInTx(dbChatAtUsers);
            } else {
                atMeGroupList.put(groupId, at_num - 1);
            }
        }
    }


    /**
     * 对群聊中@消息的阅读
     *
     * @param groupId 当前阅读的群组的ID
     */
    public void removeAtMeGroup(String groupId) {
        // Drops the group whatever its count, together with its rows for the current user.
        if (atMeGroupList.containsKey(groupId)) {
            atMeGroupList.remove(groupId);
            List<DBChatAtUser> dbChatAtUsers = BaseApplication.getDaoSession(mContext)
                    .queryBuilder(DBChatAtUser.class)
                    .where(ChatAtUserDao.Properties.userid.eq(EMClient.getInstance().getCurrentUser().toUpperCase()),
                            ChatAtUserDao.Properties.groupid.eq(groupId))
                    .orderAsc(ChatAtUserDao.Properties.id)
                    .list();
            BaseApplication.getDaoSession(mContext).getChatAtUserDao().deleteInTx(dbChatAtUsers);
        }
    }

    /**
     * 直接清空被别人@的所有消息
     */
    public void removeAllAtMeGroup() {
        // Clears the map for every group but deletes only the current user's rows.
        atMeGroupList.clear();
        List<DBChatAtUser> dbChatAtUsers = BaseApplication.getDaoSession(mContext)
                .queryBuilder(DBChatAtUser.class)
                .where(ChatAtUserDao.Properties.userid.eq(EMClient.getInstance().getCurrentUser().toUpperCase()))
                .orderAsc(ChatAtUserDao.Properties.id)
                .list();
        BaseApplication.getDaoSession(mContext).getChatAtUserDao().deleteInTx(dbChatAtUsers);
    }

    /**
     * The other methods write rows with the uppercased current user id, so hxId only matches them
     * if it is given in that form.
     */
    public void loginAndsetList(String hxId) {

        List<DBChatAtUser> dbChatAtUsers = BaseApplication.getDaoSession(mContext)
                .queryBuilder(DBChatAtUser.class)
                .where(ChatAtUserDao.Properties.userid.eq(hxId))
                .orderAsc(ChatAtUserDao.Properties.id)
                .list();
        // Replaces the map outright; counts are not stored, so each stored group comes back as 1,
        // and several rows for one group collapse into one key.
        atMeGroupList = new HashMap<>();
        if (null != dbChatAtUsers && dbChatAtUsers.size() > 0) {
            for (DBChatAtUser dbChatAtUser : dbChatAtUsers) {
                atMeGroupList.put(dbChatAtUser.getGroupid(), 1);
            }
        }

    }


    /**
     * 判断是否存在被@我的消息
     *
     * @param groupId 群组的ID
     * @return true 有被@的消息，false无被@的消息
     */
    public boolean hasAtMeMsg(String groupId) {
        // True only when the group has a positive count; after loginAndsetList that is every
        // stored group.
        if (atMeGroupList != null && atMeGroupList.containsKey(groupId) && atMeGroupList.get(groupId) > 0) {
            return true;
        }
        return false;
    }


    public boolean hasAtMeMsg() {
        if (null != atMeGroupList && atMeGroupList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * list转JSONArray
     */
    public JSONArray atListToJsonArray(List<String> atList) {
        JSONArray jsonArray = new JSONArray();
        // Keeps the list order; a null list throws.
        for (int i = 0, maxi = atList.size(); i < maxi; i++) {
            jsonArray.put(atList.get(i));
        }

        return jsonArray;
    }

    /**
     * 清空要@的用户列表
     */
    public void cleanToAtUserList() {
        synchronized (toAtUserList) {
            toAtUserList.clear();
        }

    }

    public boolean isAtMeMsg(EMMessage message) {

        return false;
    }
}
