package com.obvalia.httplibrary;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 *网络请求的方法，实现联网框架接入,需要实现网路请求的类
 */
public interface FrameHttpProcessor {

    /**
     * 通过get方式读取数据
     *  @param url          接口地址
     * @param headers      需要添加的请求头
     * @param params       接口参数
     * @param callBack     请求结果回调
     * @param objs         可扩展的东西
     */
    public <T> Cancelable get(String url, Map<String, String> headers, Map<String, Object> params, CommonHttpCallback<T> callBack, Object... objs);

    /**
     * 通过post方式提交数据（表单提交）
     * @param url           接口地址
     * @param headers       需要添加的请求头
     * @param params        接口参数
     * @param callBack      请求结果回调
     * @param objs          可扩展的东西
     */

    public <T> Cancelable post(String url, Map<String, String> headers, Map<String, Object> params, CommonHttpCallback<T> callBack, Object... objs);

    /**
     * 同步的get请求
     */
    public <T> T getSync(String url, Map<String, String> headers, Map<String, Object> params, Class<T> tClass, Object... objs) throws Throwable;

    /**
     * 同步的post请求
     */
    public <T> T postSync(String url, Map<String, String> headers, Map<String, Object> params, Class<T> tClass, Object... objs) throws Throwable;

    /**
     *通过post的方式提交(json方式)
     * @param url           接口地址
     * @param headers       需要添加的请求头
     * @param params        接口参数
     * @param jsonBean      json对象
     * @param callBack      请求结果回调
     * @param objs          可扩展的东西
     */

    public <T> Cancelable postByJson(String url, Map<String, String> headers, Map<String, Object> params, Object jsonBean, final CommonHttpCallback<T> callBack, Object... objs);

    /**
     * 通过post带文件参数方式提交（multipart/form-data格式）
     * @param url           接口地址
     * @param headers       需要添加的请求头
     * @param params        接口参数
     * @param callBack      请求结果回调
     * @param objs          可扩展的东西
     */
    public <T> Cancelable upload(String url, Map<String, String> headers, List<KeyValue> params, final CommonHttpCallback<T> callBack, Object... objs);

    /**
     * 通过get方式下载文件
     *
     * @param url           接口地址
     * @param headers       需要添加的请求头
     * @param params        接口参数
     * @param callBack      请求结果回调
     * @param objs          可扩展的东西
     */
    public Cancelable download(String url, Map<String, String> headers, Map<String, Object> params, final CommonHttpCallback<File> callBack, Object... objs);
}
