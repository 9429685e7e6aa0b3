/*
 * Fetches the details of one red packet by posting the caller's map unchanged. It returns three
 * parts of the reply under fixed keys: the list of grabs, the packet as a whole, and the current
 * grab detail. Any parse error becomes a failure.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.RedPacketDetailJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * RedPacketDetailModel类的作用：红包详情网络请求处理
 *
 */

public class RedPacketDetailModel implements IRedPacketDetailModel {

    @Override
    public void getRedPacketDetail(String formHttpUrl, Map<String, Object> requestMap, final IBaseModel.IBaseCallBackWithMapResult callback) {
        // requestMap is sent as given, with no copying or String.valueOf conversion of its values.
        ISHttpUtils.post(formHttpUrl, null, requestMap, new CommonHttpCallback<String>() {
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
                try {
                    // An empty-string redPacketDetail is rewritten to null so Gson does not try to
                    // read a string where an object is expected; only that exact spacing matches.
                    RedPacketDetailJsonBean jsonBean = new Gson().fromJson(jsonString.replaceAll("\"redPacketDetail\":\"\"","\"redPacketDetail\":null"),RedPacketDetailJsonBean.class);
                    /**
                     * grab_list
                     * all_detail
                     * grab_detail
                     */
                    Map<String,Object> map = new HashMap<>();
                    // Keys: grab_list is the grab records, all_detail is the packet as a whole,
                    // and grab_detail is the current grab, which may be null.
                    map.put("grab_list",jsonBean.getList());
                    map.put("all_detail",jsonBean.getRedPacket());
                    map.put("grab_detail",jsonBean.getRedPacketDetail());

                    callback.onSuccess(map);
                }catch (Exception e){
                    // Any exception, including a null body or a null bean, is reduced to a failure
                    // with no detail.
                    e.printStackTrace();
                    callback.onFail();
                }
            }

            @Override
            public void onFail(String errorInfo, String msg) {
                callback.onFail();
            }

            @Override
            public void onFail(int resultState, String msg) {
                callback.onFail();
            }
        });
    }
}
