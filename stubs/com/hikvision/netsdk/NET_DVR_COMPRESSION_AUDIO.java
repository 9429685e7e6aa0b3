// Stand-in for the Hikvision SDK's audio compression info of a device (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public class NET_DVR_COMPRESSION_AUDIO {
    public byte byAudioEncType;
    public byte byAudioSamplingRate;
    public byte byAudioBitRate;
}
