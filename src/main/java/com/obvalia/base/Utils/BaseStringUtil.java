/*
 * Static string helpers that each answer in one call. Precompiled regex patterns drive the
 * numeric, decimal and Chinese-text tests. getColorByString wraps Color.parseColor and returns -1
 * on failure. formatEncode percent-encodes only non-ASCII characters and spaces, and
 * md5Codingispad delegates to MDCodingUtil.
 */
package com.obvalia.base.Utils;

import android.graphics.Color;

import com.obvalia.base.Utils.tool.MDCodingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串工具: 判空、数字格式判断、颜色解析、URL 中文编码。
 */
public class BaseStringUtil {

    /**
     * Digits only, with no sign, decimal point or spaces, so "-1" and "1.0" both fail.
     */
    private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");
    /**
     * Optional minus sign, and a decimal part that needs digits after the point: "2.15" matches,
     * while "2." and ".5" do not.
     */
    private static final Pattern FLOAT = Pattern.compile("^-?[0-9]+(\\.[0-9]+)?$");
    /** 非负小数, 允许正在输入时末尾的小数点 (如 "12.") */
    private static final Pattern POSITIVE_FLOAT = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
    /**
     * Basic CJK range; find() succeeds if any one character lies in it.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    private BaseStringUtil() {
    }

    /**
     * null 返回空串, 其他返回 toString
     */
    public static String getUnNullString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * 是否全部由数字组成 (不能为空)
     */
    public static boolean isNumeric(String str) {
        // Unlike isFloat, the input is not trimmed, so " 12" fails.
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * 是否是整数或小数 (如 "3", "2.15", "-1.5")
     */
    public static boolean isFloat(String str) {
        return str != null && FLOAT.matcher(str.trim()).matches();
    }

    /**
     * 是否是不带符号的数字 (整数或小数, 如金额 "12", "0.5", "12.")。是否大于 0 由调用方判断。
     */
    public static boolean strIsPositiveFloat(String str) {
        return str != null && POSITIVE_FLOAT.matcher(str).matches();
    }

    /**
     * 是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 把 "#RRGGBB" / "#AARRGGBB" 或颜色名解析成颜色值; 空或无法解析时返回 -1 (表示没有颜色)。
     */
    public static int getColorByString(String colorStr) {
        if (colorStr == null || colorStr.trim().isEmpty()) {
            return -1;
        }
        String text = colorStr.trim();
        // A bare 6- or 8-digit hex string gets a "#" prefix, for example "ff0000" becomes
        // "#ff0000"; other text such as "red" goes to parseColor unchanged.
        if (!text.startsWith("#") && text.matches("^[0-9a-fA-F]{6}([0-9a-fA-F]{2})?$")) {
            text = "#" + text;
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * 对 URL 中的非 ASCII 字符 (如中文) 和空格做 UTF-8 百分号编码, 其余字符 (包括 :/?&=%#) 原样保留。
     */
    public static String formatEncode(String url) {
        if (url == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url.length());
        int i = 0;
        while (i < url.length()) {
            // codePointAt and charCount treat a surrogate pair as one character, so an emoji is
            // encoded whole rather than as two halves.
            int codePoint = url.codePointAt(i);
            int count = Character.charCount(codePoint);
            if (codePoint == ' ') {
                // Handled before URLEncoder, which would write a space as "+".
                builder.append("%20");
            } else if (codePoint < 0x80) {
                // All ASCII, including %, is copied as is, so an already encoded "%E4" is not
                // encoded again.
                builder.append((char) codePoint);
            } else {
                try {
                    // Encodes one code point as UTF-8 bytes; for example, "中" becomes "%E4%B8%AD".
                    builder.append(URLEncoder.encode(url.substring(i, i + count), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 是每个 Java 平台都必须支持的编码
                    throw new IllegalStateException(e);
                }
            }
            i += count;
        }
        return builder.toString();
    }

    /**
     * 字符串的 MD5 (32 位小写), 用作本地缓存文件名
     */
    public static String md5Codingispad(String str) {
        return MDCodingUtil.md5Coding(str);
    }
}
