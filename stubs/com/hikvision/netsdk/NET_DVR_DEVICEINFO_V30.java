// Stand-in for the Hikvision SDK's device info structure filled by a login (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public class NET_DVR_DEVICEINFO_V30 {
    public byte byStartChan;
    public byte byIPChanNum;
    public byte byStartDChan;
    public byte byStartDTalkChan;
}
