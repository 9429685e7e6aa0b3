// Stand-in for the Hikvision SDK's playback-by-time request structure (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public class NET_DVR_VOD_PARA {
    public NET_DVR_STREAM_INFO struIDInfo = new NET_DVR_STREAM_INFO();
    public NET_DVR_TIME struBeginTime = new NET_DVR_TIME();
    public NET_DVR_TIME struEndTime = new NET_DVR_TIME();
    public byte byStreamType;
    public byte byVolumType;
    public byte byAudioFile;
}
