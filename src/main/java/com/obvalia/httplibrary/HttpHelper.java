/*
 * Provides a process-wide facade that forwards every FrameHttpProcessor call unchanged to the
 * processor registered through init, so callers use this class instead of a concrete HTTP
 * framework. init must run before any request method, because until then mFrameHttpProcessor is
 * null and every forwarded call throws NullPointerException. The processor is static, so a later
 * init call also redirects requests made through the existing singleton.
 */
package com.obvalia.httplibrary;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 网络请求中心类
 */
public class HttpHelper implements FrameHttpProcessor {
    private static HttpHelper instance;
    /**
     * This field is static and separate from the instance, so init works whether it runs before or
     * after getInstance.
     */
    private static FrameHttpProcessor mFrameHttpProcessor;

    private HttpHelper() {

    }

    /**
     * 接入联网框架，第一步，网络请求的处理类
     *
     * @param frameHttpProcessor
     */
    public static void init(FrameHttpProcessor frameHttpProcessor) {
        mFrameHttpProcessor = frameHttpProcessor;
    }

    public static HttpHelper getInstance() {
        // Every call takes the class lock, so concurrent first calls still create only one
        // instance.
        synchronized (HttpHelper.class) {
            if (instance == null) {
                instance = new HttpHelper();
            }
        }
        return instance;
    }

    @Override
    public <T> Cancelable get(String url, Map<String, String> headers, Map<String, Object> params, CommonHttpCallback<T> callBack, Object... objs) {
        // The varargs objs array is passed on as the array itself, so the processor receives the
        // caller's extras unchanged.
        return mFrameHttpProcessor.get(url, headers, params, callBack, objs);
    }

    @Override
    public <T> Cancelable post(String url, Map<String, String> headers, Map<String, Object> params, CommonHttpCallback<T> callBack, Object... objs) {
        return mFrameHttpProcessor.post(url, headers, params, callBack, objs);
    }

    @Override
    public <T> T getSync(String url, Map<String, String> headers, Map<String, Object> params, Class<T> tClass, Object... objs) throws Throwable {
        return mFrameHttpProcessor.getSync(url, headers, params, tClass, objs);
    }

    @Override
    public <T> T postSync(String url, Map<String, String> headers, Map<String, Object> params, Class<T> tClass, Object... objs) throws Throwable {
        return mFrameHttpProcessor.postSync(url, headers, params, tClass, objs);
    }

    @Override
    public <T> Cancelable postByJson(String url, Map<String, String> headers, Map<String, Object> params, Object jsonBean, CommonHttpCallback<T> callBack, Object... objs) {
        return mFrameHttpProcessor.postByJson(url, headers, params, jsonBean, callBack, objs);
    }

    /**
     * 上传文件
     */
    public <T> Cancelable upload(String url, Map<String, String> headers, List<KeyValue> params, final CommonHttpCallback<T> callBack, Object... objs) {
        return mFrameHttpProcessor.upload(url, headers, params, callBack, objs);
    }

    /**
     * 下载文件
     */
    public Cancelable download(String url, Map<String, String> headers, Map<String, Object> params, final CommonHttpCallback<File> callBack, Object... objs) {
        return mFrameHttpProcessor.download(url, headers, params, callBack, objs);
    }

}
