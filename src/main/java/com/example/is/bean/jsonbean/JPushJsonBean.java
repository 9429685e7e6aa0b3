/*
 * Parses a push message into an action type, an action parameter and a protocol version, all
 * strings.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：极光推送，云主机的推送
 */
public class JPushJsonBean {
    /**
     * Holds the known operationType values as string constants; because they are compile-time
     * constants, this non-static inner class is allowed to declare them.
     */
    public class OperationType{
        public static final String WEB = "web";
        public static final String CHAT_OPERATION = "chat_operation";
        public static final String USER_OPERATION = "user_operation";
        public static final String PHONE_OPERATION = "phone_operation";
        public static final String ACTIVITY = "activity";
    }

    /**
     * "operationType" 是动作类型，取值见 OperationType。
     * "operationParam" 是动作参数。
     * "protocolVersion" 是协议版本号。
     */
    @SerializedName("operationType")
    private String operationType;
    @SerializedName("operationParam")
    private String operationParam;
    @SerializedName("protocolVersion")
    private String protocolVersion;

    /**
     * The returned value has to be matched with equals against the OperationType constants, and an
     * unknown value matches none of the five.
     */
    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationParam() {
        return operationParam;
    }

    public void setOperationParam(String operationParam) {
        this.operationParam = operationParam;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }
}
