/*
 * String helpers used across the base package: emptiness checks that FileUtils and PhoneInfoUtil
 * call, a mobile-number check, and mapping a user id to a role label. getBadgeColorByUserType
 * accepts exactly the labels that getUserType returns, as well as the codes 1 to 3.
 */
package com.obvalia.base.Utils.tool;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.obvalia.base.R;

import java.util.regex.Pattern;

/**
 * 字符串相关的公共方法：判空、手机号、用户身份
 */
public class IsStringUtil {

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为空（null 或长度为 0）
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为空（null 或长度为 0）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 转为空串，其余原样返回
     */
    public static String getUnNullStr(String str) {
        return str == null ? "" : str;
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhoneNumber(String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        // Surrounding spaces are trimmed first, so " 13912345678 " is accepted.
        return PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 按用户 Id 的首字母取用户身份：T（教育局账号 E）教师，P 家长，S 学生；其他返回空串
     *
     * @param userId 用户 Id，或聊天 Id（学校ID_用户Id，如 "10001_t1001"，取最后一个 "_" 之后的部分）
     * @return 教师、家长、学生或空串
     */
    public static String getUserType(String userId) {
        String id = userId == null ? "" : userId.trim();
        // When there is no underscore, lastIndexOf gives −1 and the whole id is kept.
        // "10001_t1001" becomes "t1001", which maps to the teacher label. A trailing underscore
        // leaves "" and returns "".
        id = id.substring(id.lastIndexOf('_') + 1);
        if (id.isEmpty()) {
            return "";
        }
        // Uppercasing makes the first-letter check case-insensitive.
        switch (Character.toUpperCase(id.charAt(0))) {
            case 'T':
            case 'E':
                return "教师";
            case 'P':
                return "家长";
            case 'S':
                return "学生";
            default:
                return "";
        }
    }

    /**
     * 按用户身份取头像标识颜色
     *
     * @param context  上下文
     * @param userType 用户身份：教师、家长、学生（或 1、2、3）
     * @return 颜色值（ARGB）
     */
    public static int getBadgeColorByUserType(Context context, String userType) {
        int colorRes;
        // A null or unknown userType falls through to the "other" colour.
        if ("教师".equals(userType) || "1".equals(userType)) {
            colorRes = R.color.user_badge_teacher;
        } else if ("家长".equals(userType) || "2".equals(userType)) {
            colorRes = R.color.user_badge_parent;
        } else if ("学生".equals(userType) || "3".equals(userType)) {
            colorRes = R.color.user_badge_student;
        } else {
            colorRes = R.color.user_badge_other;
        }
        return ContextCompat.getColor(context, colorRes);
    }
}
