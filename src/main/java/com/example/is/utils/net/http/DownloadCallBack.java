/*
 * Callback for a download: typed result, failure without detail, progress.
 */
package com.example.is.utils.net.http;

public interface DownloadCallBack<T> {

    public void onSuccess(T result);

    public void onFail();

    public void onProgress(double progress);

}
