// Stand-in for the Hikvision SDK's IP channel configuration structure (HCNetSDK, not served by any registry).
package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 {
    /** One flag per analog channel (MAX_ANALOG_CHANNUM = 32): 1 enabled, 0 not an analog channel. */
    public byte[] byAnalogChanEnable = new byte[32];
}
