// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import java.io.File;

/** Body of an image message. */
public class EMImageMessageBody extends EMFileMessageBody {

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    /** The server keeps one copy of the picture, so its thumbnail is that copy. */
    public String getThumbnailUrl() {
        return getRemoteUrl();
    }
}
