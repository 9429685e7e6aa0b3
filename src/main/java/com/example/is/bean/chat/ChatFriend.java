/*
 * Mutable holder for one friend-list entry, with seven String fields and plain getters and
 * setters. The sort fields pinyin and initialLetter are not linked to userName here, so whoever
 * builds the object must fill them consistently. Nothing checks that initialLetter really is A-Z
 * or #.
 */
package com.example.is.bean.chat;

/**
 * 好友列表中的一个好友，带有排序用的拼音和首字母
 */
public class ChatFriend {
	// 环信id，形如 学校id_用户id
	private String huanxinID;
	/**
	 * userName is kept as given; no field in this class is derived from another.
	 */
	private String userName;
	private String userImg;
	private String userPhone;
	private String schoolName;
	private String pinyin;
	// 索引字母，A-Z 或 #
	private String initialLetter;

	public String getHuanxinID() {
		return huanxinID;
	}

	public void setHuanxinID(String huanxinID) {
		this.huanxinID = huanxinID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getInitialLetter() {
		return initialLetter;
	}

	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
}
