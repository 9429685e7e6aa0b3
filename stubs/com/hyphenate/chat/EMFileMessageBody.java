// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.chat;

import android.net.Uri;

import java.io.File;

/**
 * Body that carries a file (image, voice, other file). The in-process chat server keeps the file
 * where it lies, so once the message is sent its remote URL is the local file's URI.
 */
public abstract class EMFileMessageBody extends EMMessageBody {

    private final Uri localUri;
    private volatile String remoteUrl;

    EMFileMessageBody(File file) {
        this.localUri = Uri.fromFile(file);
    }

    public Uri getLocalUri() {
        return localUri;
    }

    /** Where the sent file can be fetched; null until the message has been sent. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    /** Called when the server has taken the file. */
    void uploaded() {
        remoteUrl = localUri.toString();
    }
}
