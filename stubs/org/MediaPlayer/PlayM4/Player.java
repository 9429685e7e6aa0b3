// Stand-in for Hikvision's PlayM4 player (org.MediaPlayer.PlayM4, native decoder and renderer, not served by any
// registry). Ports are handed out and freed as by the real player; there is no decoder, so opening a stream
// fails with PLAYM4_SYS_NOT_SUPPORT and the calls that need an open stream fail with PLAYM4_ORDER_ERROR.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

public class Player {

    public static final int PLAYM4_NOERROR = 0;
    public static final int PLAYM4_PARA_OVER = 1;
    public static final int PLAYM4_ORDER_ERROR = 2;
    public static final int PLAYM4_SYS_NOT_SUPPORT = 16;

    /** Number of ports the player manages (0 .. MAX_PORT - 1). */
    public static final int MAX_PORT = 500;

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    private static final Player INSTANCE = new Player();

    private final boolean[] portUsed = new boolean[MAX_PORT];
    private final int[] portError = new int[MAX_PORT];
    private int lastError = PLAYM4_NOERROR;

    public static Player getInstance() {
        return INSTANCE;
    }

    /** Returns the lowest free port, or -1 when all are taken. */
    public synchronized int getPort() {
        for (int port = 0; port < MAX_PORT; port++) {
            if (!portUsed[port]) {
                portUsed[port] = true;
                portError[port] = PLAYM4_NOERROR;
                lastError = PLAYM4_NOERROR;
                return port;
            }
        }
        lastError = PLAYM4_PARA_OVER;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (!valid(port)) {
            return false;
        }
        portUsed[port] = false;
        return true;
    }

    /** The error of the last call on this port; for a port that is not held, the player's last error. */
    public synchronized int getLastError(int port) {
        return port >= 0 && port < MAX_PORT && portUsed[port] ? portError[port] : lastError;
    }

    public synchronized boolean renderPrivateData(int port, int privateType, int flag) {
        return accept(port);
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return accept(port);
    }

    public synchronized boolean setSecretKey(int port, int keyType, byte[] secretKey, int keyLen) {
        return accept(port);
    }

    public synchronized boolean setDisplayBuf(int port, int frameNum) {
        return accept(port);
    }

    /** There is no decoder to take the stream. */
    public synchronized boolean openStream(int port, byte[] fileHeadBuf, int size, int bufPoolSize) {
        return valid(port) && fail(port, PLAYM4_SYS_NOT_SUPPORT);
    }

    public synchronized boolean play(int port, SurfaceHolder holder) {
        return noStream(port);
    }

    public synchronized boolean inputData(int port, byte[] buf, int size) {
        return noStream(port);
    }

    public synchronized boolean playSound(int port) {
        return noStream(port);
    }

    public synchronized boolean getSystemTime(int port, MPSystemTime systemTime) {
        return noStream(port);
    }

    public synchronized boolean closeStream(int port) {
        return noStream(port);
    }

    /** Nothing plays on a port without a stream, so stopping it succeeds. */
    public synchronized boolean stop(int port) {
        return accept(port);
    }

    /** No port plays sound, so there is none to stop. */
    public synchronized boolean stopSound() {
        lastError = PLAYM4_NOERROR;
        return true;
    }

    private boolean valid(int port) {
        if (port < 0 || port >= MAX_PORT || !portUsed[port]) {
            lastError = PLAYM4_PARA_OVER;
            return false;
        }
        return true;
    }

    private boolean accept(int port) {
        if (!valid(port)) {
            return false;
        }
        portError[port] = PLAYM4_NOERROR;
        return true;
    }

    /** No stream is ever opened, so calls that need one fail with an order error. */
    private boolean noStream(int port) {
        return valid(port) && fail(port, PLAYM4_ORDER_ERROR);
    }

    private boolean fail(int port, int error) {
        portError[port] = error;
        lastError = error;
        return false;
    }
}
