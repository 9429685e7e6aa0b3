/*
 * Requests an SMS verification code for SMS login. It reuses LoginNewModel through inheritance and
 * posts the school id and user number from the login input. It returns the reply's token and
 * message.
 */
package com.example.is.model;

import android.app.Activity;

import com.example.is.R;
import com.example.is.bean.jsonbean.GetSmsCodeJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * SMSLoginModel类的作用：短信登录业务逻辑处理类
 *
 */

public class SMSLoginModel extends LoginNewModel implements ISMSModel {

    public SMSLoginModel(Activity activity) {
        // The activity is passed to LoginNewModel; this class adds no state of its own.
        super(activity);

    }

    /**
     * 获取验证码
     */
    @Override
    public void getSMS(String url, InputLoginInfoBean inputLoginInfoBean, final ISMSModel.GetSmsCallBack callback) {
        Map<String,Object> param = new HashMap<>();
        // Values are put in as returned by the bean, not turned into text as in the other models.
        param.put("sl_id",inputLoginInfoBean.getSchoolId());
        param.put("userNo",inputLoginInfoBean.getUserId());

        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onSuccess(String jsonString) {
                GetSmsCodeJsonBean bean = new Gson().fromJson(jsonString,GetSmsCodeJsonBean.class);
                // The token and msg are forwarded whatever the reply holds; a failed request that
                // still returns a body reaches onSuccess.
                callback.onSuccess(bean.getToken(),bean.getMsg());
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                // Both failure overloads show the same network-error resource and drop the server
                // details.
                callback.onFail(R.string.network_error);
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail(R.string.network_error);
            }
        });
    }

}
