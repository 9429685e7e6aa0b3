/*
 * Defines the string keys and int codes that other code uses to name values, so that the side that
 * stores a value and the side that looks it up spell the key the same way. Every member is a
 * public static final String or int set from a literal, and the class has no methods and no
 * mutable state. These are compile-time constants, so javac copies each value into every class
 * that reads it. After changing a literal, recompile the classes that use it, or they keep the old
 * string.
 */
package com.obvalia.base.Constant;

/**
 * 描述: 登录,启动,monitor,chat,se,home,small viedo...模块中用到的所有key,以后统一放在这个类里面统一管理
 * <p>
 * <p>
 * Patch 命名规则 KEY(界面跳转){KEY_模块_用意}
 * 参数值名字一般写死,请勿更改
 * HTTP_KEY_{功能}...
 */

public class ISKeyConstant {

    //QRCode Module Key
    public static final String KEY_QRC_OPTION_BTN_VISIBLE = "optionBtnVisible";
    /**
     * The QR code keys are camelCase literals. Java string equality is case-sensitive, so a lookup
     * by one of these keys matches only a stored key with exactly the same spelling and case.
     */
    public static final String KEY_QRC_BTN_JUMP_URL = "btnLinkUrl";
    public static final String KEY_QRC_SCAN_JUMP_URL = "isScanLinkUrl";
    public static final String KEY_QRC_SHOW_BTN_NAME = "scanBtnName";

    //intent
    public static final String INTENT_KEY_NEED_TITLE = "needTitle";
    public static final String INTENT_KEY_IS_EDIT = "isEdit";
    public static final String INTENT_KEY_FULL = "needfull";
    public static final String INTENT_KEY_NEED_BACK = "needBack";
    public static final String INTENT_KEY_DELETE = "needDelete";
    /**
     * This block mixes camelCase ("needBack") and snake_case ("play_landscape"). Each key is
     * matched by its exact literal, so a new key may follow either style, but it must not reuse a
     * literal that already carries a different meaning.
     */
    public static final String INTENT_KEY_PLAY_LANDSCAPE = "play_landscape";
    //是否再次播放，如果是，不需要再加载数据
    public static final String INTENT_KEY_PLAY_AGAIN = "play_again";
    //下载界面的关闭按钮
    public static final String INTENT_KEY_CLICK_CLOSE = "click_close";

    public static final String INTENT_KEY_CONTROLLER = "controller";
    public static final String INTENT_KEY_DOWNLOAD = "download";
    public static final String INTENT_KEY_DEFAULT_CITY = "defaultCity";
    public static final String INTENT_KEY_FENCE_ID = "fenceID";
    /**
     * This is an int code rather than a key string. The nine int constants in the class (this one,
     * INTENT_KEY_GOTO_PAYALL, GIFT_INTENT_APP_NAME, JIFEN_INTENT and the five CHAT_INTENT_ ints)
     * all hold different values, so code comparing one returned int against several of them can
     * tell them apart.
     */
    public static final int INTENT_REQUEST_INPUT_TIPS = 32860;
    public static final String KEY_EXTRA_JUMP_TARGET = "jumpIntent";
    public static final String KEY_HOME_FRAGMENT_URL = "homeLoadUrl";


    /**
     * -------------------------------------chat start------------------------------
     */
    public static final String CHAT_INTENT_KEY_HONGBAO_CONVERSATION_ID = "conversationID";
    /**
     * CHAT_INTENT_KEY_HONGBAO_CONVERSATION_ID above is "conversationID", while
     * KEY_HTTP_SEND_MESSAGE_TO_IS_CONVERSATION_ID and MAP_KEY_CHAT_CONVERSATION_ID are
     * "conversationId". Because the case differs, a value stored under one is not found by a
     * lookup on the other.
     */
    public static final String CHAT_INTENT_KEY_HONGBAO_SEND_URl = "sendRedPacketUrl";
    /**
     * The literal "sl_id" is also held by PAY_HTTP_KEY_SL_ID and KEY_SL_ID. CHAT_KEY_HTTP_SL_ID
     * and IMG_UPLOAD_KEY_SLID are "slid", and KEY_SL_ID_UP_DOWN is "slId". Choose the constant
     * whose literal the reading side expects, not one with a similar name.
     */
    public static final String CHAT_KEY_HONGBAO_RP_ID = "rp_id";
    public static final String CHAT_KEY_HONGBAO_SL_ID = "sl_id";
    public static final String CHAT_KEY_HONGBAO_SL_NAME = "sl_name";
    public static final String CHAT_KEY_HONGBAO_SEND_SL_ID = "sendsl_id";
    public static final String CHAT_KEY_HONGBAO_SEND_SL_NAME = "sendsl_name";
    /**
     * "username" is also the value of CHAT_KEY_HTTP_USER_NAME, GIFT_KEY_USER_NAME and
     * KEY_USER_NAME_DOWN, whereas KEY_USER_NAME is "userName". These constants are therefore
     * interchangeable with each other but not with KEY_USER_NAME.
     */
    public static final String CHAT_KEY_HONGBAO_USER_NAME = "username";
    public static final String CHAT_KEY_HONGBAO_SEND_USER_NAME = "sendusername";
    public static final String CHAT_KEY_HONGBAO_MONEY = "money";
    public static final String CHAT_KEY_HONGBAO_COUNT = "count";
    public static final String CHAT_KEY_HONGBAO_ALL_DETAIL = "all_detail";
    public static final String CHAT_KEY_HONGBAO_GRAB_DETAIL = "grab_detail";
    public static final String CHAT_KEY_HONGBAO_IS_GRAB = "isGrab";
    public static final String CHAT_KEY_HONGBAO_GRAB_LIST = "grab_list";
    public static final String CHAT_KEY_HONGBAO_SEND_USER_ID = "senduserid";
    /**
     * "userid" is shared with PAY_HTTP_KEY_USER_ID, CHAT_KEY_HTTP_USER_ID, GIFT_KEY_USER_ID,
     * KEY_USERID_DOWN, IMG_UPLOAD_KEY_USERID and QUAN_HTTP_KEY_USER_ID. If two of these are put
     * into one map, the later put replaces the earlier value.
     */
    public static final String CHAT_KEY_HONGBAO_USER_ID = "userid";
    public static final String CHAT_KEY_HONGBAO_PAY_NUM = "paynum";
    public static final String CHAT_KEY_HONGBAO_USER_PHOTO = "userphoto";
    public static final String CHAT_KEY_HONGBAO_SEND_USER_PHOTO = "senduserphoto";
    public static final String CHAT_KEY_HONGBAO_CHAT_ROOM_ID = "chatroomid";
    /**
     * "fileUrl", "fileType", "fileSize" and "fileName" repeat the literals of the
     * KEY_HTTP_BLOCK_MESSAGE_FILE_ keys, and "fileName" is also GET_FILE_FAVORITES_FILE_NAME.
     * Mixing constants from these groups in one map or bundle overwrites entries instead of adding
     * them.
     */
    public static final String CHAT_UPLOAD_FAVORITE_FILE_URL = "fileUrl";
    public static final String CHAT_UPLOAD_FAVORITE_FILE_TYPE = "fileType";
    public static final String CHAT_UPLOAD_FAVORITE_FILE_SIZE = "fileSize";
    public static final String CHAT_UPLOAD_FAVORITE_FILE_NAME = "fileName";
    public static final String GET_FILE_FAVORITES_FILE_NAME = "fileName";
    public static final String GET_FILE_FAVORITES_FILE_EXT = "fileExt";
    /**
     * This key is "pageNum", while HTTP_KEY_PAGE_NO and QUAN_HTTP_KEY_PAGE_NO are "pageNo". The
     * two spellings are separate keys, so a page number sent under one is not read under the
     * other.
     */
    public static final String GET_FILE_FAVORITES_PAGE_NO = "pageNum";
    public static final String GET_FILE_FAVORITES_PAGE_SIZE = "pageSize";
    public static final String CHAT_KEY_GROUP_LIST = "groupList";
    public static final String CHAT_IS_BLOCK_MESSAGE = "isBlockMessage";

    //revock message
    public static final String KEY_CUSTOMIZE_TYPE = "customizeMessageType";
    public static final String TYPE_CUSTOMIZE_REVOCK = "revockMessage";
    /**
     * This key is "revockMessageId", which differs from the plain "msgId" held by
     * CHAT_KEY_REVOCE_MSG_ID and KEY_HTTP_SEND_MESSAGE_TO_IS_MSG_ID. A message id stored under one
     * of these literals is not found under the other.
     */
    public static final String KEY_REVOCK_MESSAGE_ID = "revockMessageId";
    public static final String KEY_REVOCK_USERNAME = "revockUserName";

    //block message
    public static final String KEY_HTTP_BLOCK_MESSAGE_TYPE = "type";
    public static final String KEY_HTTP_BLOCK_MESSAGE_CONTEXT = "context";
    public static final String KEY_HTTP_BLOCK_MESSAGE_FILE_BASE64 = "filebase64";
    public static final String KEY_HTTP_BLOCK_MESSAGE_FILE_LOCAL_PATH = "localPath";
    public static final String KEY_HTTP_BLOCK_MESSAGE_FILE_NAME = "fileName";
    public static final String KEY_HTTP_BLOCK_MESSAGE_FILE_SIZE = "fileSize";
    public static final String KEY_HTTP_BLOCK_MESSAGE_FILE_TYPE = "fileType";
    public static final String KEY_HTTP_BLOCK_MESSAGE_FILE_URL = "fileUrl";
    public static final String KEY_HTTP_BLOCK_MESSAGE_ICON_URL = "iconUrl";
    public static final String KEY_HTTP_BLOCK_MESSAGE_SUFFIX = "suffix";
    public static final String KEY_HTTP_BLOCK_MESSAGE_VIDEO_PREVIEW = "videoPreview";
    /**
     * The block-message literals are lowercase for "filebase64" and "voicelength" but camelCase
     * for "localPath" and "videoPreview". The casing is part of each key, so copy it exactly when
     * adding a matching field elsewhere.
     */
    public static final String KEY_HTTP_BLOCK_MESSAGE_VOICE_LENGTH = "voicelength";

    //send message
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_CONTEXT = "text";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_CONVERSATION_ID = "conversationId";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_FORM = "fromUserId";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_FORM_HEAD = "fromUserImg";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_FORM_NAME = "fromUserName";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_MSG_ID = "msgId";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_MSG_JSON = "msgJson";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_PRO_VERSION = "proVersion";
    /**
     * The wire literals here are the short lowercase "imgurl" and "thumburl", not forms built from
     * the constant names. When matching keys against a request body, search by the literal.
     */
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_REMOTE_URL = "imgurl";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_THUMBNAIL_URL = "thumburl";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_TO = "toUserId";
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_TO_NAME = "toUserName";
    /**
     * This send-message group is camelCase throughout. Its "msgId" equals CHAT_KEY_REVOCE_MSG_ID,
     * and its "conversationId" equals MAP_KEY_CHAT_CONVERSATION_ID, so each pair names one field.
     */
    public static final String KEY_HTTP_SEND_MESSAGE_TO_IS_TYPE = "msgType";

    //kaoqin
    public static final String KAOQIN_INTENT_KEY_GROUP_ID = "groupid";
    public static final String CHAT_KEY_INTENT_IS_GROUP_ADMIN = "isGroupAdmin";
    public static final String KEY_CHAT_ID = "chatID";
    public static final String KEY_CHAT_NAME = "chatName";
    public static final String CHAT_KEY_MSG_AT_POSITION = "msgAtCharPosition";
    public static final String KAOQIN_KEY_DAKA_FLAG = "dakaflag";
    public static final String KAOQIN_KEY_GROUP_LIST = "group_list";
    public static final String KAOQIN_KEY_INTENT_GET_GROUP_TARGET = "target";
    /**
     * "version" is also held by PAY_HTTP_KEY_VERSION, KEY_LOGIN_VERSION and HTTP_KEY_VERSION,
     * while LOGIN_KEY_VERSION_NUM is "appversion". The two literals are different keys.
     */
    public static final String KAOQIN_KEY_VERSION_NUM = "version";
    public static final String KAOQIN_KEY_IS_ADMIN = "isadmin";
    public static final String KAOQIN_KEY_SET_ID = "kaoqinsetid";
    /**
     * KAOQIN_KEY_HTTP_GROUP_ID, KAOQIN_INTENT_KEY_GROUP_ID and HTTP_KEY_GROUP_ID all equal
     * "groupid", but CHAT_KEY_INTENT_GROUP_ID is "groupId". The lowercase and camelCase forms do
     * not match each other in a lookup.
     */
    public static final String KAOQIN_KEY_HTTP_GROUP_ID = "groupid";
    public static final String KAOQIN_KEY_HTTP_SITE = "site";
    public static final String KAOQIN_KEY_HTTP_LATITUDE = "latitude";
    public static final String KAOQIN_KEY_HTTP_LONGITUDE = "longitude";
    public static final String KAOQIN_KEY_HTTP_AP_LATITUDE = "ap_latitude";
    public static final String KAOQIN_KEY_HTTP_AP_LONGITUDE = "ap_longitude";
    /**
     * "mac" is also the value of HTTP_KEY_PHONE_ID and AUTHORIZATION_MAC. Code filling one body
     * from more than one of these groups writes a single "mac" entry.
     */
    public static final String KAOQIN_KEY_HTTP_MAC = "mac";
    public static final String KAOQIN_KEY_HTTP_AP_GROUP = "ap_group";
    /**
     * "phonemac" and "phonetype" equal KEY_LOGIN_PHONE_MAC and KEY_LOGIN_PHONE_TYPE, but
     * HTTP_KEY_PHONE_TYPE is "phoneType". Only the lowercase constants here share one key.
     */
    public static final String KAOQIN_KEY_HTTP_PHONE_MAC = "phonemac";
    public static final String KAOQIN_KEY_HTTP_PHONE_TYPE = "phonetype";
    public static final String KAOQIN_KEY_PLACE_LIST = "lplist";
    public static final String KAOQIN_KEY_HTTP_AP_SCOPE = "ap_scope";
    public static final String KAOQIN_KEY_HTTP_AP_NAME = "ap_name";
    /**
     * "uuid" is shared with PAY_HTTP_KEY_UUID and SHOPPING_UUID. JIFEN_PAY_UUID is "u_uuid" and
     * SHOPPING_USER_UUID is "userUUid", so those are separate keys.
     */
    public static final String KAOQIN_KEY_HTTP_UUID = "uuid";
    public static final String KAOQIN_KEY_HTTP_AP_STITE = "ap_site";
    public static final String KAOQIN_KEY_HTTP_AP_ID = "ap_id";
    public static final String KAOQIN_KEY_HTTP_AP_UUID = "ap_uuid";
    public static final String KAOQIN_KEY_HTTP_NEW_MAC = "new_mac";
    public static final String KAOQIN_KEY_HTTP_OLD_MAC = "old_mac";
    public static final String KAOQIN_KEY_HTTP_KAOQIN_SET = "kaoqinset";
    /**
     * This constant repeats the "kaoqinsetid" literal of KAOQIN_KEY_SET_ID, so either constant
     * reads the same entry.
     */
    public static final String KAOQIN_KEY_HTTP_KAOQIN_SETID = "kaoqinsetid";
    public static final String KAOQIN_KEY_HTTP_PHOTOS_FLAG = "photosFlag";
    public static final String KAOQIN_KEY_HTTP_SIGN = "sign";

    //pay module Intent key
    public static final String PAY_KEY_PAY_TYPE = "paytype";
    /**
     * "addressId" is also PAY_HTTP_KEY_ADDRESS_ID and SHOPPING_ADDRESS_ID. A value passed in under
     * the intent key can be forwarded under the HTTP key without renaming.
     */
    public static final String PAY_KEY_ADDRESS_ID = "addressId";
    public static final String PAY_KEY_PAY_NAME = "payname";
    public static final String PAY_KEY_PAY_USERID = "payuserid";
    public static final String PAY_KEY_PAY_ID = "payid";
    public static final String PAY_KEY_PAY_FROM = "payFrom";
    public static final String PAY_KEY_VIDEO_PAY_SCHOOL_ID = "schoolIDforPay";
    public static final String PAY_KEY_VIDEO_PAY_USER_ID = "userIDforPay";
    public static final String PAY_KEY_VIDEO_PAY_VIDEO_ID = "videoid";
    //support pay
    public static final String PAY_HTTP_KEY_PAY_TYPE = "paytype";
    /**
     * PAY_HTTP_KEY_PAY_TYPE above and PAY_HTTP_KEY_PAY_NAME below repeat the literals of
     * PAY_KEY_PAY_TYPE and PAY_KEY_PAY_NAME. The intent-side and HTTP-side constants are therefore
     * the same strings.
     */
    public static final String PAY_HTTP_KEY_UUID = "uuid";
    public static final String PAY_HTTP_KEY_PAY_NAME = "payname";
    public static final String PAY_HTTP_KEY_MONEY = "money";
    public static final String PAY_HTTP_KEY_SCHOOL_NAME = "schoolname";
    public static final String PAY_HTTP_KEY_USER_ID = "userid";
    public static final String PAY_HTTP_KEY_VERSION = "version";
    public static final String PAY_HTTP_KEY_SL_ID = "sl_id";
    public static final String PAY_HTTP_KEY_ADDRESS_ID = "addressId";
    /**
     * "appname" is shared with KEY_APP_NAME and IMG_UPLOAD_KEY_APP_NAME.
     */
    public static final String PAY_HTTP_KEY_APP_NAME = "appname";
    public static final String PAY_HTTP_KEY_ATTACH = "attach";
    public static final String PAY_HTTP_KEY_CALLBACK_URL = "callbackurl";
    public static final String PAY_HTTP_KEY_PAY_FOR = "payfor";
    public static final String PAY_HTTP_KEY_PAY_NO = "payNo";
    //---------------------------------------- globe start ---------------------------
    public static final String CHAT_KEY_HTTP_CHATROOM_ID = "chatroomid";
    public static final String CHAT_KEY_HTTP_APP_KEY = "appkey";
    /**
     * "huanxinID" equals MAP_KEY_HUANXIN_ID. The chat "appkey" and "password" above and below
     * likewise equal MAP_KEY_APPKEY and MAP_KEY_PASSWORD, so the two groups share these three
     * keys.
     */
    public static final String CHAT_KEY_HTTP_HUANXIN_ID = "huanxinID";
    public static final String CHAT_KEY_HTTP_ICON_PATH = "iconPath";
    public static final String CHAT_KEY_HTTP_NICK_NAME = "nickname";
    public static final String CHAT_KEY_HTTP_PASSWORD = "password";
    public static final String CHAT_KEY_HTTP_SL_ID = "slid";
    public static final String CHAT_KEY_HTTP_USER_ID = "userid";
    public static final String CHAT_KEY_HTTP_USER_INFO_STR = "userInfoStr";
    public static final String CHAT_KEY_HTTP_USER_NAME = "username";

    /** -----------------------------------qrcode start -------------------------相关*/
    public static final String SCAN_EXTRA = "scan_extra";
    public static final String HTTP_KEY_QRC_PASSWORD = "qrcpassword";
    public static final String HTTP_KEY_QRC_SCHOOL_ID = "qrcschoolid";
    public static final String HTTP_KEY_QRC_USER_ID = "qrcuserid";
    public static final String HTTP_KEY_QRC_WATER_ID = "qrcwaterid";

    public static final String CAMERA_EXTRA = "camera_extra";
    /**
     * The camera keys are snake_case except CAMERA_IS_FRONT, which is "isFront".
     * CAMERA_ISDELETE_VIDEO's literal is "delete_video". Copy each literal as written.
     */
    public static final String CAMERA_TAKE_FILE_PATH = "file_path";
    public static final String CAMERA_TAKE_FILE_SIZE = "file_size";
    public static final String CAMERA_TAKE_FILE_TYPE = "file_type";
    public static final String CAMERA_TAKE_FILE_DURATION = "file_duration";
    public static final String CAMERA_FRAME_PIC_PATH = "frame_pic_path";
    public static final String CAMERA_CAN_TAKE_VIDEO = "can_take_video";
    public static final String CAMERA_IS_FRONT = "isFront";
    public static final String CAMERA_ISDELETE_VIDEO = "delete_video";

    /** payAll----------------------------------- 相关*/
    public static final int INTENT_KEY_GOTO_PAYALL = 58285;
    //support pay
    public static final String PAY_KEY_ALIRESULT = "aliresult";
    /**
     * PAY_KEY_RESULT's "payresult" differs from PAY_KEY_ALIRESULT's "aliresult", so both can sit
     * in one bundle without overwriting each other.
     */
    public static final String PAY_KEY_TRADENO = "tradeno";
    public static final String PAY_KEY_PRICE = "price";
    public static final String PAY_KEY_RESULT = "payresult";
    //GIFT
    public static final int GIFT_INTENT_APP_NAME = 25369;
    public static final String GIFT_KEY_PG_NAME = "pg_name";
    public static final String GIFT_KEY_PG_ID = "pg_id";
    public static final String GIFT_KEY_PG_PRICE = "pg_price";
    public static final String GIFT_KEY_BG_PRICE = "bg_price";
    public static final String GIFT_KEY_BG_NUM = "bg_num";
    public static final String GIFT_KEY_BG_PAY_NUM = "bg_paynum";
    public static final String GIFT_KEY_BG_PAY_TYPE = "bg_paytype";
    public static final String GIFT_KEY_USER_ID = "userid";
    public static final String GIFT_KEY_TALK_USER_ID = "talkuserid";
    /**
     * The literal "pg_IMG" mixes lowercase and uppercase, unlike the other pg_ and bg_ keys, and
     * the case has to match on both sides.
     */
    public static final String GIFT_KEY_PG_IMG = "pg_IMG";
    public static final String GIFT_KEY_TALK_ID = "talkid";
    public static final String GIFT_KEY_USER_PHOTO = "userphoto";
    public static final String GIFT_KEY_USER_NAME = "username";
    public static final String GIFT_KEY_GIFT = "gift";
    // SpringHead
    public static final String JIFEN_PAY_UUID = "u_uuid";
    public static final int JIFEN_INTENT = 49587;
    public static final String JIFEN_PAY_IR_TYPE = "ir_type";
    public static final String JIFEN_PAY_IR_NUM = "ir_num";
    /**
     * JIFEN_PAY_PRICE is "ir_price", while PAY_KEY_PRICE is "price" and GIFT_KEY_PG_PRICE is
     * "pg_price". These three price keys do not collide.
     */
    public static final String JIFEN_PAY_PRICE = "ir_price";
    public static final String SHOPPING_PRODUCID = "productId";
    /**
     * "userUUid" here and "productUUid" in ISLEARN_PRODUCT_UUID carry the double-U capitalisation
     * inside the literal. A lookup written as "userUuid" would not match.
     */
    public static final String SHOPPING_USER_UUID = "userUUid";
    public static final String SHOPPING_UUID = "uuid";
    public static final String SHOPPING_ADDRESS_ID = "addressId";
    // isLearn
    public static final String ISLEARN_PRODUCT_UUID = "productUUid";

    /**--------------------------- jielong ----------------------------*/

    public static final String CHAT_KEY_INTENT_GROUP_ID = "groupId";
    public static final int CHAT_INTENT_OPEN_FILE = 5248;
    public static final int CHAT_INTENT_SEND_HONGBAO = 12475;
    public static final String CHAT_KEY_REVOCK_FROM_ID = "fromId";
    public static final String CHAT_KEY_REVOCK_TO_ID = "toId";
    public static final String CHAT_KEY_REVOCK_TEMP_ID = "tmpId";
    public static final String CHAT_KEY_REVOCE_MSG_ID = "msgId";
    /**
     * "chatRoomId" differs in case from "chatroomid", which is held by
     * CHAT_KEY_HONGBAO_CHAT_ROOM_ID and CHAT_KEY_HTTP_CHATROOM_ID. These are two distinct keys.
     */
    public static final String CHAT_KEY_AT_USER_CHAT_ROOM_ID = "chatRoomId";
    /**
     * "fromId" is also the value of CHAT_KEY_REVOCK_FROM_ID two lines up.
     */
    public static final String CHAT_KEY_AT_USER_FROM_ID = "fromId";
    public static final String CHAT_KEY_AT_USER_SEND_ID = "sendId";
    public static final int CHAT_INTENT_AT_GROUP_USER = 3517;
    public static final int CHAT_INTENT_SILENCE_WHITE_LIST = 6988;

    public static final int CHAT_INTENT_SEND_JIE_LONG = 5649;
    public static final String CHAT_KEY_JIE_LONG_RESULT_DATA = "jieLongResult";
    /**
     * -------------------------------------chat end------------------------------
     */

    /**
     * -------------------------------------login start------------------------------
     */
    /* 上传数据的 key */
    public static final String KEY_DATA = "data";
    public static final String KEY_PARAM = "param";
    public static final String KEY_APP_NAME = "appname";
    public static final String KEY_LOGIN_VERSION = "version";
    public static final String KEY_LOGIN_PHONE_MAC = "phonemac";
    public static final String KEY_LOGIN_PHONE_TYPE = "phonetype";
    public static final String HTTP_KEY_TYPE_NAME = "typeName";

    /* 返回的 key */
    public static final String KEY_ID = "id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TEL = "tel";
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_USER_TYPE_DOWN = "usertype";
    /**
     * KEY_USER_ID and KEY_USERID_UP both hold "userID" and so name one key. KEY_USERID_DOWN
     * ("userid") and KEY_USERID_UP_DOWN ("userId") differ only in case from it and from each
     * other. Example: a value put under "userId" is not found by a lookup on "userid".
     */
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_USERID_DOWN = "userid";
    public static final String KEY_USERID_UP = "userID";
    public static final String KEY_USERID_UP_DOWN = "userId";
    public static final String KEY_SCHOOL_ID = "schoolID";
    /**
     * The school id has three case forms in total: "schoolID" in KEY_SCHOOL_ID, "schoolId" here
     * and "schoolid" below. Use the one that matches the other side's spelling.
     */
    public static final String KEY_SCHOOL_ID_UP_DOWN = "schoolId";
    public static final String KEY_SCHOOL_ID_DOWN = "schoolid";
    public static final String KEY_SCHOOL_NAME = "schoolName";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_USER_NAME_DOWN = "username";
    public static final String KEY_SL_ID = "sl_id";
    /**
     * KEY_SL_ID_UP_DOWN is "slId", a third form beside "sl_id" and "slid".
     */
    public static final String KEY_SL_ID_UP_DOWN = "slId";
    public static final String KEY_USER_RIGHT = "userRight";
    public static final String KEY_NAVICOLOR = "navicolor";

    public static final String KEY_SMS_TOKEN = "loginSmsToken";
    public static final String KEY_SMS_CODE = "loginSmsCode";

    // Password
    public static final String KEY_PASSWORD = "userPassword";

    //School
    public static final String KEY_SCHOOL_IP = "schoolIP";
    public static final String SELECT_SCHOOL_ID = "selectSchoolId";
    public static final String HTTP_KEY_SELECT_SL_ID = "select_slid";

    public static final String KEY_USER_NO = "userNo";

    //checkphone
    public static final String HTTP_KEY_AREA_TYPE = "areaType";
    public static final String HTTP_KEY_AREA_NAME = "areaName";
    /**
     * "phoneType" is camelCase, while the "phonetype" of KEY_LOGIN_PHONE_TYPE and
     * KAOQIN_KEY_HTTP_PHONE_TYPE is lowercase. They are separate keys.
     */
    public static final String HTTP_KEY_PHONE_TYPE = "phoneType";
    public static final String HTTP_KEY_PHONE_NUM = "phoneNum";
    public static final String HTTP_KEY_IMSI_NO = "imsiNo";
    public static final String HTTP_KEY_PHONE_ID = "mac";

    public static final String KEY_ANTI_ADDICTION_START_TIME = "begintime";
    public static final String KEY_ANTI_ADDICTION_END_TIME = "endtime";

    /* 广播用的 key */
    public static final String LOGIN_KEY_PHONE = "phone";
    public static final String LOGIN_KEY_PWD = "pwd";
    /**
     * "appversion" is a different key from the "version" used by KEY_LOGIN_VERSION.
     */
    public static final String LOGIN_KEY_VERSION_NUM = "appversion";
    public static final String LOGIN_KEY_DEVICE_TYPE = "devicetype";
    public static final String LOGIN_KEY_LANGUAGE_SET = "language";

    public static final String LOGIN_CHECK_CODE = "checkCode";
    public static final String LOGIN_ALERT_MESSAGE = "loginAlertMessage";
    public static final String LOGIN_SHOW_ALERT = "showLoginAlert";
    public static final String LOGIN_ENCRYPT_PWD = "encryptFlag";


    // 认证
    public static final String AUTHORIZATION_TYPE = "equipmentType";
    public static final String AUTHORIZATION_MAC = "mac";
    public static final String AUTHORIZATION_CODE = "returnVal";

    /**
     * -------------------------------------login end------------------------------
     */

    /**
     * -------------------------------------monitor start------------------------------
     */
    public static final String HTTP_KEY_INSERT_MONITOR_HISTORY_PRIVID = "privid";
    public static final String HTTP_KEY_MONITOR_PARENT_ID = "parentId";
    /**
     * -------------------------------------monitor end------------------------------
     */

    public static final String HTTP_KEY_LATE_NAME = "templateName";
    /**
     * HTTP_KEY_LATE_NAME above is "templateName", and this key is "templateID", with an uppercase
     * ID.
     */
    public static final String HTTP_KEY_LATE_ID = "templateID";


    /**
     * -------------------------------------map start------------------------------
     */

    public static final String MAP_KEY_IDLIST = "idList";
    public static final String MAP_KEY_STRLIST = "strList";

    public static final String MAP_KEY_HUANXIN_ID = "huanxinID";
    public static final String MAP_KEY_HUANXIN_NICK = "huanxinNick";
    public static final String MAP_KEY_HUANXIN_IMG = "huanxinImg";

    public static final String MAP_KEY_APPKEY = "appkey";
    public static final String MAP_KEY_PASSWORD = "password";
    /**
     * This key is "conversationId", the same literal as
     * KEY_HTTP_SEND_MESSAGE_TO_IS_CONVERSATION_ID.
     */
    public static final String MAP_KEY_CHAT_CONVERSATION_ID = "conversationId";
    public static final String MAP_KEY_CHAT_GROUP_ID = "chatGroupId";




    /**
     * -------------------------------------map end------------------------------
     */
    public static final String HTTP_KEY_DAKA_TYPE = "setid";
    public static final String HTTP_KEY_GROUP_ID = "groupid";
    /**
     * HTTP_KEY_DAKA_ID is the bare "id", the same string as KEY_ID. Both fill or read one entry in
     * a shared map.
     */
    public static final String HTTP_KEY_DAKA_ID = "id";

    public static final String HTTP_KEY_WIFI_MAC = "ip";
    public static final String HTTP_KEY_WIFI_NAME = "wifiname";

    public static final String HTTP_KEY_IS_READ = "isRead";
    public static final String HTTP_KEY_VERSION = "version";

    public static final String HTTP_KEY_ICON_NAME = "iconName";
    public static final String HTTP_KEY_CONFIGURE = "configure";
    /**
     * "pageNo" is also QUAN_HTTP_KEY_PAGE_NO.
     */
    public static final String HTTP_KEY_PAGE_NO = "pageNo";
    public static final String HTTP_KEY_PUSH_CHANNEL_ID = "channelid";
    public static final String HTTP_KEY_SUBJECT = "subject";
    public static final String HTTP_KEY_SUBJECT_ID = "subjectId";

    /**
     * --------------------------------------quan---------------------------------------
     */
    public static final String QUAN_HTTP_KEY_ACTIVITY_TITLE = "activity_title";
    public static final String QUAN_HTTP_KEY_AREA = "area";
    public static final String QUAN_HTTP_KEY_FLAG = "flag";
    public static final String QUAN_HTTP_KEY_PAGE_NO = "pageNo";
    public static final String QUAN_HTTP_KEY_RANGE = "range";
    public static final String QUAN_HTTP_KEY_START_ID = "startId";
    public static final String QUAN_HTTP_KEY_USER_ID = "userid";
    /**
     * "usertype" equals KEY_USER_TYPE_DOWN, while KEY_USER_TYPE is the camelCase "userType".
     */
    public static final String QUAN_HTTP_KEY_USER_TYPE = "usertype";
    public static final String QUAN_KEY_DEFAULT_CL_ID = "default_cl_id";
    public static final String QUAN_KEY_FOLLOW_MY_USER = "myuser";
    public static final String QUAN_KEY_TYPE_ID = "type_id";
    public static final String QUAN_KEY_TYPE_NAME = "type_name";

    /**
     * --------------------------------------web view---------------------------------------
     */

    public static final String WEB_VIEW_HEAD_TOKEN = "isapp-token";
    /**
     * These web-view literals share the "isapp-" prefix and use hyphens as separators, which no
     * other key in the class does.
     */
    public static final String WEB_VIEW_HEAD_TIMESTAMP = "isapp-timestamp";
    public static final String WEB_VIEW_HEAD_PROVERSION = "isapp-proversion";

    /**-------------------------图片和文件上传-------------------------*/
    public static final String IMG_UPLOAD_KEY_PATH = "imagePath";
    public static final String IMG_UPLOAD_KEY_SLID = "slid";
    public static final String IMG_UPLOAD_KEY_USERID = "userid";
    /**
     * "file" is the shortest upload key, and "slid" and "userid" above repeat literals used
     * elsewhere in the class.
     */
    public static final String IMG_UPLOAD_KEY_FILE = "file";
    public static final String IMG_UPLOAD_KEY_APP_NAME = "appname";

    public static final String OPEN_FILE_LOCAL_PATH = "openFileLocalPath";
    public static final String OPEN_FILE_INTERNET_URL = "openFileUrl";
    public static final String HTTP_KEY_SCAN_FACE_IMG_BASE64 = "img_base64";

    public static final String TEMPERATURE_VALUE = "temperatureValue";
    /**
     * TEMPERATURE_DATE is the generic "date", and no other constant here uses it.
     */
    public static final String TEMPERATURE_DATE = "date";
    public static final String TEMPERATURE_CARD_ID = "cardId";
    public static final String TEMPERATURE_VALID_LOW = "validLowTemperature";
    public static final String TEMPERATURE_VALID_HIGH = "validHighTemperature";
    /**
     * "AbnormalHighTemperature" begins with an uppercase letter, unlike "validLowTemperature" and
     * "validHighTemperature" above. The leading capital is part of the key.
     */
    public static final String TEMPERATURE_ABNORMAL_HIGH = "AbnormalHighTemperature";

}
