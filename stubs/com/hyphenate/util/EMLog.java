// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.util;

import android.util.Log;

/** The chat SDK's logger; writes to the Android log. */
public class EMLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
