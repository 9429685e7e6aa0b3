/*
 * Wraps each call to the HttpHelper singleton so that the URL, parameters, headers and creation
 * time are first added as a DebugUrlBean to DataHolder's debug list, and then forwards the call.
 * The two HttpStatus methods go further: they merge in SSO parameters, send a GET or POST, and
 * unwrap a JSON envelope of status, msg and data. The caller gets data through ISHttpCallback on
 * status 200, and msg otherwise. The remaining methods return HttpHelper's Cancelable or
 * synchronous result as is and leave parsing to the caller's CommonHttpCallback.
 */
package com.example.is.utils.net.http;

import com.example.is.R;
import com.example.is.bean.utils.DebugUrlBean;
import com.example.is.utils.tool.DataHolder;
import com.google.gson.Gson;
import com.obvalia.base.bean.jsonbean.ISBaseJsonBean;
import com.obvalia.httplibrary.Cancelable;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.HttpHelper;
import com.obvalia.httplibrary.KeyValue;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * httpheper网络请求的基础上，添加补充参数，解析某一层的json和一些出错判断
 */
public class ISHttpUtils {


    /**
     * 并加入ssowsfacehtp补充参数
     *
     * @param httpUrl
     * @param urlParams
     * @param iSHttpCallback
     */
    public static void HttpStatusGetRequest(final String httpUrl, Map<String, Object> urlParams,
                                            final ISHttpCallback iSHttpCallback) {
        final String url = httpUrl;
        // The map returned by SSOUtils.addRequestParam, not urlParams, is both logged and sent.
        final Map<String, Object> params = SSOUtils.addRequestParam(urlParams);
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(null);
        debugUrlBean.setCreatTime(new Date());
        // Every method in this class records url type 0, whether it sends a GET, POST, upload or
        // download.
        debugUrlBean.setUrlType(0);
        // Recorded before the request is sent, so requests that later fail still appear in the
        // debug list.
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);

        // No headers are sent; the envelope is parsed in onSuccess.
        HttpHelper.getInstance().get(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String returnBase) {
                try {
                    Gson gson = new Gson();
                    // Gson returns null for an empty body, which is reported as the parse-error
                    // resource id instead of a crash.
                    ISBaseJsonBean iSBaseJsonBean = gson.fromJson(returnBase, ISBaseJsonBean.class);
                    if (iSBaseJsonBean == null) {
                        iSHttpCallback.onFailure(R.string.http_data_dispose_error);
                    } else if (iSBaseJsonBean.getStatus() != 200) {
                        iSHttpCallback.onFailure(String.valueOf(iSBaseJsonBean.getMsg()));
                    } else {
                        iSHttpCallback.onSuccess(String.valueOf(iSBaseJsonBean.getData()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iSHttpCallback.onFailure(R.string.http_data_dispose_error);
                }
            }

            @Override
            public void onFail(String exception, String errMsg) {
                // Forwards the first string argument; errMsg is dropped.
                iSHttpCallback.onFailure(exception);
            }

            @Override
            public void onFail(int code, String errMsg) {
                // The int code goes to the int overload, the same one the parse-error path fills
                // with a string resource id, so callers cannot tell the two apart by type.
                iSHttpCallback.onFailure(code);
            }

            // Cancel, finish and progress are not passed on, so a cancelled request produces no
            // ISHttpCallback call at all.
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }
        });
    }

    /**
     * 并加入ssowsfacehtp补充参数
     *
     * @param httpUrl        网络地址
     * @param urlParams      请求参数
     * @param iSHttpCallback 网络请求回调
     */
    public static void HttpStatusPostRequest(final String httpUrl, Map<String, Object> urlParams,
                                             final ISHttpCallback iSHttpCallback) {
        final String url = httpUrl;
        final Map<String, Object> params = SSOUtils.addRequestParam(urlParams);
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(null);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);

        // Same envelope rules as the GET method, but parsed with org.json field by field, so a
        // missing field keeps its default (status 0, msg "", data "") instead of failing the whole
        // parse.
        HttpHelper.getInstance().post(url, null, params, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String returnBase) {
                try {
                    JSONObject jsonObject = null;
                    // A body that is not a JSON object throws here and ends in the outer catch
                    // with the parse-error resource id.
                    jsonObject = new JSONObject(returnBase);
                    int status = 0;
                    try {
                        // A missing or non-numeric status stays 0 and therefore counts as a
                        // failure.
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String msg = "";
                    try {
                        msg = jsonObject.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Object data = "";
                    try {
                        // org.json throws for a missing key, so data then stays "" and a
                        // status-200 reply without data is passed on as onSuccess("").
                        data = jsonObject.get("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // {"status":200,"data":{"id":1}} gives onSuccess("{\"id\":1}"), because the
                    // nested JSONObject prints as JSON text; {"status":401,"msg":"expired"} gives
                    // onFailure("expired").
                    if (status != 200 || data == null) {
                        iSHttpCallback.onFailure(msg);
                    } else {
                        iSHttpCallback.onSuccess(String.valueOf(data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, including one thrown by the caller's onSuccess, becomes
                    // the parse-error resource id.
                    iSHttpCallback.onFailure(R.string.http_data_dispose_error);
                }
            }

            @Override
            public void onFail(String exception, String errMsg) {
                // As in the GET method, only the first argument reaches the caller.
                iSHttpCallback.onFailure(exception);
            }

            @Override
            public void onFail(int code, String errMsg) {
                iSHttpCallback.onFailure(code);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }
        });
    }

    /**
     * get 异步请求
     *
     * @param url
     * @param head
     * @param params
     * @param callback
     * @param args
     * @param <T>
     * @return
     */
    public static <T> Cancelable get(String url, Map<String, String> head,
                                     Map<String, Object> params, CommonHttpCallback<T> callback,
                                     Object... args) {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        // Extra args go to HttpHelper unchanged, and its Cancelable is returned so the caller can
        // stop the request.
        return HttpHelper.getInstance().get(url, head, params, callback, args);
    }


    /**
     * post 异步请求
     *
     * @param url
     * @param head
     * @param params
     * @param callback
     * @param args
     * @param <T>
     * @return
     */
    public static <T> Cancelable post(String url, Map<String, String> head,
                                      Map<String, Object> params, CommonHttpCallback<T> callback,
                                      Object... args) {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        // Same logging as get; the callback receives the response without any envelope handling.
        return HttpHelper.getInstance().post(url, head, params, callback, args);
    }

    /**
     * get 同步请求
     *
     * @param url
     * @param head
     * @param params
     * @param resultType
     * @param objects
     * @param <T>
     * @return
     * @throws Throwable
     */
    public static <T> T getSync(String url, Map<String, String> head,
                                Map<String, Object> params, Class<T> resultType, Object... objects)
            throws Throwable {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        // Returns the response typed as resultType; anything HttpHelper throws reaches the caller,
        // after the debug entry has already been added.
        return HttpHelper.getInstance().getSync(url, head, params, resultType, objects);
    }

    /**
     * post 同步请求
     *
     * @param url
     * @param head
     * @param params
     * @param resultType
     * @param objects
     * @param <T>
     * @return
     * @throws Throwable
     */
    public static <T> T postSync(String url, Map<String, String> head,
                                 Map<String, Object> params, Class<T> resultType, Object... objects)
            throws Throwable {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        // Synchronous POST counterpart of getSync, with the same logging and error propagation.
        return HttpHelper.getInstance().postSync(url, head, params, resultType, objects);
    }

    /**
     * post 异步请求 发送的data类型是json
     *
     * @param url
     * @param head
     * @param params
     * @param callback
     * @param args
     * @param <T>
     * @return
     */
    public static <T> Cancelable postByJson(String url,
                                            Map<String, String> head, Map<String, Object> params,
                                            Object body, CommonHttpCallback<T> callback, Object... args) {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        // The debug entry records params and head but not body, so the JSON payload does not show
        // in the debug list.
        return HttpHelper.getInstance().postByJson(url, head, params, body, callback, args);
    }

    public static <T> Cancelable upload(String url,
                                        Map<String, String> head, List<KeyValue> paramsList,
                                        CommonHttpCallback<T> callback, Object... args) {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        // A multipart upload is a list of key/value fields rather than a map, so it is stored with
        // setParamsList.
        debugUrlBean.setParamsList(paramsList);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        return HttpHelper.getInstance().upload(url, head, paramsList, callback, args);
    }

    public static Cancelable download(String url,
                                      Map<String, String> head, Map<String, Object> params,
                                      CommonHttpCallback<File> callback, Object... args) {
        // 打印地址和参数
        DebugUrlBean debugUrlBean = new DebugUrlBean();
        debugUrlBean.setUrl(url);
        debugUrlBean.setParams(params);
        debugUrlBean.setHead(head);
        debugUrlBean.setCreatTime(new Date());
        debugUrlBean.setUrlType(0);
        DataHolder.getInstance().addDebugUrlList(debugUrlBean);
        // The callback is typed to File, so success delivers the downloaded file instead of
        // response text.
        return HttpHelper.getInstance().download(url, head, params, callback, args);
    }

}
