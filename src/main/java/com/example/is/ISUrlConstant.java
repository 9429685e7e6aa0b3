package com.example.is;

/**
 * 功能描述：聊天相关的服务器接口地址
 * 以"/"开头的是相对地址，使用时拼在学校地址之后
 */
public class ISUrlConstant {

    /**
     * 发送接龙内容
     */
    public static final String METHOD_SEND_JIE_LONG_CONTENT = "/data/phone/chat/sendJieLongContent.json";

    /**
     * 获取接龙详情
     */
    public static final String METHOD_GET_JIE_LONG_DETAIL = "/data/phone/chat/getJieLongDetail.json";

    /**
     * 群聊中@了成员后，通知被@的用户
     */
    public static final String METHOD_SEND_AT_MESSAGE_USER = "/data/phone/chat/sendAtMessageUser.json";

    /**
     * 小黑屋中的用户发言，转发给群管理员
     */
    public static final String METHOD_SEND_BLOCK_MESSAGE_TO_ADMIN = "/data/phone/chat/sendBlockMessageToAdmin.json";

    /**
     * 聊天消息同步到平台（完整地址）
     */
    public static final String METHOD_SEND_MESSAGE_TO_IS = "http://app.school-service.example:8084/isschool/data/phone/chat/sendMessageToIS.json";
}
