/*
 * Adds the logged-in user's token to outgoing request parameters, reading it from the login info
 * held by the application object.
 */
package com.example.is.utils.net.http;

import android.content.Context;

import com.example.is.ISApplication;
import com.example.is.bean.login.LoginResultInfoBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 单点登录的补充参数：给请求参数加上当前登录的 token
 */
public class SSOUtils {

    /** 登录 token 的参数名 */
    public static final String PARAM_TOKEN = "token";

    /**
     * 复制请求参数并加入 token（已登录且调用方没有自己传 token 时），不改动传入的 Map
     *
     * @param urlParams 请求参数，可为 null
     * @return 加入补充参数后的新 Map
     */
    public static Map<String, Object> addRequestParam(Map<String, Object> urlParams) {
        // Always returns a fresh map: the caller's map is copied and never modified, and a null
        // input yields an empty map plus the token if there is one.
        Map<String, Object> params = new HashMap<>();
        if (urlParams != null) {
            params.putAll(urlParams);
        }
        // A token the caller already supplied is kept, so {token: x} stays x. With no login, or
        // with an empty token, the key is left out.
        if (!params.containsKey(PARAM_TOKEN)) {
            String token = getLoginToken();
            if (token != null && !token.isEmpty()) {
                params.put(PARAM_TOKEN, token);
            }
        }
        return params;
    }

    private static String getLoginToken() {
        Context context = ISApplication.getContext();
        // The instanceof test also covers a null context, which gives no token.
        if (!(context instanceof ISApplication)) {
            return null;
        }
        LoginResultInfoBean loginInfo = ((ISApplication) context).getLoginInfo();
        return loginInfo == null ? null : loginInfo.getToken();
    }
}
