/*
 * Gson model for a list response. "result" holds QuanItemJsonBean entries, "message" holds a
 * single QuanItemJsonBean and "right" holds a string.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 图片列表bean
 *
 */

public class QuanListJaonBean {
	/**
	 * The same type as the list elements but parsed as one separate object; null when the key is
	 * missing.
	 */
	@SerializedName("message")
	private QuanItemJsonBean message;

	@SerializedName("result")
	private ArrayList<QuanItemJsonBean> result;

	@SerializedName("right")
	private String right;

	public ArrayList<QuanItemJsonBean> getResult() {
		return result;
	}

	public void setResult(ArrayList<QuanItemJsonBean> result) {
		this.result = result;
	}

	public QuanItemJsonBean getMessage() {
		return message;
	}

	public void setMessage(QuanItemJsonBean message) {
		this.message = message;
	}

	public String getRight() {
		return right;
	}

	public void setRight(String right) {
		this.right = right;
	}

}
