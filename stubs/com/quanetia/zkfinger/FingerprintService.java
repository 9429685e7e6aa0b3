// Stand-in for the ZKFinger10 fingerprint algorithm service (com.quanetia.zkfinger.FingerprintService, native
// libzkfinger10.so, not served by any registry). The native algorithm is absent, so init() fails with
// ZKFP_ERR_INITLIB and the calls that need an initialised service fail with ZKFP_ERR_NOT_INIT.
package com.quanetia.zkfinger;

public class FingerprintService {

    public static final int ZKFP_ERR_OK = 0;
    /** The algorithm library could not be loaded. */
    public static final int ZKFP_ERR_INITLIB = -1;
    /** The service has not been initialised. */
    public static final int ZKFP_ERR_NOT_INIT = -2;
    public static final int ZKFP_ERR_INVALID_PARAM = -5;

    /** The service asks the sensor, through this callback, to answer its licence check. */
    public interface CBInterface {
        int CheckSensor(int code);
    }

    private static CBInterface callBack;

    public static synchronized void SetCallBack(CBInterface cb) {
        callBack = cb;
    }

    public static synchronized void ResetCallBack(CBInterface cb) {
        if (callBack == cb) {
            callBack = null;
        }
    }

    /** Returns 0 on success; here the algorithm library is missing. fpCount[0] gets the templates loaded (none). */
    public static synchronized int init(int[] fpCount) {
        if (fpCount == null || fpCount.length < 1) {
            return ZKFP_ERR_INVALID_PARAM;
        }
        fpCount[0] = 0;
        return ZKFP_ERR_INITLIB;
    }

    public static synchronized int setParameter(int code, int value) {
        return ZKFP_ERR_NOT_INIT;
    }

    public static synchronized int version(byte[] version) {
        return ZKFP_ERR_NOT_INIT;
    }

    public static synchronized int close() {
        return ZKFP_ERR_NOT_INIT;
    }

    /** Extracts a template from an image; returns its length, here always the not-initialised error. */
    public static synchronized int extract(byte[] image, int width, int height, byte[] template) {
        return ZKFP_ERR_NOT_INIT;
    }

    /** Match score of two templates (above 0: the same finger). */
    public static synchronized int verify(byte[] temp1, byte[] temp2) {
        return ZKFP_ERR_NOT_INIT;
    }

    /** Merges three presses into one registration template; returns its length. */
    public static synchronized int merge(byte[] temp1, byte[] temp2, byte[] temp3, byte[] regTemp) {
        return ZKFP_ERR_NOT_INIT;
    }

    public static synchronized int save(byte[] temp, String id) {
        return ZKFP_ERR_NOT_INIT;
    }

    public static synchronized int clear() {
        return ZKFP_ERR_NOT_INIT;
    }
}
