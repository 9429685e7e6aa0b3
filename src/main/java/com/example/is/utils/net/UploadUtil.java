/*
 * Uploads a single file as a multipart field named "file" to the given URL through
 * ISHttpUtils.upload, with no headers. The call is fire-and-forget: nothing is returned to the
 * caller, the server response is only logged, and failure, cancel and progress callbacks do
 * nothing.
 */
package com.example.is.utils.net;

import android.util.Log;

import com.example.is.utils.net.http.ISHttpUtils;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.httplibrary.KeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadUtil {

    private static final String TAG = "uploadFile";

    /**
     * Returns immediately without a handle, so the caller cannot cancel the upload or learn
     * whether it succeeded.
     */
    public static void uploadFile(File file, String url) {

        List<KeyValue> fileList = new ArrayList<>();
        fileList.add(new KeyValue("file", file));

        ISHttpUtils.upload(url, null, fileList, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Logged at error level, although it records a successful result.
                Log.e(TAG, "result : " + result);
            }

            @Override
            public void onFail(int code, String errMsg) {

            }

            @Override
            public void onFail(String code, String errMsg) {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }
        });
    }
}
