/*
 * Gson model for a data array of monitor devices. Each MonitorItem carries connection details,
 * credentials, playback flags, a recording schedule and stream addresses. Both classes are
 * Serializable, so a list of items can travel in an Intent extra or a saved-instance Bundle, as
 * StreamPreviewActivity does. Most accessors pass fields straight through. getDefaultBitStream and
 * getVideoStatus substitute values for empty fields, getIsplayBack routes through BaseStringUtil,
 * and getStreamUrl splits the semicolon-joined streamUrl into a list that it caches.
 */
package com.monitor.entity;

import com.google.gson.annotations.SerializedName;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class MonitorItemJsonBean implements Serializable {

    @SerializedName("data")
    private java.util.ArrayList<MonitorItem> list;

    public java.util.ArrayList<MonitorItem> getList() {
        return list;
    }

    public void setList(java.util.ArrayList<MonitorItem> list) {
        this.list = list;
    }

    /**
     * Being static, it needs no enclosing MonitorItemJsonBean instance to be created or
     * serialized. Each JSON key matches its field name except reserve6, which fills isTalk, and
     * streamUrl, which fills streamUrlStr.
     */
    public static class MonitorItem implements Serializable {
        @SerializedName("monitorID")
        private String monitorID;
        @SerializedName("monitorName")
        private String monitorName;
        @SerializedName("monitorType")
        private String monitorType;
        @SerializedName("monitorIp")
        private String monitorIp;
        @SerializedName("monitorPort")
        private String monitorPort;
        @SerializedName("monitorChanle")
        private String monitorChanle;
        @SerializedName("monitorUserName")
        private String monitorUserName;
        @SerializedName("monitorUserPsd")
        private String monitorUserPsd;
        @SerializedName("defaultBitStream")
        private String defaultBitStream;
        @SerializedName("reserve6")
        private String isTalk;
        @SerializedName("isPlayBack")
        private String isPlayBack;
        @SerializedName("videoStatus")
        private String videoStatus;
        @SerializedName("monitorParameter")
        private String monitorParameter;
        @SerializedName("url")
        private String url;
        @SerializedName("urlHistory")
        private String urlHistory;
        /**
         * Has no annotation, so under Gson's default naming it binds to a JSON key named isAesPwd.
         * The initializer runs in the implicit no-arg constructor Gson uses, so the value stays
         * true when that key is absent.
         */
        private boolean isAesPwd = true;

        // 监控的录像计划
        @SerializedName("startTime")
        private String startTime;
        @SerializedName("endTime")
        private String endTime;
        @SerializedName("teacherNo")
        private String teacherNo;
        @SerializedName("videoControl")
        private String videoControl;

        /**
         * Also unannotated; it is filled by setPathName or by a JSON key of the same name.
         */
        private String pathName;

        @SerializedName("streamUrl")
        private String streamUrlStr;
        /**
         * Cache built by getStreamUrl from streamUrlStr; as a non-transient field it is serialized
         * along with the item.
         */
        private java.util.ArrayList<String> streamUrlList;

        public String getVideoControl() {
            return videoControl;
        }

        public void setVideoControl(String videoControl) {
            this.videoControl = videoControl;
        }

        public String getMonitorID() {
            return monitorID;
        }

        public void setMonitorID(String monitorID) {
            this.monitorID = monitorID;
        }

        public String getMonitorName() {
            return monitorName;
        }

        public void setMonitorName(String monitorName) {
            this.monitorName = monitorName;
        }

        public String getStreamUrlStr() {
            return streamUrlStr;
        }

        public void setStreamUrlStr(String streamUrlStr) {
            this.streamUrlStr = streamUrlStr;
        }

        public String getMonitorType() {
            return monitorType;
        }

        public void setMonitorType(String monitorType) {
            this.monitorType = monitorType;
        }

        public String getMonitorIp() {
            return monitorIp;
        }

        public void setMonitorIp(String monitorIp) {
            this.monitorIp = monitorIp;
        }

        public String getMonitorPort() {
            return monitorPort;
        }

        public void setMonitorPort(String monitorPort) {
            this.monitorPort = monitorPort;
        }

        public String getMonitorChanle() {
            return monitorChanle;
        }

        public void setMonitorChanle(String monitorChanle) {
            this.monitorChanle = monitorChanle;
        }

        public String getMonitorUserName() {
            return monitorUserName;
        }

        public void setMonitorUserName(String monitorUserName) {
            this.monitorUserName = monitorUserName;
        }

        public String getMonitorUserPsd() {
            return monitorUserPsd;
        }

        public void setMonitorUserPsd(String monitorUserPsd) {
            this.monitorUserPsd = monitorUserPsd;
        }

        public String getDefaultBitStream() {
            // Writes "1" back into the field when it is empty, so the substitute persists and any
            // later serialization of the item carries it.
            if (IsStringUtil.isEmpty(defaultBitStream)) {
                defaultBitStream = "1";
            }
            return defaultBitStream;
        }

        public void setDefaultBitStream(String defaultBitStream) {
            this.defaultBitStream = defaultBitStream;
        }

        public String getIsplayBack() {
            // Reads isPlayBack through BaseStringUtil.getUnNullString instead of returning the raw
            // field; the setter stores its argument unchanged.
            return BaseStringUtil.getUnNullString(isPlayBack);
        }

        public void setIsplayBack(String isplayBack) {
            this.isPlayBack = isplayBack;
        }

        public String getMonitorParameter() {
            return monitorParameter;
        }

        public void setMonitorParameter(String monitorParameter) {
            this.monitorParameter = monitorParameter;
        }

        public String getIsTalk() {
            return isTalk;
        }

        public void setIsTalk(String isTalk) {
            this.isTalk = isTalk;
        }

        public String getVideoStatus() {
            // Substitutes "0" for an empty status only in the returned value; unlike
            // getDefaultBitStream, the field itself stays unchanged.
            return IsStringUtil.isEmpty(videoStatus) ? "0" : videoStatus;
        }

        public void setVideoStatus(String videoStatus) {
            this.videoStatus = videoStatus;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlHistory() {
            return urlHistory;
        }

        public void setUrlHistory(String urlHistory) {
            this.urlHistory = urlHistory;
        }

        public boolean isAesPwd() {
            return isAesPwd;
        }

        public void setAesPwd(boolean aesPwd) {
            isAesPwd = aesPwd;
        }

        public String getPathName() {
            return pathName;
        }

        public void setPathName(String pathName) {
            this.pathName = pathName;
        }

        /**
         * 获取流媒体播放地址
         */
        public ArrayList<String> getStreamUrl() {
            // A non-empty cached list wins, so once the cache is filled a later setStreamUrlStr is
            // not reflected. An empty cache is rebuilt on every call.
            if (streamUrlList != null && streamUrlList.size() > 0) {
                return streamUrlList;
            } else if (streamUrlStr != null) {
                // For "u1;;u2;" the split yields u1, an empty piece and u2, because String.split
                // drops the trailing empty piece; the loop then keeps [u1, u2].
                java.util.ArrayList<String> list = new java.util.ArrayList<>();
                // 按分号拆分，跳过空项
                for (String url : streamUrlStr.split(";")) {
                    if (!IsStringUtil.isEmpty(url)) {
                        list.add(url);
                    }
                }
                // The list is returned as is, not copied, so changes a caller makes to it alter
                // the cached addresses.
                this.streamUrlList = list;
                return list;
            } else {
                // Null only when there is neither a cached list nor a streamUrlStr; callers must
                // check for null before indexing.
                return null;
            }
        }

        public String getTeacherNo() {
            return teacherNo;
        }

        public void setTeacherNo(String teacherNo) {
            this.teacherNo = teacherNo;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
