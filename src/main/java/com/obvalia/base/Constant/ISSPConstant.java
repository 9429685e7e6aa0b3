/*
 * Defines only public String constants, each the literal text of one setting key, grouped by
 * topic: app and update settings, user login data, school addresses, local database version, chat
 * adverts, cloud login, wifi, VIP sign-up, web media permissions, authorization, adverts, server
 * remaining-time bookkeeping and camera image options. Nothing here reads or writes a value, so
 * each key's value type and default are set where it is used. Every literal is distinct, so no two
 * constants address the same entry. Because the text is the key, editing a literal makes callers
 * miss entries saved under the old text, while renaming a field does not.
 */
package com.obvalia.base.Constant;

/**
 * description :SharedPreferences存储的常量
 */

public class ISSPConstant {
    //基本参数
    //地址存储
    public static final String SP_POS_NAME = "posname";
    //ssid存储
    public static final String SP_SSID = "SSID";
    public static final String SP_VERSION = "version";//版本名称
    public static final String SP_NEED_UPDATE = "needUpdate";//版本更新
    public static final String SP_VERSION_PROMPT = "versionPrompt";//版本更新提示
    /**
     * The key text is spelled "udpateUrl", unlike the field name; callers match on the text, so
     * reading and writing through this constant stays consistent.
     */
    public static final String SP_UPDATE_URL = "udpateUrl";//最新版本的apk地址
    public static final String SP_HOME_URL = "homeUrl";//主页地址
    public static final String SP_GROUP_ID = "groupid";
    public static final String SP_PHOTO = "photo";
    public final static String SP_LOGIN_STYLE = "loginStyle";
    public final static String SP_CUSTOM_IP = "customIP";
    public static final String SP_WEBSOCKET_URL = "websocketUrl";
    public static final String SP_DEBUG_MODE = "debugMode";
    public static final String SP_PUSH_LIST = "pushlist";
    //用户相关
    public static final String SP_USER_ID = "userID";
    public static final String SP_USER_RIGHT = "userRight";//用户权限
    /**
     * Two password keys coexist, this one for an encrypted form and SP_PASSWORD under
     * "userPassword"; they are separate entries, so writing one leaves the other unchanged.
     */
    public static final String SP_ENCRYPTED_PASSWORD = "encryptedPassword";
    public final static String SP_PASSWORD = "userPassword";//密码
    public static final String SP_USER_NAME = "userName";
    public static final String SP_USER_TYPE = "userType";//用户类型
    public static final String SP_PHONE = "phone";
    public static final String SP_TOKEN = "token";//申请的token
    public static final String SP_LANGUAGE_STATE = "language_state";
    //学校相关
    public static final String SP_SCHOOL_DB_VERSION = "schooldbversion";//软件版本查询
    public static final String SP_SCHOOL_ID = "schoolID";
    public static final String SP_LOGIN_INPUT_ID = "loginInputId";
    public static final String SP_SCHOOL_NAME = "schoolName";//学校名称
    public static final String SP_SCHOOL_IP = "schoolIP";//学校IP
    public static final String SP_LOGIN_INTERFACE_IP = "loginInterfaceIP";
    //本地数据库
    public static final String SP_GET_DB_VERSION_ID = "dbVersion_ID";//版本ID
    public static final String SP_GET_DB_VERSION_TIME = "dbVersion_time";//版本时间
    //亮度键 sp
    public static final String SP_LUMINANCE_KEY = "sp_luminance_key";
    //轮播广告 sp
    public static final String SP_CHAT_AD_STATUS = "ChatAdStatus";
    public static final String SP_CHAT_AD_URL = "ChatAd";
    public static final String SP_BTN_COLOR = "btnColor";
    public static final String SP_CHAT_PHOTO = "chatPhoto";
    public static final String SP_CHAT_PAY_MONEY = "chatPayMoney";
    public static final String SP_CHAT_AUTO_LOGIN = "AutoLoginChat";
    public static final String SP_CHAT_TYPE = "chatType";
    //云端登录需要保存的相关参数
    public static final String SP_OUT_USER_ID = "outUserID";
    public static final String SP_OUT_SCHOOL_ID = "outSchoolID";
    public static final String SP_OUT_PASSWORD = "outPassword";
    public static final String SP_SCHOOL_LOGIN_IP = "schoolLoginIP";
    public static final String SP_SCHOOL_LOGIN_ID = "schoolLoginID";
    //云平台属性
    public static final String SP_COLOR = "navicolor";
    public static final String SP_HX_PUSH = "huanxinpush";
    //wifi设置
    public static final String SP_WIFI_TYPE = "wifitype";
    public static final String SP_WIFI_PWD = "wifipwd";
    //VIP报名
    public static final String SP_VIP_USER_ID = "yesvip_userid";
    public static final String SP_VIP_SCHOOLID_ID = "yesvip_schoolid";
    public static final String SP_VIP_PAY_TYPE = "yesvip_paytype";
    public static final String SP_VIP_PAY_NAME = "yesvip_payname";
    public static final String SP_LOGIN_FLAG = "loginFlag";
    public static final String SP_FLAG_VIP = "vipFlag";
    public static final String SP_WX_FLAG = "wxFlag";
    //最近打开的文件存储
    public static final String FILE_LATELY = "fileLately";
    //网页音视频权限
    public static final String IS_WEB_HOST_PERMISSION_VIDEO = "videoPermission";
    public static final String IS_WEB_HOST_PERMISSION_AUDIO = "audioPermission";

    /**
     * Unlike the other keys, these three begin with an underscore, and their full text, underscore
     * included, is what must match.
     */
    public static final String SP_QUAN_ACTIVITY_TYPE = "_quan_activitytype";//活动类型
    public static final String SP_QUAN_USER_TYPE = "_quan_usertype";//用户类型
    public static final String SP_QUAN_AREA = "_quan_area";//朋友圈范围

    //授权相关
    public static final String AUTHORIZATION_CODE = "authorizationCode";//授权码
    public static final String AUTHORIZATION_FLAG = "authorizationFlag";//授权码过期标记
    public static final String AUTHORIZATION_CHECK_NUMBER = "authorizationCheckNumber";//人脸识别次数
    public static final String AUTHORIZATION_VALIDITY_TIME = "authorizationValidity";//授权码有效时间
    public static final String AUTHORIZATION_LAST_CHECK_TIME = "authorizationLastTime";//最后一次校验时间
    /**
     * This key is the short generic text "mac", so any other code using the same text on the same
     * store would share this entry.
     */
    public static final String AUTHORIZATION_MAC = "mac";

    //广告
    public static final String NEED_SHOW_ADVERT = "needShowAdvert";//是否需要显示广告
    public static final String ADVERT_SHOW_URL = "advertShowUrl";//需要显示的广告地址
    public static final String ADVERT_ID = "advertID";//广告的id
    public static final String REPEAT_ADVERT = "repeatAdvert";//是否重复播发
    public static final String ADVERT_CHAT_AUTO_TIME = "autoChatAdvertTime";//广告循环的时间时长

    /**
     * Per their comments, the start and end keys hold the times around one request for the main
     * server's remaining time, and RESIDUE_USE_TIME holds the amount returned.
     */
    public static final String RESIDUE_START_TIME = "residueStartTime";//保存获取主服务器剩余时间的时候的开始时间
    public static final String RESIDUE_END_TIME = "residueEndTime";//保存获取主服务器剩余时间返回的时候的结束时间
    public static final String RESIDUE_USE_TIME = "residueUseTime";//记录主服务器剩余时间

    public static final String SP_TOKEN_DATE_KEY = "sp_token_date_key";

    public static final String SP_CONTACT_VISIBILITY = "contactVisibility";//可见性
    public static final String IS_AGREE_TACTICS = "isAgreeTactics";//是否同意软件策略
    public static final String IS_NEED_NEW_TACTICS = "isNeedNewTactics";//是否需要获取新的策略显示


    public static final String SP_LAST_OPEN_FILE_TIME = "lastOpenFileTime";//最后一次打开日志的时间

    public static final String SP_FACE_TOKEN_KEY = "sp_face_token_key";//人脸检测的秘钥存储

    /**
     * The mirror and upside-down keys are separate entries, so each image option is stored on its
     * own.
     */
    public static final String SP_MIRROR_IMAGE_KEY = "sp_mirror_image_key";//开启镜像

    public static final String SP_TURN_UPSIDE_DOWN_KEY = "sp_turn_upside_down_key";//开启上下翻转

    public static final String SP_WX_BINDING_IMG = "wxBindingImg";//保存微信绑定的图片

}
