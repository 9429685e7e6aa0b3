/*
 * Gson model for a scanned code that carries a web address. url is read from "url", while the
 * field ptName is filled from the JSON key "flag".
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 二维码扫描直接是网络地址的bean
 */
public class ScanIsHttpJsonBean {
	@SerializedName("flag")
	private String ptName;

	@SerializedName("url")
	private String url;

	public String getPtName() {
		return ptName;
	}

	public void setPtName(String ptName) {
		this.ptName = ptName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
