/*
 * Holds one contact-book person with names, phone numbers, a photo, a school and display flags.
 * initSearchArray has to be called after the name is set, because setName alone leaves the old
 * search entries in nameArray. The sort letter and icon list are set from outside. setIconList
 * copies the given list, so later changes to the caller's list do not reach this person.
 */
package com.example.is.bean.setting;

import com.example.is.utils.pinyin.PinYinKit;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信录联系人，带有排序字母和搜索用的名字列表
 */
public class PersonBean {
	// 员工编号或学号
	private String id;
	private String name;
	private String phone1;
	private String phone2;
	private String shortPhone;
	private String photo;
	private String schoolId;
	private boolean isFriend;
	// 身份图标
	private ArrayList<String> iconList;
	// 排序字母，A-Z 或 #
	private String sortLetters;
	// 搜索时显示哪个号码：0姓名，1手机号1，2手机号2，3短号
	private int showNumber;
	// 1为不显示号码
	private int notShowNumberApp;
	// 搜索用：姓名、全拼、首字母
	private ArrayList<String> nameArray = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getShortPhone() {
		return shortPhone;
	}

	public void setShortPhone(String shortPhone) {
		this.shortPhone = shortPhone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public ArrayList<String> getIconList() {
		return iconList;
	}

	/**
	 * 保存为ArrayList的副本，列表适配器需要ArrayList
	 */
	public void setIconList(List<String> iconList) {
		this.iconList = iconList == null ? null : new ArrayList<>(iconList);
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getShowNumber() {
		return showNumber;
	}

	public void setShowNumber(int showNumber) {
		this.showNumber = showNumber;
	}

	public int getNotShowNumberApp() {
		return notShowNumberApp;
	}

	public void setNotShowNumberApp(int notShowNumberApp) {
		this.notShowNumberApp = notShowNumberApp;
	}

	/**
	 * This returns the live list, so changes made through it alter the search entries until the
	 * next initSearchArray call.
	 */
	public ArrayList<String> getNameArray() {
		return nameArray;
	}

	/**
	 * 按姓名、全拼、首字母的顺序重建搜索列表，空的不加入
	 */
	public void initSearchArray() {
		// A fresh list is built on every call, so calling it twice does not duplicate entries.
		nameArray = new ArrayList<>();
		if (!IsStringUtil.isEmpty(name)) {
			nameArray.add(name);
		}
		String fullPinYin = null;
		String firstPinYin = null;
		// If a pinyin call throws, the exception is only printed and the list keeps what was
		// already added. If only getFirstPingYin fails, the full pinyin from getPingYin is still
		// added.
		try {
			fullPinYin = PinYinKit.getPingYin(name);
			firstPinYin = PinYinKit.getFirstPingYin(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!IsStringUtil.isEmpty(fullPinYin)) {
			nameArray.add(fullPinYin);
		}
		if (!IsStringUtil.isEmpty(firstPinYin)) {
			nameArray.add(firstPinYin);
		}
	}
}
