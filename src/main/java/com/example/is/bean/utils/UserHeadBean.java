/*
 * Holds what is needed to draw a user avatar, with every value fixed at construction and read
 * through getters.
 */
package com.example.is.bean.utils;

/**
 * 显示用户头像需要的信息：ID、名字、头像地址、身份标记文字和颜色
 */
public class UserHeadBean {
	private String userId;
	private String userName;
	private String headUrl;
	// 身份标记文字，如 教师、学生
	private String badgeText;
	// 身份标记颜色，-1为不显示
	private int badgeColor;

	public UserHeadBean(String userId, String userName, String headUrl, String badgeText, int badgeColor) {
		this.userId = userId;
		this.userName = userName;
		this.headUrl = headUrl;
		this.badgeText = badgeText;
		this.badgeColor = badgeColor;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getBadgeText() {
		return badgeText;
	}

	public int getBadgeColor() {
		return badgeColor;
	}
}
