/*
 * Gson model for one contact-list person: ids, name, two mobile numbers, a short number, photo,
 * identity name and a friend flag, each read from the JSON key spelled like its field. Every value
 * except isFriend is a string that stays null when its key is missing; isFriend reads false.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 通信录人员
 * 
 */

public class PhonePersonJsonBean {

	// 学生或老师Id
	@SerializedName("sl_id")
	private String sl_id;

	// 员工编号
	@SerializedName("t_No")
	private String t_No;

	// 姓名
	@SerializedName("t_Name")
	private String t_Name;

	// 手机号1
	@SerializedName("t_Mobil1")
	private String t_Mobil1;

	// 手机号2
	@SerializedName("t_Mobil2")
	private String t_Mobil2;

	// 短号
	@SerializedName("t_ShortMobil")
	private String t_ShortMobil;

	/**
	 * The photo address as a plain string; null when the key is absent.
	 */
	@SerializedName("t_Photo")
	private String t_Photo;

	@SerializedName("identityName")
	private String identityName;

	/**
	 * Filled from the "isFriend" key as a primitive boolean, so it is false when the key is
	 * absent.
	 */
	@SerializedName("isFriend")
	private boolean isFriend;

	public String getSl_id() {
		return sl_id;
	}

	public void setSl_id(String sl_id) {
		this.sl_id = sl_id;
	}

	public String getT_No() {
		return t_No;
	}

	public void setT_No(String t_No) {
		this.t_No = t_No;
	}

	public String getT_Name() {
		return t_Name;
	}

	public void setT_Name(String t_Name) {
		this.t_Name = t_Name;
	}

	public String getT_Mobil1() {
		return t_Mobil1;
	}

	public void setT_Mobil1(String t_Mobil1) {
		this.t_Mobil1 = t_Mobil1;
	}

	public String getT_Mobil2() {
		return t_Mobil2;
	}

	public void setT_Mobil2(String t_Mobil2) {
		this.t_Mobil2 = t_Mobil2;
	}

	public String getT_ShortMobil() {
		return t_ShortMobil;
	}

	public void setT_ShortMobil(String t_ShortMobil) {
		this.t_ShortMobil = t_ShortMobil;
	}

	public String getT_Photo() {
		return t_Photo;
	}

	public void setT_Photo(String t_Photo) {
		this.t_Photo = t_Photo;
	}

	public String getIdentityName() {
		return identityName;
	}

	public void setIdentityName(String identityName) {
		this.identityName = identityName;
	}

	/**
	 * The pair follows the boolean bean pattern isFriend and setFriend, so JavaBeans introspection
	 * sees a property named friend, not isFriend.
	 */
	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
}
