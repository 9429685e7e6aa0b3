/*
 * Builds an Alipay app payment request on the client. buildOrderParamMap assembles the public
 * parameters, with the business fields as a JSON biz_content. buildOrderParam turns that map into
 * a URL-encoded query string, and getSign produces the matching sign parameter by signing the
 * sorted, unencoded pairs with a PKCS8 RSA private key. Pass the same map to both methods so the
 * signed text matches what is sent.
 */
package com.example.is.utils.thirdparty.pay.alipay.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 支付宝 App 支付（接口 alipay.trade.app.pay，2.0 版参数）的订单信息：组装参数、拼接订单串、RSA/RSA2 签名
 */
public class OrderInfoUtil2_0 {

    private static final String TAG = "OrderInfoUtil2_0";
    private static final String CHARSET = "utf-8";

    /**
     * 构造支付订单参数
     *
     * @param app_id      支付宝分配的应用ID
     * @param rsa2        true 用 RSA2（SHA256WithRSA）签名，false 用 RSA（SHA1WithRSA）
     * @param subject     商品标题
     * @param body        商品描述
     * @param totalAmount 订单金额（元）
     * @param outTradeNo  商户订单号，为空时按时间生成一个
     * @return 参数名到参数值（未编码）
     */
    public static Map<String, String> buildOrderParamMap(String app_id, boolean rsa2, String subject,
                                                         String body, String totalAmount, String outTradeNo) {
        // A null or empty outTradeNo is replaced with a generated one, so every order carries a
        // trade number.
        String tradeNo = TextUtils.isEmpty(outTradeNo) ? getOutTradeNo() : outTradeNo;
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("timeout_express", "30m");
            bizContent.put("product_code", "QUICK_MSECURITY_PAY");
            // Null amount, subject or body become empty strings, so these keys are always present
            // in biz_content.
            bizContent.put("total_amount", totalAmount == null ? "" : totalAmount);
            bizContent.put("subject", subject == null ? "" : subject);
            bizContent.put("body", body == null ? "" : body);
            bizContent.put("out_trade_no", tradeNo);
        } catch (JSONException e) {
            // 值均为字符串，put 不会失败
            Log.e(TAG, "build biz_content failed", e);
        }

        // LinkedHashMap keeps insertion order, and these keys are inserted alphabetically, so
        // buildOrderParam emits them in the same order that getSign sorts them into.
        Map<String, String> keyValues = new LinkedHashMap<>();
        keyValues.put("app_id", app_id);
        keyValues.put("biz_content", bizContent.toString());
        keyValues.put("charset", CHARSET);
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /**
     * 拼接订单参数串：key=value（value 经 URL 编码）用 & 连接
     */
    public static String buildOrderParam(Map<String, String> map) {
        // Values are URL-encoded here but not when signing; for example, the space in the
        // timestamp becomes + here but stays a space in the signed text.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(buildKeyValue(entry.getKey(), entry.getValue(), true));
        }
        return sb.toString();
    }

    /**
     * 对订单参数签名：参数按名称排序、key=value（不编码）用 & 连接后签名
     *
     * @param map    订单参数
     * @param rsaKey 商户私钥（PKCS8，Base64）
     * @param rsa2   true 用 SHA256WithRSA，false 用 SHA1WithRSA
     * @return "sign=" 加 URL 编码后的签名；私钥无效时签名为空
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        // Sorting by key makes the signed text independent of map order: keys b and a produce
        // a=...&b=....
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
        for (String key : keys) {
            if (authInfo.length() > 0) {
                authInfo.append("&");
            }
            authInfo.append(buildKeyValue(key, map.get(key), false));
        }
        String oriSign = sign(authInfo.toString(), rsaKey, rsa2);
        String encodedSign = "";
        // A failed signature still yields "sign=" with nothing after it.
        if (oriSign != null) {
            try {
                // Base64 output can contain +, / and =, which must be escaped to survive as a
                // query value.
                encodedSign = URLEncoder.encode(oriSign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedSign = oriSign;
            }
        }
        return "sign=" + encodedSign;
    }

    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        // A null value becomes empty, so the pair is written as key= with nothing after it.
        String v = value == null ? "" : value;
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(v);
            }
        } else {
            sb.append(v);
        }
        return sb.toString();
    }

    /**
     * RSA 签名，返回 Base64 的签名；私钥无效返回 null
     */
    private static String sign(String content, String privateKey, boolean rsa2) {
        try {
            // The key must be the Base64 of a PKCS8-encoded RSA private key. Any decoding, key or
            // signing error is logged and turns into null.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(priPKCS8);
            java.security.Signature signature = java.security.Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(content.getBytes(CHARSET));
            // NO_WRAP keeps the signature on a single line, with no newlines inside the parameter
            // string.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "sign failed, check the private key", e);
            return null;
        }
    }

    /**
     * 商户订单号：月日时分秒 + 5 位随机数
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        // The date part gives ten digits (month, day, hour, minute, second), followed by a
        // zero-padded random 0..99999. For example, nextInt returning 42 appends 00042, for 15
        // characters in all.
        return format.format(new Date()) + String.format(Locale.US, "%05d", new Random().nextInt(100000));
    }
}
