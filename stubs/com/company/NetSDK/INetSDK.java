// Stand-in for Dahua's device network SDK (com.company.NetSDK.INetSDK, native libnetsdk.so, not served by any
// registry). It answers as an SDK that can reach no device: LoginEx returns 0 with NET_LOGIN_ERROR_NETWORK, and
// every call on a login, real-play or playback handle fails with NET_INVALID_HANDLE, since no handle is ever given.
package com.company.NetSDK;

public class INetSDK {

    /** Error codes as GetLastError returns them (_EC(x) = 0x80000000 | x). */
    public static final int NET_NOERROR = 0;
    public static final int NET_INVALID_HANDLE = 0x80000004;
    public static final int NET_ILLEGAL_PARAM = 0x80000007;
    public static final int NET_NO_INIT = 0x80000017;
    public static final int NET_LOGIN_ERROR_NETWORK = 0x8000006C;

    private static boolean initialized = false;
    private static int lastError = NET_NOERROR;
    private static CB_fDisConnect disConnect;
    private static NET_PARAM networkParam;

    /** The stand-in has no native libraries to load. */
    public static synchronized void LoadLibrarys() {
        lastError = NET_NOERROR;
    }

    public static synchronized boolean Init(CB_fDisConnect cbDisConnect) {
        disConnect = cbDisConnect;
        initialized = true;
        lastError = NET_NOERROR;
        return true;
    }

    public static synchronized void SetNetworkParam(NET_PARAM netParam) {
        if (netParam == null) {
            lastError = NET_ILLEGAL_PARAM;
            return;
        }
        networkParam = netParam;
        lastError = NET_NOERROR;
    }

    public static synchronized int GetLastError() {
        return lastError;
    }

    /** No device can be reached from here: returns 0 (no login) and sets NET_LOGIN_ERROR_NETWORK. */
    public static synchronized long LoginEx(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword,
                                            int nSpecCap, Object pCapParam, NET_DEVICEINFO lpDeviceInfo, Integer error) {
        if (!initialized) {
            lastError = NET_NO_INIT;
        } else if (pchDVRIP == null || pchDVRIP.isEmpty() || wDVRPort <= 0 || wDVRPort > 65535) {
            lastError = NET_ILLEGAL_PARAM;
        } else {
            lastError = NET_LOGIN_ERROR_NETWORK;
        }
        return 0L;
    }

    public static synchronized boolean Logout(long lLoginID) {
        return invalid();
    }

    public static synchronized boolean SetDeviceMode(long lLoginID, int emType, Object pValue) {
        return invalid();
    }

    public static synchronized long RealPlayEx(long lLoginID, int nChannelID, int rType) {
        invalid();
        return 0L;
    }

    public static synchronized boolean SetRealDataCallBackEx(long lRealHandle, CB_fRealDataCallBackEx cbRealData, int dwUser) {
        return invalid();
    }

    public static synchronized boolean StopRealPlayEx(long lRealHandle) {
        return invalid();
    }

    public static synchronized boolean StopSaveRealData(long lRealHandle) {
        return invalid();
    }

    public static synchronized boolean SDKPTZControl(long lLoginID, int nChannelID, int dwPTZCommand, byte param1,
                                                     byte param2, byte param3, boolean dwStop) {
        return invalid();
    }

    public static synchronized long PlayBackByTimeEx(long lLoginID, int nChannelID, NET_TIME lpStartTime, NET_TIME lpStopTime,
                                                     Object cbDownLoadPos, CB_fDataCallBack fDownLoadDataCallBack) {
        invalid();
        return 0L;
    }

    public static synchronized boolean StopPlayBack(long lPlayHandle) {
        return invalid();
    }

    public static synchronized boolean PausePlayBack(long lPlayHandle, boolean bPause) {
        return invalid();
    }

    public static synchronized boolean FastPlayBack(long lPlayHandle) {
        return invalid();
    }

    public static synchronized boolean SlowPlayBack(long lPlayHandle) {
        return invalid();
    }

    public static synchronized boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer,
                                                       int dwOutBufferSize, Integer error, int waittime) {
        return invalid();
    }

    /**
     * Parses a configuration text that GetNewDevConfig returned. Since no device answers, there is never such
     * text; an empty or missing buffer is refused as an illegal parameter.
     */
    public static synchronized boolean ParseData(String szCommand, char[] szInBuffer, Object lpOutBuffer, Object reserved) {
        lastError = NET_ILLEGAL_PARAM;
        return false;
    }

    /** Every login, real-play and playback handle comes from LoginEx, which never succeeds. */
    private static boolean invalid() {
        lastError = initialized ? NET_INVALID_HANDLE : NET_NO_INIT;
        return false;
    }
}
