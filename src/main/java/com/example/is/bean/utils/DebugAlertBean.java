/*
 * Pairs a display name with a server address for the debug-mode server choice; both are set
 * through setters.
 */
package com.example.is.bean.utils;

/**
 * 调试模式下可选择的服务器地址
 */
public class DebugAlertBean {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
