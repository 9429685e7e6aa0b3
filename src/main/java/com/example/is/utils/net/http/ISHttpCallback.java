/*
 * Results of ISHttpUtils status requests: unwrapped data, or failure as text or an int.
 */
package com.example.is.utils.net.http;

public interface ISHttpCallback {

    void onSuccess(String data);

    void onFailure(String errorStr);

    void onFailure(int errorStrId);
}
