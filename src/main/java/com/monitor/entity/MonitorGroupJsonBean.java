/*
 * Gson model for a data array of groups, using the same four key mappings (vmid, vmnm, ppos, cpos)
 * as MonitorFirstGroupJsonBean.FirstGroup, so one JSON payload fits either class; the accessors do
 * no conversion.
 */
package com.monitor.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MonitorGroupJsonBean {
    /**
     * Null when the data key is absent and empty when it is an empty array.
     */
    @SerializedName("data")
    private ArrayList<MonitorGroup> list;

    public ArrayList<MonitorGroup> getList() {
        return list;
    }

    public void setList(ArrayList<MonitorGroup> list) {
        this.list = list;
    }

    public class MonitorGroup {
        /**
         * "vmid": "11",
         * "vmnm": "综合大楼",
         * "ppos": "0",
         * "cpos": "1"
         */
        @SerializedName("vmid")
        private String dirID;
        @SerializedName("vmnm")
        private String dirName;
        /**
         * Kept as strings like the sample's "0" and "1", so numeric ordering requires parsing
         * first.
         */
        @SerializedName("ppos")
        private String parentGroupID;
        @SerializedName("cpos")
        private String thisGroupID;


        public String getDirID() {
            return dirID;
        }

        public void setDirID(String dirID) {
            this.dirID = dirID;
        }

        public String getDirName() {
            return dirName;
        }

        public void setDirName(String dirName) {
            this.dirName = dirName;
        }

        public String getParentGroupID() {
            return parentGroupID;
        }

        public void setParentGroupID(String parentGroupID) {
            this.parentGroupID = parentGroupID;
        }

        public String getThisGroupID() {
            return thisGroupID;
        }

        public void setThisGroupID(String thisGroupID) {
            this.thisGroupID = thisGroupID;
        }
    }

}
