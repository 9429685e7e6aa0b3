// Stand-in for vivo push's action listener (com.vivo.push.IPushActionListener, not served by any registry).
package com.vivo.push;

public interface IPushActionListener {
    /** 0 on success, else vivo's state code. */
    void onStateChanged(int state);
}
