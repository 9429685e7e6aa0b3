// Stands in for the Hyphenate (环信) chat SDK: its native library and cloud server are not available here.
package com.hyphenate.exceptions;

/**
 * Thrown by the blocking chat calls (group queries, push settings, attribute reads).
 */
public class HyphenateException extends Exception {

    private final int errorCode;

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    /** One of the com.hyphenate.EMError codes. */
    public int getErrorCode() {
        return errorCode;
    }
}
