/*
 * Gson model for one contact-list group, holding a name and an id read from the keys sj_Name and
 * sj_ID.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 通信录班级
 * 
 */

public class PhoneGroupJsonBean {
	@SerializedName("sj_Name")
	private String sj_Name;

	@SerializedName("sj_ID")
	private String sj_ID;

	public String getSj_Name() {
		return sj_Name;
	}

	public void setSj_Name(String sj_Name) {
		this.sj_Name = sj_Name;
	}

	public String getSj_ID() {
		return sj_ID;
	}

	public void setSj_ID(String sj_ID) {
		this.sj_ID = sj_ID;
	}

	/**
	 * Returns the name so that any view rendering items through toString shows it; null when the
	 * name is missing.
	 */
	@Override
	public String toString() {
		return sj_Name;
	}

}
