/*
 * Plain mutable holder for one candidate friend: six String fields, each with a getter and a
 * setter and no checks, so any of them may be null or empty.
 */
package com.example.is.bean.chat;

/**
 * 可添加为好友的用户
 */
public class ChatAddFriend {
	private String userid;
	private String schoolId;
	private String schoolName;
	private String userName;
	private String userImg;
	/**
	 * pinyin is stored as given; nothing here derives it from userName or keeps the two in step,
	 * so code that sorts by it must set both.
	 */
	private String pinyin;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
