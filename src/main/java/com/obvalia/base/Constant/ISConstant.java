package com.obvalia.base.Constant;

import android.os.Environment;

/**
 * 描述: 全局常量与运行期共享的状态。
 * <p>
 * 非 final 的字段在运行时被改写: DEBUG_MODE 由登录页切换并存入 SharedPreferences,
 * ISPT_PATH 由 Application 在 onCreate 中设为 getExternalFilesDir("ispt"),
 * FILE_SAVE_DIR_USER 在登录成功后设为 "/" + md5(学校ID_用户ID) + "/",
 * ISLEARN_UUID 与 IS_TINKE_CALLBACK 由网页 JS 调用设置。
 */
public class ISConstant {

    /**
     * 调试模式: 为 true 时登录可使用自定义服务器地址(customIP), 且不做 root / 调试器检查。
     */
    public static boolean DEBUG_MODE = false;

    /**
     * 本应用文件的根目录, Application.onCreate 会改成应用专属的外部目录 (…/files/ispt)。
     */
    public static String ISPT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ispt";

    /**
     * 当前用户的子目录, 拼在 ISPT_PATH 后面; 未登录时用公共目录。
     */
    public static String FILE_SAVE_DIR_USER = "/public/";

    /**
     * 系统相机照片目录 (以 / 结尾, 直接拼接文件名)。
     */
    public static final String FILE_PATH_SYSTEM_IMAGE = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";

    /**
     * 学校 webservice 的地址部分, 拼在去掉 /isschool 或 /isedu 后的学校地址后面。
     */
    public static final String WEB_SERVER_METHOD = "/isschool/services/ISWebService";

    /**
     * 学习平台(islearn)接口地址前缀, 后接 R.string.islearn_xxx 的路径 (/data/phone/islearn/...)。
     */
    public static final String HTML5_ISLEARN_PREFIX = "http://islearn.school-service.example:8084/isschool";

    /**
     * 商城(isshop)接口地址前缀, 后接 R.string.method_jifen_online 等路径。
     */
    public static final String HTML5_ISSHOP_PREFIX = "http://isshop.school-service.example:8084/isschool";

    /**
     * 支付中心统一下单接口 (支付、积分支付、发红包共用)。
     */
    public static final String HTML5_URL_CREATE_ORDER = "http://pay.school-service.example:8084/isschool/data/phone/pay/createOrder.json";

    /**
     * 网页上传用的 uuid, 由网页 JS 调用设置, 上传文件时一并提交。
     */
    public static String ISLEARN_UUID = "";

    /**
     * 网页指定的上传地址 (听课回调), 为空时使用 HTML5_ISLEARN_PREFIX + islearn_upload。
     */
    public static String IS_TINKE_CALLBACK = "";

    /**
     * 当前聊天是否在"小黑屋"中 (被禁言), 进入聊天时按服务器返回设置, 退出时复位。
     */
    public static boolean IS_IN_BLOCK_HOME = false;

    /**
     * 上次处理退出登录广播的时间 (毫秒), 用来在 30 秒内只处理一次。
     */
    public static long LAST_LOGOUT_BROADCAST_TIME = 0;

    /**
     * 输入防中断密码正确后置 true: 显示导航栏并进入防中断应用。
     */
    public static boolean SHOW_NAR = false;
}
