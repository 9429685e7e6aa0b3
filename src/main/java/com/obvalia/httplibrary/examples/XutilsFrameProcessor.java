/*
 * Adapts the FrameHttpProcessor contract onto the xUtils3 client reached through x.http(). Every
 * public method builds its own RequestParams from the url, params and headers. It then scans the
 * trailing data varargs for options, applies one RequestConfig through setRequestConfig (or a
 * method-specific default), and starts the request. Asynchronous methods wrap the xUtils
 * Callback.Cancelable in XutilsCancelable and translate xUtils callbacks into CommonHttpCallback
 * calls. Synchronous methods block and return the converted body or throw. No state lives in the
 * processor itself, so each call is independent of the others.
 */
package com.obvalia.httplibrary.examples;

import android.util.Log;

import com.google.gson.Gson;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.httplibrary.Cancelable;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.FrameHttpProcessor;
import com.obvalia.httplibrary.KeyValue;
import com.obvalia.httplibrary.R;
import com.obvalia.httplibrary.RequestConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RedirectHandler;
import org.xutils.http.request.UriRequest;
import org.xutils.x;

/**
 * 基于xutils3的网络请求实现
 *
 */
public class XutilsFrameProcessor implements FrameHttpProcessor {

    /**
     * Sends params as URL query-string parameters, not as a body, so a File value here becomes
     * only its path text through toString.
     */
    @Override
    public <T> Cancelable get(String url, final Map<String, String> headers, final Map<String, Object> params,
                              final CommonHttpCallback<T> callback, Object... data) {
        RequestParams requestParams = new RequestParams(url);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with a null key or a null value are skipped rather than sent as empty
                // parameters.
                if (entry.getKey() != null && entry.getValue() != null) {
                    requestParams.addQueryStringParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Headers are copied as given, with no null filtering, unlike the params loop
                // above.
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Only the first RequestConfig found in data is applied. Any later RequestConfig, and
        // every value of another type, falls into the else branch, where it is only logged and
        // otherwise ignored.
        boolean isSetRequestConfig = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else {
                Log.e("cjqlog", "get for() param");

            }
        }

        // With no RequestConfig supplied, caching is switched on and the timeouts and cache time
        // are whatever a fresh RequestConfig holds.
        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setNeedCache(true);
            setRequestConfig(requestParams, requestConfig);
        }

        // The body is requested as a String, so CommonHttpCallback receives raw text and does any
        // parsing itself.
        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                // Progress is pushed to 100 before onCancelled so a progress display ends full
                // even when the request is cancelled.
                callback.onRequestProgress(100);
                callback.onCancelled();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // An HttpException carries the server status, so a 404 response gives
                // onFailure(network_error, "404"). Any other throwable, such as a connection or
                // timeout error, is reported with the code "-1".
                if (arg0 instanceof HttpException) {
                    String errorCode = String.valueOf(((HttpException) arg0).getCode());
                    callback.onFailure(R.string.network_error, errorCode);
                } else {
                    callback.onFailure(R.string.network_error, "-1");
                }
            }

            @Override
            public void onFinished() {
                // The final progress is reported as the whole number 100 before onRequestFinish,
                // whatever progress was sent earlier.
                callback.onRequestProgress(100);
                callback.onRequestFinish();
            }

            @Override
            public void onSuccess(String arg0) {
                // A body rejected by IsStringUtil.isEmpty is dropped silently. The caller then
                // sees no success and no failure, only the progress and finish calls from
                // onFinished.
                if (!IsStringUtil.isEmpty(arg0)) {
                    callback.onRequestSuccess(arg0);
                }
            }
        });

        // Wrapping hides the xUtils Cancelable type, so callers cancel through the project's own
        // Cancelable interface.
        return new XutilsCancelable(cancelable);
    }

    /**
     * Same flow as get, except params go into the request body, which lets File values be sent as
     * file parts.
     */
    @Override
    public <T> Cancelable post(String url, final Map<String, String> headers, final Map<String, Object> params,
                               final CommonHttpCallback<T> callback, Object... data) {
        RequestParams requestParams = new RequestParams(url);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // A File value is added as a file body part; continue keeps it from also being
                    // added as its toString text below.
                    if (entry.getValue() instanceof File) {
                        requestParams.addBodyParameter(entry.getKey(), (File) entry.getValue());
                        continue;
                    }

                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Same single-RequestConfig rule as in get: only the first instance counts, and everything
        // else is just logged.
        boolean isSetRequestConfig = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else {
                Log.e("cjqlog", "post for() param");

            }
        }

        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setNeedCache(true);
            setRequestConfig(requestParams, requestConfig);
        }
        // Starts an asynchronous POST whose callbacks follow the same mapping as get.
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                callback.onRequestProgress(100);
                callback.onCancelled();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // As in get, the HTTP status code becomes the failure code, and any non-HTTP error
                // becomes "-1".
                if (arg0 instanceof HttpException) {
                    String errorCode = String.valueOf(((HttpException) arg0).getCode());
                    callback.onFailure(R.string.network_error, errorCode);
                } else {
                    callback.onFailure(R.string.network_error, "-1");
                }
            }

            @Override
            public void onFinished() {
                callback.onRequestProgress(100);
                callback.onRequestFinish();
            }

            @Override
            public void onSuccess(String arg0) {
                // Empty bodies are again swallowed without a success or failure call.
                if (!IsStringUtil.isEmpty(arg0)) {
                    callback.onRequestSuccess(arg0);
                }
            }
        });

        return new XutilsCancelable(cancelable);

    }

    /**
     * Blocks the calling thread until the response arrives. Unlike get, params are added as body
     * parameters, and File values become file parts.
     */
    @Override
    public <T> T getSync(String url, final Map<String, String> headers, final Map<String, Object> params,
                         final Class<T> type, Object... data) throws Throwable {
        RequestParams requestParams = new RequestParams(url);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (entry.getValue() instanceof File) {
                        requestParams.addBodyParameter(entry.getKey(), (File) entry.getValue());
                        continue;
                    }

                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Uses the same RequestConfig selection as the asynchronous methods, with a cache-enabled
        // default when none is given.
        boolean isSetRequestConfig = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else {
                Log.e("cjqlog", "post for() param");

            }
        }

        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setNeedCache(true);
            setRequestConfig(requestParams, requestConfig);
        }

        // Conversion of the response to type is left to xUtils itself. Any network or HTTP error
        // is thrown to the caller as a Throwable.
        return x.http().getSync(requestParams, type);
    }

    /**
     * Sends params as body parameters and also serializes jsonDataObject with Gson as the JSON
     * request body. Headers and RequestConfig are applied afterwards, in the same way as in post.
     */
    @Override
    public <T> Cancelable postByJson(String url, final Map<String, String> headers, final Map<String, Object> params,
                                     Object jsonDataObject, final CommonHttpCallback<T> callback, Object... data) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (entry.getValue() instanceof File) {
                        requestParams.addBodyParameter(entry.getKey(), (File) entry.getValue());
                        continue;
                    }

                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        // Marks the body content as JSON, so the string set below is sent as the request body with
        // a JSON content type.
        requestParams.setAsJsonContent(true);

        // Gson writes a null jsonDataObject as the text "null". A serialization exception is only
        // printed, and the request still goes out without that body content.
        try {
            requestParams.setBodyContent(new Gson().toJson(jsonDataObject));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // The first RequestConfig wins; remaining data values are logged and ignored.
        boolean isSetRequestConfig = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else {
                Log.e("cjqlog", "post for() param");

            }
        }

        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setNeedCache(true);
            setRequestConfig(requestParams, requestConfig);
        }

        // Uses the same callback mapping as post, including dropping an empty success body.
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                callback.onRequestProgress(100);
                callback.onCancelled();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (arg0 instanceof HttpException) {
                    String errorCode = String.valueOf(((HttpException) arg0).getCode());
                    callback.onFailure(R.string.network_error, errorCode);
                } else {
                    callback.onFailure(R.string.network_error, "-1");
                }
            }

            @Override
            public void onFinished() {
                callback.onRequestProgress(100);
                callback.onRequestFinish();
            }

            @Override
            public void onSuccess(String arg0) {
                if (!IsStringUtil.isEmpty(arg0)) {
                    callback.onRequestSuccess(arg0);
                }
            }
        });

        return new XutilsCancelable(cancelable);
    }

    /**
     * Blocks until done, fetches the body as a String, then parses it with Gson into type. Both
     * network errors and Gson parse errors propagate to the caller.
     */
    @Override
    public <T> T postSync(String url, final Map<String, String> headers, final Map<String, Object> params,
                          final Class<T> type, Object... data) throws Throwable {
        RequestParams requestParams = new RequestParams(url);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (entry.getValue() instanceof File) {
                        requestParams.addBodyParameter(entry.getKey(), (File) entry.getValue());
                        continue;
                    }

                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        boolean isSetRequestConfig = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else {
                Log.e("cjqlog", "post for() param");

            }
        }

        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setNeedCache(true);
            setRequestConfig(requestParams, requestConfig);
        }

        // The body is fetched as plain text so Gson, not xUtils, decides how it maps onto type.
        String newString = x.http().postSync(requestParams, String.class);
        // Gson returns null for an empty body and throws a JsonSyntaxException when the text does
        // not match type.
        return new Gson().fromJson(newString, type);
    }

    /**
     * Takes a List of KeyValue instead of a Map, so one key may appear several times, for example
     * several files under one field name.
     */
    @Override
    public <T> Cancelable upload(String url, final Map<String, String> headers, final List<KeyValue> params,
                                 final CommonHttpCallback<T> callback, Object... data) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null && params.size() > 0) {
            for (KeyValue keyValue : params) {
                if (keyValue.getKey() != null && keyValue.getValue() != null) {
                    if (keyValue.getValue() instanceof File) {
                        requestParams.addBodyParameter(keyValue.getKey(), (File) keyValue.getValue());
                        continue;
                    }

                    // String.valueOf is used for non-File values; entries with a null key or value
                    // are skipped beforehand.
                    requestParams.addBodyParameter(keyValue.getKey(), String.valueOf(keyValue.getValue()));
                }
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Only the first RequestConfig in data applies; other values are logged.
        boolean isSetRequestConfig = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else {
                Log.e("cjqlog", "upload for() param");

            }
        }

        // Default upload settings: 60 * 1000 ms, which is 60 seconds, for both the read and
        // connect timeouts, with caching off so the POST response is not reused.
        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setReadTimeout(60 * 1000);
            requestConfig.setConnectTimeout(60 * 1000);
            requestConfig.setNeedCache(false);
            setRequestConfig(requestParams, requestConfig);
        }

        // Forces a multipart/form-data body even when every part is plain text.
        requestParams.setMultipart(true);

        // A ProgressCallback is used so onLoading can report upload progress.
        Callback.Cancelable cancelable = x.http().post(requestParams, new Callback.ProgressCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                // Unlike get and post, cancellation sends no final progress here; progress 100
                // arrives only through onFinished.
                callback.onCancelled();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                if (arg0 instanceof HttpException) {
                    String errorCode = String.valueOf(((HttpException) arg0).getCode());
                    callback.onFailure(R.string.network_error, errorCode);
                } else {
                    callback.onFailure(R.string.network_error, "-1");
                }
            }

            @Override
            public void onFinished() {
                callback.onRequestProgress(100);
                callback.onRequestFinish();
            }

            @Override
            public void onSuccess(String arg0) {
                // There is no empty-body check here, so an empty response still reaches
                // onRequestSuccess.
                callback.onRequestSuccess(arg0);
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is a fraction from 0 to 1, for example 512 of 2048 bytes gives 0.25. A
                // total of 0 gives NaN or Infinity because the division is in double.
                callback.onRequestProgress(current / (double) total);
            }
        });

        return new XutilsCancelable(cancelable);
    }

    /**
     * Downloads the url with GET into a file. The data varargs may carry a RequestConfig, a String
     * save path and a Boolean auto-rename flag, and the first of each type is used.
     */
    @Override
    public Cancelable download(String url, final Map<String, String> headers, final Map<String, Object> params,
                               final CommonHttpCallback<File> callback, Object... data) {
        RequestParams requestParams = new RequestParams(url);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    if (entry.getValue() instanceof File) {
                        requestParams.addBodyParameter(entry.getKey(), (File) entry.getValue());
                        continue;
                    }

                    requestParams.addBodyParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Each flag lets only the first value of its type take effect. Unmatched or repeated
        // values are skipped without logging, unlike the other methods.
        boolean isSetFile = false;
        boolean isSetRequestConfig = false;
        boolean iSetAutoRename = false;
        for (Object value : data) {
            if (value instanceof RequestConfig && !isSetRequestConfig) {
                setRequestConfig(requestParams, (RequestConfig) value);
                isSetRequestConfig = true;
            } else if (value instanceof String && !isSetFile) {
                requestParams.setSaveFilePath(String.valueOf(value));
                isSetFile = true;
            } else if (value instanceof Boolean && !iSetAutoRename) {
                requestParams.setAutoRename((Boolean) value);
                iSetAutoRename = true;
            }
        }

        // With no save path given, the file goes under ISPT_PATH plus FILE_SAVE_DIR_USER plus
        // "/file/", named after the last segment of the url.
        if (!isSetFile) {

            String filePath = ISConstant.FILE_SAVE_DIR_USER + "/file/";

            String[] list;
            // 分割
            list = url.split("/");
            String fileName;
            // String.split drops trailing empty strings, so a url ending in "/" yields its
            // previous segment. A url of only "/" splits into an empty array, and then the whole
            // url is used as the name.
            if (list.length > 0) {
                fileName = list[list.length - 1];
            } else {
                fileName = url;
            }

            requestParams.setSaveFilePath(ISConstant.ISPT_PATH + filePath + File.separator + fileName);
            // This overrides any Boolean auto-rename taken from data, because a default path
            // always turns auto-rename off.
            requestParams.setAutoRename(false);
        }

        // Default download settings match upload: 60 second timeouts and no caching.
        if (!isSetRequestConfig) {
            RequestConfig requestConfig = new RequestConfig();
            requestConfig.setReadTimeout(60 * 1000);
            requestConfig.setConnectTimeout(60 * 1000);
            requestConfig.setNeedCache(false);
            setRequestConfig(requestParams, requestConfig);
        }

        // On a redirect, the same RequestParams, with its headers and save path, is pointed at the
        // Location header. If Location is empty, the params are returned with their current uri.
        requestParams.setRedirectHandler(new RedirectHandler() {
            @Override
            public RequestParams getRedirectParams(UriRequest uriRequest) throws Throwable {
                RequestParams params = uriRequest.getParams();
                String sLocation = uriRequest.getResponseHeader("Location");
                if (!IsStringUtil.isEmpty(sLocation)) {
                    params.setUri(sLocation);
                }
                return params;
            }
        });

        // Typed as File, so onSuccess receives the saved file rather than its content.
        Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onCancelled(CancelledException arg0) {
                // As in upload, cancellation reports no progress of its own.
                callback.onCancelled();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Errors map to status codes, or to "-1", in the same way as the other methods.
                if (arg0 instanceof HttpException) {
                    String errorCode = String.valueOf(((HttpException) arg0).getCode());
                    callback.onFailure(R.string.network_error, errorCode);
                } else {
                    callback.onFailure(R.string.network_error, "-1");
                }
            }

            @Override
            public void onFinished() {
                callback.onRequestProgress(100);
                callback.onRequestFinish();
            }

            @Override
            public void onSuccess(File arg0) {
                // The saved File is passed on without any existence or size check.
                callback.onRequestSuccess(arg0);
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Reports the same 0 to 1 fraction as upload, with the same NaN or Infinity result
                // when total is 0.
                callback.onRequestProgress(current / (double) total);

            }
        });

        return new XutilsCancelable(cancelable);
    }

    /**
     * Copies the timeouts onto the request and picks the cache age. The callers' flags make this
     * run at most once per request.
     */
    private void setRequestConfig(RequestParams requestParams, RequestConfig requestConfig) {
        requestParams.setConnectTimeout(requestConfig.getConnectTimeout());
        requestParams.setReadTimeout(requestConfig.getReadTimeout());

        // With caching on, the cache age is set to getCacheTime. With caching off it is set to 0,
        // so any earlier value on this RequestParams is cleared.
        if (requestConfig.isNeedCache()) {
            requestParams.setCacheMaxAge(requestConfig.getCacheTime());

        } else {
            requestParams.setCacheMaxAge(0);

        }
    }
}
