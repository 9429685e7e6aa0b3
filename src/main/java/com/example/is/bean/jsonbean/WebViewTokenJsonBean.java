/*
 * Gson model holding userid, sl_id, appname and version. It is built either empty through the
 * no-argument constructor or filled directly through the four-argument one.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

public class WebViewTokenJsonBean {
	
	@SerializedName("userid")
	private String userid;
	
	@SerializedName("sl_id")
	private String sl_id;
	
	@SerializedName("appname")
	private String appname;
	
	@SerializedName("version")
	private String version;
	
	public WebViewTokenJsonBean(){
		
	}
	
	/**
	 * Takes sl_id first and userid second, unlike the order the fields are declared. Swapping the
	 * two arguments silently stores each id in the other field.
	 */
	public WebViewTokenJsonBean(String sl_id,String userid,String appname,String version){
		this.sl_id=sl_id;
		this.userid=userid;
		this.appname=appname;
		this.version=version;
	}
	
	/**
	 * Returns the same sl_id value as getSl_id, despite the is prefix.
	 */
	public String isSl_id() {
		return sl_id;
	}

	public void setSl_id(String sl_id) {
		this.sl_id = sl_id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSl_id() {
		return sl_id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
