/*
 * Holds the action strings for the app's custom broadcasts, plus the command codes, success code
 * and protocol version exchanged over its websocket connection, all as String constants.
 */
package com.obvalia.base.Constant;

public class ISSocketConstant {
    //自定义广播
    //发送透传数据的指令
    public static final String ACTION_FILTER_REQUEST_SEND_SOCKET = "com.obvalia.request_send_socket";
    //发送普通透传数据
    public static final String ACTION_FILTER_REQUEST_SEND_SOCKET_NO_STRUCTURE = "com.obvalia.request_send_socket_no_structure";
    //改变socket链接状态的指令
    public static final String ACTION_FILTER_CHANGE_SERVER_STATE = "com.obvalia.change_server_state";
    //最终数据回调给需要的地方
    public static final String ACTION_FILTER_DISPOSE_DATA = "com.obvalia.servicecallback.content";

    //监控与手机通话 websocket地址
    public static final String MONITOR_TALK_TO_PC_SOCKET_URI = "wss://ws.school-platform.example/websocket/websocket/dmfvoiceWS/";//监屏需助理wss地址

    //上传心跳包
    public static final String REQUEST_CMD_HEART_DATA = "C_HEART";
    //标记直播消息已读
    public static final String REQUEST_CMD_READ_MESSAGE = "C_READ_MESSAGE";
    //显示通知提示
    public static final String RESPONSE_CMD_SHOW_ALERT = "S_SHOW_ALERT";
    //如果校验失败，将发送此指令
    public static final String RESPONSE_CMD_SIGN_ERROR = "S_SIGN_ERROR";

    //服务器websockt返回数据时的code，这个为200时才是正经的，不需要进行操作，不为200的时候需要把提示和提示的code输出相关
    public static final String SOCKET_RESPONSE_CODE_SUCCESS = "200";

    //webSocket的版本号
    public static final String WEB_SOCKET_PRO_VERSION = "1";
}
