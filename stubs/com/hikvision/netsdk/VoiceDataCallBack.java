// Stand-in for the Hikvision SDK's voice talk data callback (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public interface VoiceDataCallBack {
    void fVoiceDataCallBack(int iVoiceHandle, byte[] bDataDate, int nDataLen, int enDataType);
}
