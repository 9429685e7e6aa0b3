// Stand-in for Dahua NetSDK's playback data callback (com.company.NetSDK, not served by any registry).
package com.company.NetSDK;

public interface CB_fDataCallBack {
    int invoke(long lPlayHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
