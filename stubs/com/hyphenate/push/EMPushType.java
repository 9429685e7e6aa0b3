// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.push;

/** The phone makers' push services the chat service can use. */
public enum EMPushType {
    HMSPUSH,
    OPPOPUSH,
    VIVOPUSH
}
