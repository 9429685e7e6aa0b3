/*
 * Serializable value object for one recorded playback file: its name, start and end times in
 * milliseconds, and a locked flag. ZFTimeLine reads the start and end to draw the recorded spans.
 */
package com.monitor.entity;

import java.io.Serializable;

/**
 * 回放文件信息：录像文件名、开始与结束时间（毫秒）、是否锁定
 */
public class PlayBackItemBean implements Serializable {

    private String fileName;//录像文件名
    /**
     * ZFTimeLine compares start and end against the epoch-millisecond times on its axis, so they
     * are treated as absolute timestamps.
     */
    private long startTime;//开始时间(ms)
    private long endTime;//结束时间(ms)
    private boolean locked;//是否锁定

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
