/*
 * Wraps an xUtils Callback.Cancelable as this library's Cancelable, and both cancel and
 * isCancelled delegate directly to the wrapped task handle.
 */
package com.obvalia.httplibrary.examples;

import com.obvalia.httplibrary.Cancelable;

import org.xutils.common.Callback;

public class XutilsCancelable implements Cancelable {
    private Callback.Cancelable cancelable;

    public XutilsCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void cancel() {
        cancelable.cancel();
    }

    @Override
    public boolean isCancelled() {
        return cancelable.isCancelled();
    }
}
