/*
 * Static constants shared by the chat module: numeric chat-type codes, key names for the chat
 * page's argument Bundle, and attribute names read from and written into message extensions. The
 * one mutable member, isAdmin, is a process-wide flag that the chat page writes and any code can
 * read.
 */
package com.obvalia.isptchat;

/**
 * 聊天模块的常量
 */
public class EaseConstant {
    /** 单聊 */
    public static final int CHATTYPE_SINGLE = 1;
    /** 群聊 */
    public static final int CHATTYPE_GROUP = 2;
    /** 聊天室 */
    public static final int CHATTYPE_CHATROOM = 3;

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_NICK = "userNick";
    public static final String EXTRA_USER_IMAGE = "userImage";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    /**
     * These three argument keys use the same strings as the MESSAGE_ATTR_USER_* keys below.
     */
    public static final String EXTRA_MY_CHAT_ID = "ChatUserId";
    public static final String EXTRA_MY_CHAT_NICK = "ChatUserNick";
    public static final String EXTRA_MY_CHAT_PIC = "ChatUserPic";
    public static final String EXTRA_TITLE_DRAWABLE = "titleDrawable";

    /** 消息扩展：发送者的环信ID、昵称、头像 */
    public static final String MESSAGE_ATTR_USER_ID = "ChatUserId";
    public static final String MESSAGE_ATTR_USER_NICK = "ChatUserNick";
    public static final String MESSAGE_ATTR_USER_PIC = "ChatUserPic";
    /** 消息扩展：被@的用户ID，逗号分隔 */
    public static final String MESSAGE_ATTR_AT_USER_LIST = "ChatATUserList";
    /** 消息扩展：不为"0"时表示已撤回 */
    public static final String MESSAGE_ATTR_IS_REVOKE = "isUserRevoke";
    /** 消息扩展：大表情的ID */
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";

    /** 当前用户是否为当前群聊的管理员（由聊天页面按本地封禁表设置） */
    public static boolean isAdmin = false;
}
