/*
 * Requests an entrance QR code image for a user and tells the caller which form it came in. Unlike
 * the other models, it uses ISHttpUtils.HttpStatusPostRequest with an ISHttpCallback. That
 * callback's failures carry either a message or a numeric status, and each is passed straight
 * through.
 */
package com.example.is.model;

import com.example.is.R;
import com.example.is.bean.jsonbean.EntranceQRcodeJsonBean;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.HashMap;
import java.util.Map;

public class EntranceQRcodeModel implements IEntranceQRcodeModel {
    @Override
    public void getEntranceQRcode(String url, Map<String, String> requestParam, final getEntranceQRcodeCallBack callBack) {
        // Values are turned into text by concatenation, so a missing sl_id or userid is sent as
        // "null".
        Map<String,Object> params=new HashMap<>();
        params.put("sl_id",requestParam.get("sl_id")+"");
        params.put("userid",requestParam.get("userid")+"");
        ISHttpUtils.HttpStatusPostRequest(url, params, new ISHttpCallback() {
            @Override
            public void onFailure(String str) {
                callBack.onFail(str);
            }

            @Override
            public void onFailure(int status_code) {
                callBack.onFail(status_code);
            }

            @Override
            public void onSuccess(String str) {

                EntranceQRcodeJsonBean jsonBean = new Gson().fromJson(str, EntranceQRcodeJsonBean.class);
                // Both img and imgType must be non-empty before the type is examined.
                if (IsStringUtil.isEmpty(jsonBean.getImg())||IsStringUtil.isEmpty(jsonBean.getImgType())) {
                    callBack.onFail(R.string.toast_no_data);
                } else {
                    // Type matching is exact and case-sensitive. "base64" hands over the raw img
                    // text, "url" encodes it with formatEncode first, and any other value, such as
                    // "URL", reports not_support_data.
                    if ("base64".equals(jsonBean.getImgType())) {
                        callBack.onSuccessWithBase64(jsonBean.getImg());
                    } else if ("url".equals(jsonBean.getImgType())) {
                        String path = BaseStringUtil.formatEncode(jsonBean.getImg());
                        // An encoded path that comes out empty is treated as no data.
                        if (IsStringUtil.isEmpty(path)) {
                            callBack.onFail(R.string.toast_no_data);
                        } else {
                            callBack.onSuccessWithUrl(path);
                        }
                    } else {
                        callBack.onFail(R.string.not_support_data);
                    }
                }
            }
        });
    }
}
