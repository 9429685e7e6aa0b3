/*
 * Computes the MD5 digest of a string's UTF-8 bytes with the JDK MessageDigest and returns it as
 * 32 lowercase hex characters. A null input returns an empty string instead.
 */
package com.obvalia.base.Utils.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具：MD5
 */
public class MDCodingUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 字符串的 MD5（UTF-8 字节），32 位小写十六进制
     *
     * @param str 原文，null 时返回空串
     * @return 小写十六进制摘要
     */
    public static String md5Coding(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The high nibble is written before the low nibble. The shift keeps the sign of
                // negative bytes, so the 0x0f mask is needed. For example, byte 0xA3 (−93) becomes
                // 'a' then '3'.
                out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须提供 MD5
            throw new IllegalStateException(e);
        }
    }
}
