// Stand-in for Dahua NetSDK's login parameter type (com.company.NetSDK, not served by any registry). The code only
// declares a field of this type.
package com.company.NetSDK;

public class NET_LOGIN_PARAM {
}
