// Stand-in for Dahua NetSDK's network parameters (com.company.NetSDK, not served by any registry). Times in ms.
package com.company.NetSDK;

public class NET_PARAM {
    public int nWaittime;
    public int nConnectTime;
    public int nSearchRecordTime;
}
