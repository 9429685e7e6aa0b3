/*
 * Three ways a host can answer a web file input, each passing the chosen Uris back through the
 * given callback.
 */
package com.obvalia.webviewlibrary.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface OnInputTagListener {

    void gotoChooseImage(ValueCallback<Uri[]> filePathCallback);

    void gotoCamera(ValueCallback<Uri[]> filePathCallback);

    void gotoChooseFile(ValueCallback<Uri[]> filePathCallback);
}
