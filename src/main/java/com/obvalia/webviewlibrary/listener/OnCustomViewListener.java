/*
 * Callbacks mirroring WebChromeClient's custom-view show and hide hooks, so a host can handle
 * them.
 */
package com.obvalia.webviewlibrary.listener;

import android.view.View;
import android.webkit.WebChromeClient;

public interface OnCustomViewListener {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
