/*
 * A bound service that holds one WebSocket connection to a fixed base URL followed by a socketId
 * taken from the binding intent or the setter. After binding, a client calls tryConnectWebSocket,
 * which on a new thread waits a second, replaces any existing client and connects on a further
 * thread. Each outcome is broadcast as the isServerConnect extra of the
 * com.obvalia.change_server_state action, and a refused connection queues a retry after a random
 * delay under a minute. The destroyed flag, set in onDestroy, stops queued retries and new
 * connections.
 */
package com.monitor.utils.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obvalia.base.Utils.socket.JWebSocketClient;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.net.URI;
import java.util.Random;

public class TalkWebSocketClientService extends Service {

    public class JWebSocketClientBinder extends Binder {
        public TalkWebSocketClientService getService() {
            return TalkWebSocketClientService.this;
        }
    }

    /**
     * Returned from onBind; bound clients use it to reach this service instance directly.
     */
    public JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    public JWebSocketClient client;
    String socketId;
    String mBaseWebsocketUrl;
    String mLocalVersion;
    private URI uri;
    private JWebSocketClient.ClientStateChangeListener listener;
    /**
     * Volatile because onDestroy writes it on the main thread while connect threads read it.
     */
    private volatile boolean destroyed;
    private static final long HEART_BEAT_RATE = 10 * 1000;//每隔10秒进行一次对长连接的心跳检测

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("cjqlog", "JWebSocketClientService onCreate: ");
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Pending retry and heartbeat callbacks are dropped before closing, so neither runs
        // against a destroyed service.
        requestAgainHandler.removeCallbacks(requestAgainRunnable);
        mHandler.removeCallbacks(heartBeatRunnable);
        // closeBlocking waits for the close handshake, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeConnect();
            }
        }).start();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The URL parts are filled in only here, so tryConnectWebSocket does nothing before
        // binding; without a socketId extra, initWebSocket returns without connecting.
        mLocalVersion = AppInfoUtil.getVersionName(this);
        mBaseWebsocketUrl = "wss://ws.example/websocket/websocket/dmfvoiceWS/";
        socketId = intent.getStringExtra("socketId");
        return mBinder;
    }

    public void tryConnectWebSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!IsStringUtil.isEmpty(mBaseWebsocketUrl)) {
                    initWebSocket(mBaseWebsocketUrl);
                }
            }
        }).start();
    }

    /**
     * Created while the service is constructed, so the retry runnable runs on that thread's looper
     * and starts the connect on a new thread.
     */
    Handler requestAgainHandler = new Handler();
    Runnable requestAgainRunnable = () -> {
        tryConnectWebSocket();
        saveSendInfo2File("send: ", "requestAgain");
    };

    private void requestAgain() {
        if (destroyed)
            return;
        // nextInt(60000) gives 0 to 59,999 ms; for example, 42000 retries after 42 seconds.
        long delay = new Random().nextInt(60000);
        // Removing any queued retry first keeps at most one pending.
        requestAgainHandler.removeCallbacks(requestAgainRunnable);
        requestAgainHandler.postDelayed(requestAgainRunnable, delay);
    }

    /**
     * Synchronized so overlapping attempts, each on its own thread, replace the client one at a
     * time.
     */
    private synchronized void initWebSocket(String websocketUrl) {
        if (client != null) {
            closeConnect();
        }
        if (IsStringUtil.isEmpty(socketId))
            return;
        try {
            // The destroyed check follows the one-second sleep because onDestroy may have run
            // during it.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (destroyed)
            return;
        // No separator is added, so the base URL must end with a slash; a socketId of abc yields
        // the base followed directly by abc.
        uri = URI.create(websocketUrl + socketId);
        client = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("cjqlog", "receive: " + message);
                saveSendInfo2File("receive: ", message);
            }
        };
        // The connect thread keeps this local reference, so a later closeConnect that nulls the
        // field does not affect it.
        final JWebSocketClient newClient = client;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean connected = newClient.connectBlocking();
                    if (!connected) {
                        changeServerState(false);
                        requestAgain();
                        return;
                    }
                    // The state listener is attached only after a successful connect.
                    if (listener != null) {
                        newClient.setListener(listener);
                    }
                    changeServerState(true);
                } catch (Exception e) {
                    changeServerState(false);
                    Log.e("cjqlog", "connectBlocking报错 ");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The finally block nulls the field even if closing throws, so the next attempt always builds
     * a new client.
     */
    public void closeConnect() {
        try {
            if (null != client) {
                client.closeBlocking();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    private Handler mHandler = new Handler();
    /**
     * While the client is open, sends a heartbeat and re-posts itself every 10 seconds; a closed
     * client reports disconnected and reconnects, which also cancels this callback; with no client
     * it reports and reconnects without re-posting.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                if (client.isClosed()) {
                    changeServerState(false);
                    reconnectWs();
                } else {
                    sendHeartData();
                    mHandler.postDelayed(this, HEART_BEAT_RATE);
                }
            } else {
                changeServerState(false);
                tryConnectWebSocket();
                saveSendInfo2File("send: ", "定时判断：client已为空");
            }
        }
    };

    private void reconnectWs() {
        mHandler.removeCallbacks(heartBeatRunnable);
        new Thread() {
            @Override
            public void run() {
                try {
                    tryConnectWebSocket();
                    saveSendInfo2File("send: ", "reconnectWs");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void changeServerState(boolean isConnect) {
        Intent intent = new Intent();
        intent.setAction("com.obvalia.change_server_state");
        intent.putExtra("isServerConnect", isConnect);
        sendBroadcast(intent);
    }

    private void sendHeartData() {

    }

    /**
     * Null or empty data is ignored, and data sent while the client is missing or not open is
     * dropped.
     */
    public void sendDataToSocket(String data) {
        if (TextUtils.isEmpty(data))
            return;
        if (null != client && client.isOpen()) {
            client.send(data);
        }
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public void saveSendInfo2File(String action, String info) {
    }

    public void setListener(JWebSocketClient.ClientStateChangeListener listener) {
        this.listener = listener;
    }
}
