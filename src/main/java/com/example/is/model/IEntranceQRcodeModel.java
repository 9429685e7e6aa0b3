/*
 * Declares a fetch whose callback splits success by image form, base64 text or a URL, paired with
 * the two image-type constants, and splits failure into a message or an int.
 */
package com.example.is.model;

import com.obvalia.base.base.IBaseModel;

import java.util.Map;

public interface IEntranceQRcodeModel extends IBaseModel {

    String IMG_TYPE_BASE64 = "base64";
    String IMG_TYPE_URL = "url";

    void getEntranceQRcode(String url, Map<String, String> map,getEntranceQRcodeCallBack callBack);

    interface getEntranceQRcodeCallBack {
        void onSuccessWithBase64(String base64);

        void onSuccessWithUrl(String url);

        void onFail(String msg);

        void onFail(int id);
    }
}
