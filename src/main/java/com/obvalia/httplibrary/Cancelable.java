package com.obvalia.httplibrary;

/**
 * 请求任务
 */
public interface Cancelable {
    /**
     * 取消任务
     */
    public void cancel();

    /**
     * 是否已经被取消了
     *
     * @return
     */
    public boolean isCancelled();
}
