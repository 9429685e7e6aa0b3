/*
 * Models one socket message in two ways: Gson maps JSON keys to the fields through
 * @SerializedName, and Parcelable lets the same object be passed between Android components. The
 * Parcel constructor and writeToParcel must visit the nine fields in the same order and with the
 * same types, timestamp being the only long. If one of them changes without the other, every field
 * after the change is read wrongly. The getters for event, data, proversion, sign and ext pass the
 * field through IsStringUtil.getUnNullStr, while getSocketId, getCode and getMsg return the raw
 * field.
 */
package com.obvalia.base.bean.jsonbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.obvalia.base.Utils.tool.IsStringUtil;

/**
 * 即时通讯基类，表示双方自定义的socket消息体格式
 */
public class WebSocketBaseBean implements Parcelable {

    @SerializedName("socketId")
    private String socketId;
    @SerializedName("event")
    private String event;
    /**
     * Primitive long, so a JSON message without this key leaves it at 0 rather than null.
     */
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("data")
    private String data;
    @SerializedName("proversion")
    private String proversion;
    @SerializedName("sign")
    private String sign;
    @SerializedName("ext")
    private String ext;
    @SerializedName("code")
    private String code;
    @SerializedName("msg")
    private String msg;

    /**
     * 无参构造
     * */
    public WebSocketBaseBean(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores no field
     * names, so the sequence is the only thing that ties each value to its field.
     */
    public WebSocketBaseBean(Parcel in) {
        socketId = in.readString();
        event = in.readString();
        timestamp = in.readLong();
        data = in.readString();
        proversion = in.readString();
        sign = in.readString();
        ext = in.readString();
        code = in.readString();
        msg = in.readString();
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild an instance from a Parcel,
     * and newArray to allocate typed arrays while unparceling.
     */
    public static final Creator<WebSocketBaseBean> CREATOR = new Creator<WebSocketBaseBean>() {
        @Override
        public WebSocketBaseBean createFromParcel(Parcel in) {
            return new WebSocketBaseBean(in);
        }

        @Override
        public WebSocketBaseBean[] newArray(int size) {
            return new WebSocketBaseBean[size];
        }
    };

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getEvent() {
        return IsStringUtil.getUnNullStr(event);
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getData() {
        return IsStringUtil.getUnNullStr(data);
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getProversion() {
        return IsStringUtil.getUnNullStr(proversion);
    }

    public void setProversion(String proversion) {
        this.proversion = proversion;
    }

    public String getSign() {
        return IsStringUtil.getUnNullStr(sign);
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExt() {
        return IsStringUtil.getUnNullStr(ext);
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(socketId);
        dest.writeString(event);
        dest.writeLong(timestamp);
        dest.writeString(data);
        dest.writeString(proversion);
        dest.writeString(sign);
        dest.writeString(ext);
        dest.writeString(code);
        dest.writeString(msg);
    }
}
