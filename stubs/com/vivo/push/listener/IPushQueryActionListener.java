// Stand-in for vivo push's query listener (com.vivo.push.listener.IPushQueryActionListener, not served by any registry).
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer errorCode);
}
