// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate;

/**
 * Outcome of an asynchronous chat call (login, logout, sending a message, binding a push token).
 */
public interface EMCallBack {

    void onSuccess();

    /**
     * @param code  one of the {@link EMError} codes
     * @param error a readable reason
     */
    void onError(int code, String error);

    /** Progress of an upload or a long call; the in-process stand-in never reports partial progress. */
    default void onProgress(int progress, String status) {
    }
}
