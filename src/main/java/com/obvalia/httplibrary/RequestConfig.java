/*
 * Holds per-request timeout and cache settings. Each int field starts at -1, and a negative value
 * makes its getter fall back to 30000 for the connect and read timeouts or 15000 for the cache
 * time.
 */
package com.obvalia.httplibrary;

/**
 * 请求内容配置类
 */
public class RequestConfig {

    private final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
    private final int DEFAULT_READ_TIMEOUT = 30 * 1000;
    private final int DEFAULT_CACHE_TIME = 15 * 1000;

    private int connectTimeout = -1;
    private int readTimeout = -1;
    /**
     * needCache has no fallback and stays false until it is set.
     */
    private boolean needCache = false;
    private int cacheTime = -1;

    public RequestConfig() {

    }

    public int getConnectTimeout() {
        // Zero counts as a set value and is returned as is. For example, setConnectTimeout(0)
        // yields 0, while setConnectTimeout(-5) yields 30000.
        if (connectTimeout < 0) {
            return DEFAULT_CONNECT_TIMEOUT;
        }
        return connectTimeout;
    }

    public void setConnectTimeout(int time) {
        this.connectTimeout = time;
    }

    public int getReadTimeout() {
        if (readTimeout < 0) {
            return DEFAULT_READ_TIMEOUT;
        }
        return readTimeout;
    }

    public void setReadTimeout(int time) {
        this.readTimeout = time;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public int getCacheTime() {
        if (cacheTime < 0) {
            return DEFAULT_CACHE_TIME;
        }
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }
}
