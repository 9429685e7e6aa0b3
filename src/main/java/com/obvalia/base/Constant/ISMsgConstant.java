package com.obvalia.base.Constant;

/**
 * 描述: 界面间传递消息用的 intent key 与接口参数值。
 */
public class ISMsgConstant {

    //登录页 intent / savedInstanceState 的 key
    public static final String INTENT_KEY_KICK_ALERT = "kickAlert";//是否是被挤下线后打开登录页
    public static final String INTENT_KEY_USERID = "userId";//登录账号
    public static final String INTENT_KEY_PWD = "pwd";//登录密码
    public static final String INTENT_KEY_SELECT_SCHOOL_ID = "selectSchoolID";//选中的学校ID

    //考勤接口的版本号参数 (version)
    public static final String KAOQIN_VERSION_NUM = "2";
}
