/*
 * Passes a WebView's page-load progress, reported from 0 to 100, to a host.
 */
package com.obvalia.webviewlibrary.listener;

import android.webkit.WebView;

public interface OnProgressChangeListener {
    void onProgressChanged(WebView webView, int newProgress);
}
