/*
 * Immutable pair of a string key and a value of any type, both set once by the constructor and
 * read through getters.
 */
package com.obvalia.httplibrary;

/**
 * 上传请求的一个参数（键值对）
 * 按顺序放进List，同一个键可以出现多次；值为File时作为文件上传，其他值按文本提交
 */
public class KeyValue {

    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
