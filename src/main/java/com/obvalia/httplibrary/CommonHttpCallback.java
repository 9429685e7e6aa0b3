/*
 * Turns the untyped IDataCallBack results into typed callbacks. A subclass fixes T by extending
 * this class with a concrete type argument. onRequestSuccess reads that argument by reflection and
 * then either passes a String or File result through unchanged or parses the result's string form
 * with Gson. Every other IDataCallBack method forwards to its matching abstract on* method.
 */
package com.obvalia.httplibrary;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求返回数据的所有回调方法类
 * <T>服务器返回json数据类对象类型
 */
public abstract class CommonHttpCallback<T> implements IDataCallBack {

    public abstract void onSuccess(T result);

    public abstract void onFail(String errorCode, String errorMessage);

    public abstract void onFail(int errorResId, String errorMessage);

    public abstract void onProgress(double progress);

    public abstract void onFinish();

    public abstract void onCancelled();

    @Override
    public void onRequestSuccess(Object result) {
        try {
            Type type = getType(this);
            // The cast to Class needs T to be a plain class. A parameterized T such as List<Foo>
            // throws ClassCastException here, and the catch reports that as a parse failure.
            if (((Class) type).getName().equals(String.class.getName())) {//返回字符串类型时
                onSuccess((T) result);
            } else if (((Class) type).getName().equals(File.class.getName())) {//返回文件类型时
                onSuccess((T) result);
            } else {//返回json类型时
                onSuccess(new Gson().fromJson(String.valueOf(result), type));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection or Gson exception ends up here, and the error code constant is passed
            // in the message argument.
            onFail(R.string.network_error, ErrorCodeUtil.ERROR_DECIPHER_DATA_ERROR);
        }
    }

    @Override
    public void onFailure(String errorCode, String errorMsg) {
        onFail(errorCode, errorMsg);
    }

    @Override
    public void onFailure(int errorCodeStr, String errorMsg) {
        onFail(errorCodeStr, errorMsg);
    }

    @Override
    public void onRequestProgress(double progress) {
        onProgress(progress);
    }

    @Override
    public void onRequestFinish() {
        onFinish();
    }

    @Override
    public void onRequestCancelled() {
        onCancelled();
    }

    /**
     * 获取当前的数据类型
     */
    private Type getType(Object o) {
        // This only works when the runtime class directly extends CommonHttpCallback with a type
        // argument, as in new CommonHttpCallback<User>(){...}. Otherwise the cast throws inside
        // onRequestSuccess's try block.
        Type type = ((ParameterizedType) o.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return type;
    }
}
