/*
 * Declares getPwdRule and changePsd, each reporting through its own callback. The rule arrives as
 * a parsed FlagJsonBean and changePsd's result as a raw string, while a failure of either call
 * comes back as a message string.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.FlagJsonBean;
import com.obvalia.base.base.IBaseModel;

public interface IChangePsdModel extends IBaseModel {
    void getPwdRule(String url, String userId, String num,  IGetPwdRuleCallback callback);
    void changePsd(String url, String num, String tempPassword, String newPassword1, String newPassword2, IChangePsdCallback callback);

    interface IChangePsdCallback {
        void onSuccess(String revStr);
        void onFail(String msg);
    }

    interface IGetPwdRuleCallback {
        void onSuccess(FlagJsonBean revStr);
        void onFail(String msg);
    }
}
