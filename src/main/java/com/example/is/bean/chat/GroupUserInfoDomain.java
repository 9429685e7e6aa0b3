/*
 * Holds one group member's display data and a list of search terms for matching that member by
 * name. initSearchArray must run before getNameArray, which returns null until then.
 */
package com.example.is.bean.chat;

import com.example.is.utils.pinyin.PinYinKit;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.ArrayList;

public class GroupUserInfoDomain {
	private String groupId;
	private String userID;

	private String userName;
	private String userImg;
	private String badgeText;
	private int badgeColor;

	private ArrayList<String> nameArray;

	public GroupUserInfoDomain() {

	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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

	public String getBadgeText() {
		return badgeText;
	}

	public void setBadgeText(String badgeText) {
		this.badgeText = badgeText;
	}

	public int getBadgeColor() {
		return badgeColor;
	}

	public void setBadgeColor(int badgeColor) {
		this.badgeColor = badgeColor;
	}

    public ArrayList<String> getNameArray() {
		return nameArray;
	}

	/**
	 * Rebuilds the list on each call with up to three entries in order: the name, its full pinyin
	 * and its first-letter pinyin, skipping any that are empty. If PinYinKit throws, the exception
	 * is printed, and any pinyin computed before the failure is still added.
	 */
	public void initSearchArray(){
		nameArray = new ArrayList<>();

		if(!IsStringUtil.isEmpty(userName)){
			nameArray.add(userName);
		}
		String fullPinYin = null;
		String firstPinYin = null;
		try {
			fullPinYin = PinYinKit.getPingYin(userName);
			firstPinYin = PinYinKit.getFirstPingYin(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!IsStringUtil.isEmpty(fullPinYin)){
			nameArray.add(fullPinYin);
		}
		if(!IsStringUtil.isEmpty(firstPinYin)){
			nameArray.add(firstPinYin);
		}
	}
}
