// Stand-in for Honor push's data message (com.hihonor.push.sdk.HonorPushDataMsg, not served by any registry). The
// app only receives it in an empty callback, and no Honor service sends one here.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
