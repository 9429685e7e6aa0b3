/*
 * Gson wrapper whose "list" key holds PhoneSchoolJsonBean entries. The list stays null, not empty,
 * when the key is absent.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 通信录学校
 * 
 */

public class PhoneSchoolListJsonBean {
	@SerializedName("list")
	private ArrayList<PhoneSchoolJsonBean> list;

	public ArrayList<PhoneSchoolJsonBean> getList() {
		return list;
	}

	public void setList(ArrayList<PhoneSchoolJsonBean> list) {
		this.list = list;
	}

}
