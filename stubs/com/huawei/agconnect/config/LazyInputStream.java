// Stand-in for AppGallery Connect's lazy config stream (com.huawei.agconnect.config.LazyInputStream, not served by
// a registry the build uses). The subclass opens the stream in get(Context); loadInputStream() opens it once.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {

    private final Context context;
    private InputStream inputStream;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    public final synchronized InputStream loadInputStream() {
        if (inputStream == null) {
            inputStream = get(context);
        }
        return inputStream;
    }
}
