// Stand-in for Huawei push's message (com.huawei.hms.push.RemoteMessage, not served by a registry the build uses).
// The app reads nothing from it, and no HMS Core sends one here.
package com.huawei.hms.push;

public class RemoteMessage {
}
