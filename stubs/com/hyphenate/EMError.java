// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate;

/**
 * Error codes passed to EMCallBack.onError and carried by HyphenateException (same values as the SDK).
 */
public class EMError {
    public static final int GENERAL_ERROR = 1;
    public static final int INVALID_USER_NAME = 101;
    public static final int INVALID_PASSWORD = 102;
    /** login while a user is already logged in */
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int FILE_NOT_FOUND = 400;
    public static final int MESSAGE_INVALID = 500;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_NOT_JOINED = 602;
}
