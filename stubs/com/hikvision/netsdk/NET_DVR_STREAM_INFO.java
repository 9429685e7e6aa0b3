// Stand-in for the Hikvision SDK's stream id structure, part of NET_DVR_VOD_PARA (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public class NET_DVR_STREAM_INFO {
    public int dwChannel;
}
