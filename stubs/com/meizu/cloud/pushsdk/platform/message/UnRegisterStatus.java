// Stand-in for Meizu push's UnRegisterStatus (com.meizu.cloud.pushsdk.platform.message, not served by any registry). The app
// only receives it in an empty callback, and no Flyme service sends one here.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
