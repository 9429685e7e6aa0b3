// Stand-in for the Hikvision SDK's exception callback interface (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public interface ExceptionCallBack {
    void fExceptionCallBack(int iType, int iUserID, int iHandle);
}
