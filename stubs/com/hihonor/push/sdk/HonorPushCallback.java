// Stand-in for Honor push's result callback (com.hihonor.push.sdk.HonorPushCallback, not served by any registry).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
