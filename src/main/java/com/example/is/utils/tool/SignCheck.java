/*
 * Compares an MD5 fingerprint of the app's first signing certificate with an expected hex string.
 * check() normalises the expected value (trimmed, colons removed, case ignored), then calls
 * getCertificateMD5, and returns false whenever either side is missing.
 */
package com.example.is.utils.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名校验：计算本应用签名证书的 MD5，与给定的值比较，防止被重新签名打包
 */
public class SignCheck {

    private static final String TAG = "SignCheck";

    private final Context context;
    // 正确签名证书的 MD5（十六进制，可带冒号）
    private final String realCer;

    /**
     * @param context 上下文
     * @param realCer 正确签名证书的 MD5
     */
    public SignCheck(Context context, String realCer) {
        this.context = context;
        this.realCer = realCer;
    }

    /**
     * 读取本应用签名证书的 MD5（小写十六进制，无分隔符），读不到签名时返回 null
     */
    public String getCertificateMD5() {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNATURES returns the signing certificates; only the first one is hashed below.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return null;
            }
            byte[] cert = signatures[0].toByteArray();
            if (cert == null || cert.length == 0) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(cert);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // & 0xFF turns the signed byte into 0..255 before formatting: byte -1 becomes ff
                // instead of ffffffff, and 10 becomes a, padded to 0a. The 16 digest bytes
                // therefore always give 32 characters.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) {
                    hex.append('0');
                }
                hex.append(h);
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "read signature failed", e);
            return null;
        }
    }

    /**
     * 签名证书的 MD5 与给定值相同返回 true；读不到签名或不同返回 false
     */
    public boolean check() {
        if (realCer == null) {
            return false;
        }
        // For example, " AB:CD " becomes ABCD, which then matches the lowercase abcd from
        // getCertificateMD5 through equalsIgnoreCase.
        String expected = realCer.trim().replace(":", "");
        // An empty expected value fails the check instead of matching anything.
        if (expected.isEmpty()) {
            return false;
        }
        String cer = getCertificateMD5();
        if (cer == null) {
            Log.e(TAG, "no signature");
            return false;
        }
        boolean same = cer.equalsIgnoreCase(expected);
        if (!same) {
            Log.e(TAG, "signature not match");
        }
        return same;
    }
}
