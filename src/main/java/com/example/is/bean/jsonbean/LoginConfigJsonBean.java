/*
 * Gson model of the configuration returned at login. It covers the result flag, user identity and
 * role, school name and server address, colours, edition and test flags, chat promotion and
 * payment settings, the home URL, adverts, contact-list visibility, the forced-update flag, the
 * school-switch list, language and the showWeixin flag. Several Java field names differ from their
 * JSON keys, so a field can be renamed only while its @SerializedName stays the same. Most values
 * are strings even where they hold numeric codes, so callers compare them as text such as "1".
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 登陆获取配置JsonBean
 * 
 */
public class LoginConfigJsonBean {

	/**
	 * Read from the key "flag" and kept as a String, so compare it as text, for example
	 * "1".equals(getResultFlag()), which also handles a missing key (null).
	 */
	@SerializedName("flag")
	private String resultFlag;// 1:登录成功 / 2:帐号密码错误,登录失败 / 3:网络连接异常,登录失败 / 4:程序异常,登录失败

	@SerializedName("vip")
	// 0代表普通用户0不是vip用户
	private String isVip;

	@SerializedName("sl_name")
	private String schoolName;

	@SerializedName("username")
	private String userName;

	@SerializedName("posname")
	private String posname;

	@SerializedName("wxheadimgurl")
	private String wxHeadImageUrl;

	@SerializedName("wxflag")
	private String wxflag;

	/**
	 * Reads the JSON key spelled "rigthid". If the annotation spells the key any other way,
	 * rightId stays null unless the server sends that exact key.
	 */
	@SerializedName("rigthid")
	private String rightId;

	/**
	 * Filled from the "yearColor" key even though the field is named naviColor.
	 */
	@SerializedName("yearColor")
	private String naviColor;

	@SerializedName("btnColor")
	private String btnColor;

	/**
	 * Filled from the "webserverhttp" key and holds a server address string.
	 */
	@SerializedName("webserverhttp")
	private String everySchoolIp;

	// 1为老师角色IMMClient.ROLE_TEACHER
	@SerializedName("usertype")
	private String userType;

	@SerializedName("phone")
	private String phone;

	@SerializedName("photo")
	private String photo;

	/**
	 * The "appphoto" key fills chatPhoto, which is separate from the "photo" key above.
	 */
	@SerializedName("appphoto")
	private String chatPhoto;

	// 企业版本号1 专业版本号2标准版3
	@SerializedName("version")
	private String version;

	// 0非测试版本1测试版本
	@SerializedName("testversion")
	private String testVersion;

	// 0非聊天推广1聊天推广
	@SerializedName("chatType")
	private String chatType;

	// 聊天推广 立即登录的URL
	@SerializedName("chatAd")
	private ArrayList<String> chatAd;

	// 聊天推广的状态：key：状态,0 :登录者身份不在付钱范围内 value：付钱金额
	@SerializedName("chatAdStatus")
	private String chatAdStatus;

	// 是否需要自动登陆极光聊天服务器，0不需要自动登入，1需要自动登入
	@SerializedName("autoLoginChat")
	private String autoLoginChat;

	// 聊天需要付钱的,付钱金额
	@SerializedName("chatPayMoney")
	private String chatPayMoney;

	/**
	 * Filled from the "mainUrl" key; null when absent.
	 */
	@SerializedName("mainUrl")
	private String homeUrl;

	// 活动界面，传进来的广告列表
	@SerializedName("adList")
	private ArrayList<AdvertJsonBean> adList;

	// 通信录是否可见
	@SerializedName("phoneFlag")
	private boolean contactVisibility = true;

	@SerializedName("groupid")
	private String groupid;

	/**
	 * A primitive int, so an absent "installtype" key gives 0, not the forced value 1.
	 */
	@SerializedName("installtype")
	private int compelUpdate;// 安装类型，1为强制升级

	/**
	 * Filled from the "userSwitch" key; null rather than empty when absent.
	 */
	@SerializedName("userSwitch")
	private ArrayList<ChangeSchoolJsonBean> changeSchoolList;

	@SerializedName("language")
	private String language;

	/**
	 * A primitive int, so a missing "showWeixin" key leaves 0, the shown state under the note's
	 * 0/1 rule.
	 */
	@SerializedName("showWeixin")
	private int weChatViewFlag;// 服务端是否显示微信功能标记0显示1隐藏

	public String getResultFlag() {
		return resultFlag;
	}

	public void setResultFlag(String resultFlag) {
		this.resultFlag = resultFlag;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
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

	public String getPosname() {
		return posname;
	}

	public void setPosname(String posname) {
		this.posname = posname;
	}

	public String getWxHeadImageUrl() {
		return wxHeadImageUrl;
	}

	public void setWxHeadImageUrl(String wxHeadImageUrl) {
		this.wxHeadImageUrl = wxHeadImageUrl;
	}

	public String getWxflag() {
		return wxflag;
	}

	public void setWxflag(String wxflag) {
		this.wxflag = wxflag;
	}

	public String getRightId() {
		return rightId;
	}

	public void setRightId(String rightId) {
		this.rightId = rightId;
	}

	public String getNaviColor() {
		return naviColor;
	}

	public void setNaviColor(String naviColor) {
		this.naviColor = naviColor;
	}

	public String getBtnColor() {
		return btnColor;
	}

	public void setBtnColor(String btnColor) {
		this.btnColor = btnColor;
	}

	public String getEverySchoolIp() {
		return everySchoolIp;
	}

	public void setEverySchoolIp(String everySchoolIp) {
		this.everySchoolIp = everySchoolIp;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTestVersion() {
		return testVersion;
	}

	public void setTestVersion(String testVersion) {
		this.testVersion = testVersion;
	}

	public String getChatPhoto() {
		return chatPhoto;
	}

	public int getCompelUpdate() {
		return compelUpdate;
	}

	public void setCompelUpdate(int compelUpdate) {
		this.compelUpdate = compelUpdate;
	}

	public void setChatPhoto(String chatPhoto) {
		this.chatPhoto = chatPhoto;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public ArrayList<String> getChatAd() {
		return chatAd;
	}

	public void setChatAd(ArrayList<String> chatAd) {
		this.chatAd = chatAd;
	}

	/**
	 * The only getter in this class that turns null into an empty string. Callers can test it
	 * directly, while the other getters return null for missing keys.
	 */
	public String getChatAdStatus() {
		return chatAdStatus == null ? "" : chatAdStatus;
	}

	public void setChatAdStatus(String chatAdStatus) {
		this.chatAdStatus = chatAdStatus;
	}

	public String getAutoLoginChat() {
		return autoLoginChat;
	}

	public void setAutoLoginChat(String autoLoginChat) {
		this.autoLoginChat = autoLoginChat;
	}

	public String getChatPayMoney() {
		return chatPayMoney;
	}

	public void setChatPayMoney(String chatPayMoney) {
		this.chatPayMoney = chatPayMoney;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public ArrayList<AdvertJsonBean> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdvertJsonBean> adList) {
		this.adList = adList;
	}

	/**
	 * Returns true when the JSON omits "phoneFlag", because Gson builds this class through its
	 * no-argument constructor and the field initializer runs. Only an explicit false turns it off.
	 */
	public boolean getContactVisibility() {
		return contactVisibility;
	}

	public void setContactVisibility(boolean contactVisibility) {
		this.contactVisibility = contactVisibility;
	}

	public ArrayList<ChangeSchoolJsonBean> getChangeSchoolList() {
		return changeSchoolList;
	}

	public void setChangeSchoolList(
			ArrayList<ChangeSchoolJsonBean> changeSchoolList) {
		this.changeSchoolList = changeSchoolList;
	}

	public int getWeChatViewFlag() {
		return weChatViewFlag;
	}

	public void setWeChatViewFlag(int weChatViewFlag) {
		this.weChatViewFlag = weChatViewFlag;
	}

}
