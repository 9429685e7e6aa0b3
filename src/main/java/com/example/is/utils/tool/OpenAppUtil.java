/*
 * Two static strings shared across the app: the launch-mode flag and its parameter.
 */
package com.example.is.utils.tool;

public class OpenAppUtil {

    //是否设置过指定打开方式
    public static String OPEN_APP_LAUNCHER_FLAG;

    //指定打开的方式参数
    public static String OPEN_APP_LAUNCHER_PARAM;
}
