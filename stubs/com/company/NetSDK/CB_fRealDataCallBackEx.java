// Stand-in for Dahua NetSDK's real-play data callback (com.company.NetSDK, not served by any registry).
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
    void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param);
}
