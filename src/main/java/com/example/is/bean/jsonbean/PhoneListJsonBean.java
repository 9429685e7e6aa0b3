/*
 * Gson model for a contact-list response: a list of PhonePersonJsonBean entries, an optional
 * webURL and an int notShowNumberApp flag.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 通信录人员bean
 * 
 */

public class PhoneListJsonBean {
	@SerializedName("list")
	private ArrayList<PhonePersonJsonBean> list;

	// 添加平台机构通信录功能，webURL为界面要加载的地址。如果为空则加载本页面。如果不为空，则原生界面显示。
	@SerializedName("webURL")
	private String webURL;

	/**
	 * 是否显示原生聊天入口
	 */
	@SerializedName("notShowNumberApp")
	private int notShowNumberApp;

	/**
	 * Returns null when the key is absent, a case the field note treats the same as empty.
	 */
	public String getWebURL() {
		return webURL;
	}

	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}

	/**
	 * A primitive int, so a missing key reads as 0.
	 */
	public int getNotShowNumberApp() {
		return notShowNumberApp;
	}

	public void setNotShowNumberApp(int notShowNumberApp) {
		this.notShowNumberApp = notShowNumberApp;
	}

	public ArrayList<PhonePersonJsonBean> getList() {
		return list;
	}

	public void setList(ArrayList<PhonePersonJsonBean> list) {
		this.list = list;
	}

}
