// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

/**
 * Content of a message; the subclass tells its kind (text, image, voice, file, command, custom).
 */
public abstract class EMMessageBody {

    /** The body a receiver's copy of the message gets; bodies with mutable state return a copy. */
    EMMessageBody copyForReceiver() {
        return this;
    }
}
