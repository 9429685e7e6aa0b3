/*
 * Records one request or page load for debugging: the address, headers, parameters, creation time
 * and a type code. Ordinary requests keep their parameters in params, and upload requests keep
 * theirs in paramsList.
 */
package com.example.is.bean.utils;

import com.obvalia.httplibrary.KeyValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 调试用：记录一次网络请求或网页加载的地址和参数
 */
public class DebugUrlBean {
	private String url;
	/**
	 * The maps and the list are stored by reference, so a caller that reuses and changes them
	 * after recording also changes what this entry shows.
	 */
	private Map<String, String> head;
	// 普通请求的参数
	private Map<String, Object> params;
	// 上传请求的参数
	private List<KeyValue> paramsList;
	private Date creatTime;
	// 0为网络请求，1为网页加载
	private int urlType;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getHead() {
		return head;
	}

	public void setHead(Map<String, String> head) {
		this.head = head;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public List<KeyValue> getParamsList() {
		return paramsList;
	}

	public void setParamsList(List<KeyValue> paramsList) {
		this.paramsList = paramsList;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	public int getUrlType() {
		return urlType;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}
}
