/*
 * Encrypts and decrypts UTF-8 strings with AES, building the key bytes in keySpec. The private
 * encrypt and decrypt share the cipher setup and work on raw bytes. The four public methods wrap
 * them in standard or URL-safe Base64. Bad Base64, a wrong key or bad padding surface as the
 * thrown exception.
 */
package com.obvalia.base.Utils.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 加解密：AES/ECB/PKCS5Padding，明文和密钥都按 UTF-8 取字节。
 * 密钥长度是 16/24/32 字节时原样使用，否则补 0 字节（超长时截断）到 16 字节，与学校服务器一致。
 * 普通方法的密文用标准 Base64（+/），*_UrlSafe 方法用 URL 安全的 Base64（-_），都不换行。
 */
public class AESCodingUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final int FLAGS_DEFAULT = Base64.NO_WRAP;
    private static final int FLAGS_URL_SAFE = Base64.URL_SAFE | Base64.NO_WRAP;

    /**
     * 密钥字节：16/24/32 字节原样，其余补 0 或截断到 16 字节
     */
    private static SecretKeySpec keySpec(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        // For example, a 10-byte key gets 6 zero bytes appended, and a 20-byte key loses its last
        // 4.
        if (raw.length != 16 && raw.length != 24 && raw.length != 32) {
            raw = Arrays.copyOf(raw, 16);
        }
        return new SecretKeySpec(raw, "AES");
    }

    private static byte[] encrypt(String content, String key) throws Exception {
        // A new Cipher is made on each call, so concurrent calls share no cipher state.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    private static String decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /**
     * 加密，返回标准 Base64 密文
     */
    public static String encryptToAES128(String content, String key) throws Exception {
        return Base64.encodeToString(encrypt(content, key), FLAGS_DEFAULT);
    }

    /**
     * 解密标准 Base64 密文
     */
    public static String aES128Decrypt(String encrypted, String key) throws Exception {
        // trim drops surrounding spaces or line breaks before decoding.
        return decrypt(Base64.decode(encrypted.trim(), FLAGS_DEFAULT), key);
    }

    /**
     * 加密，返回 URL 安全的 Base64 密文
     */
    public static String encryptToAES128_UrlSafe(String content, String key) throws Exception {
        return Base64.encodeToString(encrypt(content, key), FLAGS_URL_SAFE);
    }

    /**
     * 解密 URL 安全的 Base64 密文（标准 Base64 的 +/ 也接受）
     */
    public static String aES128Decrypt_UrlSafe(String encrypted, String key) throws Exception {
        // Mapping + and / to - and _ lets the one URL-safe decoder read both alphabets.
        String normalized = encrypted.trim().replace('+', '-').replace('/', '_');
        return decrypt(Base64.decode(normalized, FLAGS_URL_SAFE), key);
    }
}
