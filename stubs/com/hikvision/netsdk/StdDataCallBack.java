// Stand-in for the Hikvision SDK's standard stream data callback (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public interface StdDataCallBack {
    void fStdDataCallback(int iRealHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
