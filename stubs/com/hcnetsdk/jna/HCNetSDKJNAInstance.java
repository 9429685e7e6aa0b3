// Stand-in for the Hikvision SDK's JNA entry (HCNetSDKJNAInstance / HCNetSDKByJNA, native, not served by any
// registry). Like HCNetSDK it reaches no device: no preview handle exists, so sound can be neither opened nor closed.
package com.hcnetsdk.jna;

public class HCNetSDKJNAInstance {

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_ORDER_ERROR = 12;
    public static final int NET_DVR_PARAMETER_ERROR = 17;

    private static final HCNetSDKJNAInstance INSTANCE = new HCNetSDKJNAInstance();

    private int lastError = NET_DVR_NOERROR;

    public static HCNetSDKJNAInstance getInstance() {
        return INSTANCE;
    }

    /** Every preview handle comes from a login, and none succeeds, so the handle is unknown. */
    public synchronized boolean NET_DVR_OpenSound(int lRealHandle) {
        lastError = NET_DVR_PARAMETER_ERROR;
        return false;
    }

    /** No sound was opened, so there is none to close. */
    public synchronized boolean NET_DVR_CloseSound() {
        lastError = NET_DVR_ORDER_ERROR;
        return false;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }
}
