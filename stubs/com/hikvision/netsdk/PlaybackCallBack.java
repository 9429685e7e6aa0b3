// Stand-in for the Hikvision SDK's playback data callback (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public interface PlaybackCallBack {
    void fPlayDataCallBack(int iPlaybackHandle, int iDataType, byte[] pDataBuffer, int iDataSize);
}
