// Stand-in for the Hikvision SDK's record file search result (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public class NET_DVR_FINDDATA_V30 {
    /** File name, NUL padded (NAME_LEN 100). */
    public byte[] sFileName = new byte[100];
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
    public byte byLocked;
}
