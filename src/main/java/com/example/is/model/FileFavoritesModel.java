/*
 * Fetches one page of a list of file entries. It copies sl_id, userid and pageNum from the
 * caller's map into a new map as strings, posts that map to the given URL and parses the reply
 * with Gson. The list reaches the callback only when the reply's flag is "200". A different flag
 * and both kinds of transport failure all reach the callback as a bare onFail with no message.
 */
package com.example.is.model;

import com.example.is.bean.jsonbean.GeiFileFavoritesJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.HashMap;
import java.util.Map;

public class FileFavoritesModel implements IFileFavoritesModel {
    @Override
    public void getFavoritesList(String url, Map<String, Object> map, final IBaseModel.IBaseCallBackWithListResult<GeiFileFavoritesJsonBean.FileJsonBean> callBack) {
        // String.valueOf turns a missing key into the text "null" rather than dropping it, so all
        // three fields are sent on every call; other keys in the caller's map are not forwarded.
        final Map<String, Object> map2 = new HashMap<>();
        map2.put("sl_id", String.valueOf(map.get("sl_id")));
        map2.put("userid", String.valueOf(map.get("userid")));
        map2.put("pageNum", String.valueOf(map.get("pageNum")));
        ISHttpUtils.post(url, null, map2, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String ret) {
                GeiFileFavoritesJsonBean favoritesJsonBean = new Gson().fromJson(ret, GeiFileFavoritesJsonBean.class);
                // Comparing from the literal side sends a null flag down the failure path instead
                // of throwing.
                if ("200".equals(favoritesJsonBean.getFlag())) {
                    callBack.onSuccess(favoritesJsonBean.getList());
                } else {
                    callBack.onFail();
                }
            }

            @Override
            public void onFail(String tip, String rawMsg) {
                callBack.onFail();
            }

            @Override
            public void onFail(int statusCode, String msg) {
                callBack.onFail();
            }

            @Override
            public void onProgress(double current) {
            }
        });
    }
}
