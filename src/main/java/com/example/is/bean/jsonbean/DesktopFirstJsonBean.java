/*
 * Describes one icon in the desktop's first row: a display name, a view name to open, an image
 * name and a query-style parameter string such as index=0. Gson fills it, or the four-argument
 * constructor does.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能描述：桌面-第一行的json
 */
public class DesktopFirstJsonBean {
    /**
     * A final instance field, not static, so each object carries the same "selfModule.view" text;
     * it has no annotation, so Gson would use the field name as its key.
     */
    public final String EDIT_IMAGE_VIEW_NAME = "selfModule.view";
    /*
     * mname : 成绩
     * viewname : MyGrade.view
     * image : grade
     * param : index=0
     */
    @SerializedName("mname")
    private String mname;
    @SerializedName("viewname")
    private String viewname;
    @SerializedName("image")
    private String image;
    @SerializedName("param")
    private String param;

    public DesktopFirstJsonBean() {
    }

    public DesktopFirstJsonBean(String mname, String viewname, String image, String param) {
        this.mname = mname;
        this.viewname = viewname;
        this.image = image;
        this.param = param;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getViewname() {
        return viewname;
    }

    public void setViewname(String viewname) {
        this.viewname = viewname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
