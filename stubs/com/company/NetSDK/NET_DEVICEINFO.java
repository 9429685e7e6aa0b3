// Stand-in for Dahua NetSDK's device info that a login fills in (com.company.NetSDK, not served by any registry).
// No login succeeds here, so it is never filled; the code only creates and passes it.
package com.company.NetSDK;

public class NET_DEVICEINFO {
}
