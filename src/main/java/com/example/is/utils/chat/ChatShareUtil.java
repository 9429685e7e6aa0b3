/*
 * Holds process-wide static state for content waiting to be sent into a group or single chat: a
 * flag, the content's kind and its data. The kind is one of the nested constants.
 */
package com.example.is.utils.chat;

/**
 * description ： 在聊天界面的相关分享数据
 */
public class ChatShareUtil {

    public static boolean NEED_SEND_TO_CHAT = false;//是否需要发送内容进入到聊天内容中
    public static String MSG_TYPE_NEED_SEND; //准备需要发送到群聊/单聊中的内容的类型
    public static String MSG_DATA_NEED_SEND; //需要发送到群聊/单聊中的内容
    /**
     * 在聊天中发送的内容，几种类型
     */
    public class MSG_TYPE{
        public static final String MSG_TYPE_IMAGE = "imageMsg";
        public static final String MSG_TYPE_VIDEO = "videoMsg";
        public static final String MSG_TYPE_FILE = "fileMsg";
        public static final String MSG_TYPE_AUDIO = "audioMsg";
        public static final String MSG_TYPE_TEXT = "textMsg";
    }
}
