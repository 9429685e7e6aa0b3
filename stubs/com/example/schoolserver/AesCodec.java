/*
 * 替身（stand-in）：学校平台服务器的替身，不是 App 的代码，也不是真实服务器。
 * 本类做服务器一侧的 AES-128 加解密，对应 App 的 AESCodingUtils 的 *_UrlSafe 方法：
 * AES/ECB/PKCS5Padding，密文用 URL 安全的 Base64（-_）表示；解密时也接受标准 Base64（+/）和
 * 没有 '=' 补位的写法。
 * 密钥：UTF-8 字节；长度是 16/24/32 时原样使用，否则补 0 字节（超长时截断）到 16 字节。
 * App 里短信接口的密钥 "YOUR_AES_KEY" 只有 12 字节，两边必须用同一条补齐规则。
 */
package com.example.schoolserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCodec {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AesCodec() {
    }

    /** 密钥字节：16/24/32 字节原样，其余补 0 或截断到 16 字节 */
    static byte[] keyBytes(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        if (raw.length == 16 || raw.length == 24 || raw.length == 32) {
            return raw;
        }
        return Arrays.copyOf(raw, 16);
    }

    /** 加密，输出 URL 安全的 Base64 */
    public static String encryptUrlSafe(String plain, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().encodeToString(encrypted);
    }

    /** 解密 URL 安全或标准 Base64 的密文 */
    public static String decryptUrlSafe(String encoded, String key) throws GeneralSecurityException {
        if (encoded == null) {
            throw new GeneralSecurityException("没有密文");
        }
        // 表单里没编码的 '+' 会被读成空格，先还原
        String normalized = encoded.trim().replace("\r", "").replace("\n", "")
                .replace(' ', '+').replace('+', '-').replace('/', '_');
        byte[] data;
        try {
            data = Base64.getUrlDecoder().decode(normalized);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("密文不是 Base64", e);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes(key), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
