// Stand-in for Dahua NetSDK's time structure (com.company.NetSDK, not served by any registry).
package com.company.NetSDK;

public class NET_TIME {
    public long dwYear;
    public long dwMonth;
    public long dwDay;
    public long dwHour;
    public long dwMinute;
    public long dwSecond;
}
