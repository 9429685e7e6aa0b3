/*
 * Gson-mapped bean with two String fields, right and times, each bound by @SerializedName to a
 * JSON key of the same name.
 */
package com.example.is.bean.monitor;

import com.google.gson.annotations.SerializedName;

public class MemInfo {
	@SerializedName("right")
	private String right;

	@SerializedName("times")
	private String times;

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

}
