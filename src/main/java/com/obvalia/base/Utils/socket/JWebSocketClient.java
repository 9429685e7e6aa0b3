/*
 * A WebSocket client built on the Java-WebSocket library with the RFC 6455 draft. Open, message
 * and error events are only logged, while onClose logs and then forwards to the listener set with
 * setListener.
 */
package com.obvalia.base.Utils.socket;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * websocket 客户端: 使用者重写 onMessage(String) 处理收到的文本,
 * 通过 setListener 得知连接关闭 (关闭码、原因、是否由对方关闭)。
 */
public class JWebSocketClient extends WebSocketClient {

    private static final String TAG = "JWebSocketClient";

    /**
     * 连接状态变化的回调
     */
    public interface ClientStateChangeListener {
        /**
         * 连接已关闭
         *
         * @param code   关闭码 (如 1000 正常关闭, 1002 协议错误, 1006 异常断开)
         * @param reason 关闭原因
         * @param remote 是否由服务器一端关闭
         */
        void onClose(int code, String reason, boolean remote);
    }

    /**
     * Volatile because the library calls onClose on its own thread, while setListener may be
     * called from another.
     */
    private volatile ClientStateChangeListener listener;

    public JWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    public void setListener(ClientStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i(TAG, "onOpen: " + getURI());
    }

    @Override
    public void onMessage(String message) {
        Log.i(TAG, "onMessage: " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(TAG, "onClose: " + code + " " + reason + " remote=" + remote);
        // Reading the field once means a concurrent setListener(null) cannot null it between the
        // check and the call.
        ClientStateChangeListener l = listener;
        if (l != null) {
            l.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e(TAG, "onError", ex);
    }
}
