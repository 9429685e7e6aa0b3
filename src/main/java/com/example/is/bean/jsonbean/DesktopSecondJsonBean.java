/*
 * Gson target for one entry with a name, message, image, view name and parameter, all Strings.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：桌面-第二行的json
 */
public class DesktopSecondJsonBean {
    @SerializedName("mname")
    private String mname;
    @SerializedName("message")
    private String message;
    @SerializedName("image")
    private String image;
    @SerializedName("viewname")
    private String viewname;
    @SerializedName("param")
    private String param;

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * viewname and param have no setters, unlike mname, message and image, so they keep their
     * parsed values.
     */
    public String getViewname() {
        return viewname;
    }

    /**
     * param is returned as raw text; nothing here parses it.
     */
    public String getParam() {
        return param;
    }
}
