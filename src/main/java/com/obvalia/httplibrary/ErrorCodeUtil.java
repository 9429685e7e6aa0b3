package com.obvalia.httplibrary;

/**
 * 错误信息工具类
 */
public class ErrorCodeUtil {

    /**
     * 请求成功
     */
    public final static String NO_ERROR = "200";
    /**
     * 找不到服务器地址
     */
    public final static String ERROR_NOT_FIND_URL = "404";
    /**
     * 服务器错误
     */
    public final static String ERROR_SERVER_HAS_ERROR = "500";
    /**
     * 未知错误
     */
    public final static String ERROR_UNKNOWN = "-1";
    /**
     * 解析数据错误
     */
    public final static String ERROR_DECIPHER_DATA_ERROR = "10000";
}
