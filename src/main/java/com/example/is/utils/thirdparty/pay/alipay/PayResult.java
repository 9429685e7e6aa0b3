/*
 * Copies the status code, result and memo out of the map returned by an Alipay app payment call
 * into fields. Callers compare getResultStatus against the codes above.
 */
package com.example.is.utils.thirdparty.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝支付结果（PayTask.payV2 返回的 Map）：
 * resultStatus 为 9000 表示支付成功，8000 处理中，6001 用户取消，6002 网络出错，其他为失败。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Only the three known keys are copied and any other keys are ignored. A null map or a
        // missing key leaves the matching field null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    /**
     * memo has no getter and is visible only through this string.
     */
    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * @return 结果状态码
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 支付结果（json 字符串）
     */
    public String getResult() {
        return result;
    }
}
