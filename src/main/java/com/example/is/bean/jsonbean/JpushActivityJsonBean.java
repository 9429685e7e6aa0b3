/*
 * Gson model for a push payload: the "module" key gives a module name and "params" gives a list of
 * ParamsJsonBean entries, each a name and param pair. A missing key leaves the matching field
 * null.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 极光推送活动bean
 */

public class JpushActivityJsonBean {
    @SerializedName("module")
    private String module;//模块名称

    @SerializedName("params")
    private ArrayList<ParamsJsonBean> params;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public ArrayList<ParamsJsonBean> getParams() {
        return params;
    }

    public void setParams(ArrayList<ParamsJsonBean> params) {
        this.params = params;
    }

    /**
     * A non-static inner class, so code that builds one itself needs an enclosing
     * JpushActivityJsonBean instance.
     */
    public class ParamsJsonBean{
        @SerializedName("name")
        private String name;

        @SerializedName("param")
        private String param;

        public String getName() {
            // A missing key leaves the field null, and this getter turns that into an empty string
            // so callers can compare without a null check; getParam does the same.
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParam() {
            return param == null ? "" : param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }
}
