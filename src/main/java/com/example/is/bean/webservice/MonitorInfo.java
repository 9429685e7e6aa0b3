/*
 * Serializable record for one monitoring point: its ID, name, directory id, directory flag, stream
 * URL, monitor URL and a show value, all held as Strings.
 */
package com.example.is.bean.webservice;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MonitorInfo implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized instances fail to deserialize.
	 */
	private  static  final  long serialVersionUID = 1L;
	/**
	 * 监控点ID
	 */
	private String monitorID;
	/**
	 * 监控点名称
	 */
	private String monitorName;
	/**
	 * 监控点目录id
	 */
	private String monitorDirID;
	/**
	 * A String, not a boolean; null unless set.
	 */
	private String isDir;
	/**
	 * 监控点视频流URL
	 */
	private String streamUrl;
	private String monitorUrl;
	private String show;

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	/**
	 * Sets only ID, name, monitorUrl and directory id, in that argument order; isDir, streamUrl
	 * and show stay null until their setters run. Because monitorUrl comes before monitorDirID and
	 * both are Strings, swapped arguments still compile.
	 */
	public MonitorInfo(String monitorID, String monitorName, String monitorUrl, String monitorDirID) {
		super();
		this.monitorID = monitorID;
		this.monitorName = monitorName;
		this.monitorUrl = monitorUrl;
		this.monitorDirID = monitorDirID;
	}

	public MonitorInfo() {
		super();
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

	public String getMonitorUrl() {
		return monitorUrl;
	}

	public void setMonitorUrl(String monitorUrl) {
		this.monitorUrl = monitorUrl;
	}

	public String getMonitorDirID() {
		return monitorDirID;
	}

	public void setMonitorDirID(String monitorDirID) {
		this.monitorDirID = monitorDirID;
	}




	public String getIsDir() {
		return isDir;
	}

	public void setIsDir(String isDir) {
		this.isDir = isDir;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
