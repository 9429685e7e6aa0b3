/*
 * Gson model for a JSON response whose data array holds directory groups. Each FirstGroup uses
 * @SerializedName to map the short keys vmid, vmnm, ppos and cpos to readable field names, and its
 * accessors only read or replace these values.
 */
package com.monitor.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MonitorFirstGroupJsonBean {
    /**
     * Stays null when the response has no data key, so callers should check it before iterating.
     */
    @SerializedName("data")
    private ArrayList<FirstGroup> list;


    public ArrayList<FirstGroup> getList() {
        return list;
    }

    public void setList(ArrayList<FirstGroup> list) {
        this.list = list;
    }

    public class FirstGroup {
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
         * All four values arrive as strings, for example ppos "0" and cpos "1" in the sample
         * above, so they compare as text unless parsed.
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
