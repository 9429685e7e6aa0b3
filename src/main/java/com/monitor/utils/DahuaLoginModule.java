/*
 * Wraps the device network SDK for one login session shared through a single instance. login makes
 * sure the SDK is loaded and initialized with fixed network timeouts, drops any session it already
 * holds, then opens a new one and keeps the returned handle and device info for the getters. A
 * zero handle means both a failed login and having no session. On failure the SDK's last error is
 * saved for errorCode.
 */
package com.monitor.utils;

import android.util.Log;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_LOGIN_PARAM;
import com.company.NetSDK.NET_PARAM;

public class DahuaLoginModule {

    /**
     * Named SDK error codes for callers to compare with errorCode(); nothing in this class tests
     * them.
     */
    public static final int	NET_LOGIN_ERROR_BLACKLIST               = 0X80000069; // IP不在设备的网络访问列表中

    public static final int	NET_LOGIN_ERROR_PASSWORD                = 0X80000064;

    public static final int	NET_LOGIN_ERROR_USER                    = 0X80000065;

    public static final int	NET_LOGIN_ERROR_TIMEOUT                 = 0X80000066;

    public static final int	NET_LOGIN_ERROR_RELOGGIN                = 0X80000067;

    public static final int	NET_LOGIN_ERROR_LOCKED                  = 0X80000068;

    public static final int	NET_LOGIN_ERROR_BUSY                    = 0X8000006A;

    public static final int	NET_LOGIN_ERROR_CONNECT                 = 0X8000006B;

    public static final int	NET_LOGIN_ERROR_NETWORK                 = 0X8000006C;

    public static final int NET_USER_FLASEPWD_TRYTIME               = 0x80000056; // 密码输错次数超限

    private enum LOGIN_TYPE {
        IP,
        P2P,
    }

    public class DeviceDisConnect implements CB_fDisConnect {
        @Override
        public void invoke(long lLoginHandle, String pchDVRIP, int nDVRPort) {
        }
    }

    /**
     * Passed unchanged to LoginEx as the login mode; the constructor sets the IP value, 20.
     */
    private int       mLoginType = 0;
    private int       mErrorCode = 0;
    private boolean   mbInit     = false;
    private long      mLoginHandle = 0L;

    private static volatile DahuaLoginModule instance = null;
    private NET_DEVICEINFO            mDeviceInfo;
    private NET_LOGIN_PARAM pstLoginParam;

    private DahuaLoginModule() {
        setLoginType(LOGIN_TYPE.IP);
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists.
     */
    public static DahuaLoginModule getInstance() {
        if (instance == null) {
            synchronized (DahuaLoginModule.class) {
                if (instance == null) {
                    instance = new DahuaLoginModule();
                }
            }
        }
        return instance;
    }

    private void setLoginType(LOGIN_TYPE type) {
        if (LOGIN_TYPE.IP == type) {
            mLoginType = 20;
        } else if (LOGIN_TYPE.P2P == type) {
            mLoginType = 19;
        }
    }

    public NET_DEVICEINFO getDeviceInfo(){
        return mDeviceInfo;
    }

    public long getLoginHandle(){
        return mLoginHandle;
    }

    public boolean login(String ip, String port, String username, String password) {
        initSDK();

        // Logging out first keeps at most one session open; the handle is zeroed here even if
        // logout fails.
        if(0L != mLoginHandle){
            logout();
            mLoginHandle = 0L;
        }

        Integer error = new Integer(0);
        mDeviceInfo = new NET_DEVICEINFO();
        // A non-numeric port throws NumberFormatException out of login before any SDK login is
        // tried.
        int port_ = Integer.parseInt(port);
        mLoginHandle = INetSDK.LoginEx(ip, port_, username, password, mLoginType, null, mDeviceInfo, error);

        if (0 == mLoginHandle) {
            // 获取错误码
            mErrorCode = INetSDK.GetLastError();
            Log.e("DahuaLoginModule", "Failed to Login Device " + ip);
            return false;
        }
        return true;
    }

    private void initSDK() {
        INetSDK.LoadLibrarys();
        // mbInit is set before Init runs, so a later call returns here even when that first Init
        // returned false; LoadLibrarys above still runs on every call.
        if (mbInit) {
            Log.d("GifHeaderParser", "Already init.");
            return;
        }
        mbInit = true;
        boolean retInit = INetSDK.Init(new DeviceDisConnect());
        if (!retInit) {
            Log.e("GifHeaderParser", "init NetSDK error!");
            return;
        }

        NET_PARAM netParam = new NET_PARAM();
        netParam.nConnectTime = 6000;
        netParam.nWaittime = 6000;
        netParam.nSearchRecordTime = 30000; // 录像查询的等待时间
        INetSDK.SetNetworkParam(netParam);
    }

    /**
     * Returns false when there is nothing to close; if the SDK logout fails, the handle is kept so
     * a retry can use it.
     */
    public boolean logout(){
        if(0L == mLoginHandle){
            return false;
        }
        boolean bLogout = INetSDK.Logout(mLoginHandle);
        if(bLogout){
            mLoginHandle = 0L;
        }
        return bLogout;
    }

    /**
     * Only a failed login writes this, so after a success it still holds the previous failure's
     * code.
     */
    public int errorCode(){
        return mErrorCode;
    }
}
