// Stand-in for Dahua's PlaySDK (com.company.PlaySDK.IPlaySDK, native decoder and renderer, not served by any
// registry). Calls return non-zero for success and 0 for failure, as the real ones do. Ports are handed out as by
// the real player; there is no decoder, so PLAYOpenStream fails and the calls that need an open stream fail too.
package com.company.PlaySDK;

import android.view.SurfaceView;

public class IPlaySDK {

    /** Ports the player manages: 1 .. MAX_PORT - 1. */
    public static final int MAX_PORT = 501;

    private static final boolean[] portUsed = new boolean[MAX_PORT];

    /** Returns the lowest free port, or -1 when all are taken. */
    public static synchronized int PLAYGetFreePort() {
        for (int port = 1; port < MAX_PORT; port++) {
            if (!portUsed[port]) {
                portUsed[port] = true;
                return port;
            }
        }
        return -1;
    }

    /** Frees a port taken by PLAYGetFreePort; non-zero when it was taken. */
    public static synchronized int PLAYReleasePort(int nPort) {
        if (!held(nPort)) {
            return 0;
        }
        portUsed[nPort] = false;
        return 1;
    }

    /** There is no decoder to take the stream. */
    public static synchronized int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
        return 0;
    }

    public static synchronized int PLAYSetStreamOpenMode(int nPort, int nMode) {
        return held(nPort) ? 1 : 0;
    }

    public static synchronized int PLAYPlay(int nPort, SurfaceView hWnd) {
        return 0;
    }

    public static synchronized int PLAYInputData(int nPort, byte[] pBuf, int nSize) {
        return 0;
    }

    public static synchronized int PLAYCloseStream(int nPort) {
        return 0;
    }

    public static synchronized int PLAYStop(int nPort) {
        return 0;
    }

    public static synchronized int PLAYPlaySoundShare(int nPort) {
        return 0;
    }

    public static synchronized int PLAYStopSoundShare(int nPort) {
        return 0;
    }

    public static synchronized int PLAYRefreshPlay(int nPort) {
        return 0;
    }

    /** No stream plays, so there is no volume to read: 0, the call's failure value. */
    public static synchronized int PLAYGetVolume(int nPort) {
        return 0;
    }

    public static synchronized int PLAYSetVolume(int nPort, int nVolume) {
        return 0;
    }

    public static synchronized int PLAYSetPlayedTimeEx(int nPort, int nTime) {
        return 0;
    }

    public static synchronized int PLAYResetBuffer(int nPort, int nBufType) {
        return 0;
    }

    /** Seconds played; no stream plays, so 0. */
    public static synchronized int PLAYGetPlayedTime(int nPort) {
        return 0;
    }

    public static synchronized int PLAYPause(int nPort, short nPause) {
        return 0;
    }

    public static synchronized int PLAYFast(int nPort) {
        return 0;
    }

    public static synchronized int PLAYSlow(int nPort) {
        return 0;
    }

    private static boolean held(int nPort) {
        return nPort > 0 && nPort < MAX_PORT && portUsed[nPort];
    }
}
