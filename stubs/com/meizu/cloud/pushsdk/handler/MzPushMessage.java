// Stand-in for Meizu push's notification message (com.meizu.cloud.pushsdk.handler.MzPushMessage, not served by any
// registry). The app only receives it in empty callbacks, and no Flyme service sends one here.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
}
