// Stand-in for Meizu push's register result (com.meizu.cloud.pushsdk.platform.message.RegisterStatus, not served
// by any registry).
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {

    /** Meizu's success code. */
    public static final String SUCCESS_CODE = "200";
    /** This stand-in's code for "no Flyme push service on this system". */
    public static final String CODE_SERVICE_UNAVAILABLE = "-1";

    private final String code;
    private final String message;

    public RegisterStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
