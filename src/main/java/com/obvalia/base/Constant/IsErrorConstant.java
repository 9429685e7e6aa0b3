/*
 * Holds one integer error code, 401, meaning a file is invalid.
 */
package com.obvalia.base.Constant;

public class IsErrorConstant {

    public static final int FILE_INVALID = 401;//文件无效

}
