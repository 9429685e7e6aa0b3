// Stand-in for vivo push's notification message (com.vivo.push.model.UPSNotificationMessage, not served by any
// registry). The app only receives it in an empty callback, and no vivo service sends one here.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
