/*
 * Holds the data of a login result: identity and school, chat account data, branding colours,
 * version and update info, advertising switches and a school list. Most members are plain getters
 * and setters, but three accessors transform data. getEncryptedPassword derives a hash from
 * password when none is stored, setPhone keeps only the first of comma-separated numbers, and
 * setNavicolor swaps certain colour strings for others. Because setPhone and setNavicolor change
 * values on the way in, reading them back can differ from what was passed.
 */
package com.example.is.bean.login;

import com.example.is.bean.jsonbean.ChangeSchoolJsonBean;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;

import java.util.ArrayList;

public class LoginResultInfoBean {

    private String schoolID;//学校的ID
    private String userID;//用户的ID
    /**
     * Note the lowercase i in this name and its accessors, unlike loginInputID in
     * InputLoginInfoBean, so the two classes do not share accessor names for this value.
     */
    private String logininputID;//学生登录id
    private String password;//密码
    /**
     * Read through getEncryptedPassword, which falls back to hashing password when this field is
     * empty.
     */
    private String encryptedPassword;//得到加密的密码
    /**
     * Holds at most one number when set through setPhone, which drops everything from the first
     * comma on.
     */
    private String phone;//手机号
    private String token, userName, posname;
    private String userType;//用户类型，1为教师，2为家长，3为学生
    private String userImage;//用户头像图片完整地址
    private String schoolName;//学校名
    private String schoolIp;
    private String loginInterfaceIP;// 登陆
    private String userRight;//用户权限 0不可见 1 可见
    private String wxBindingImg;//微信绑定图片地址
    private String wxFlag;//微信绑定状态：1绑定，0未绑定
    /**
     * Stores the value after setNavicolor's substitutions, so it can differ from what the caller
     * passed.
     */
    private String navicolor;//颜色
    private String btnColor;//按钮颜色
    private String chatType;//聊天类型
    private ArrayList<String> chatAd;//在线聊天广告
    private String chatAdStatus;//在线聊天广告状态
    private String autoLoginChat;//自动登录聊天标志
    private String chatPayMoney;//充值额
    private String chatID;//环信id
    private String chatName;//环信名称

    private String chatUserName;//聊天用户名
    private String chatUserId;//聊天用户id
    private String chatPassword;//聊天密码
    private String chatPhoto;//聊天头像

    private ArrayList<ChangeSchoolJsonBean> changeSchoolList; //学校列表
    private int isVip;//是否vip用户  0否  1时
    /**
     * Defaults to false until setLoginFlag(true) is called.
     */
    private boolean loginFlag;//缓存状态吗

    private String version;//最新版本
    private String versionPrompt;//版本提示文字
    private String updateUrl;//更新地址
    /**
     * Both this flag and isCompelUpdate default to false until their setters run. Their accessors
     * are isNeedUpdate/setNeedUpdate and isCompelUpdate/setCompelUpdate.
     */
    private boolean isNeedUpdate;//是否需要更新
    private boolean isCompelUpdate;//是否强行更新
    private String webServiceUrl;//调用webservice的地址
    /**
     * A long that is 0 when never set. This class does not fix its unit.
     */
    private long versionLastTime;//版本提醒更新时间

    private String groupId;//群聊ID

    private String homeUrl;//首页地址

    private int advertId;//广告Id
    /**
     * Read back through isNeedShowAdvert, which returns this int unchanged rather than a boolean.
     */
    private int needShowAdvert; //0  不显示 1显示
    /**
     * An int flag read through isRepeatAdvert. It defaults to 0, and this class sets no rule for
     * its values.
     */
    private int repeatAdvert;
    private String advertshowUrl;//广告广告地址

    /**
     * Starts as true, so getContactVisibility reports true unless setContactVisibility(false) has
     * been called. Every other field starts at null, 0 or false.
     */
    private boolean contactVisibility = true;//客服中心按钮是否显示

    private int weChatViewFlag;//0拉起主界面，1拉起个人界面

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLogininputID() {
        return logininputID;
    }

    public void setLogininputID(String logininputID) {
        this.logininputID = logininputID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryptedPassword() {
        // Follows the same rule as InputLoginInfoBean: a stored value wins. Otherwise the hash is
        // rebuilt from password on each call and never saved, so changing password changes the
        // result.
        if(IsStringUtil.isEmpty(encryptedPassword)){
            if(IsStringUtil.isEmpty(password)){
                // With both fields empty, the result is an empty string.
                return "";
            }
            // For example, with no stored value and password p, the result is md5Coding of the
            // fixed prefix followed by p.
            return MDCodingUtil.md5Coding("isphone"+password);
        }
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        // The emptiness check runs before contains. A value without a comma, or an empty one, is
        // stored as given.
        if(!IsStringUtil.isEmpty(phone) && phone.contains(",")){
            // split(",")[0] keeps the leading piece. For example, "a,b,c" is stored as "a", and
            // ",b" is stored as an empty string.
            this.phone = phone.split(",")[0];
        }else{
            this.phone = phone;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolIp() {
        return schoolIp;
    }

    public void setSchoolIp(String schoolIp) {
        this.schoolIp = schoolIp;
    }

    public String getLoginInterfaceIP() {
        return loginInterfaceIP;
    }

    public void setLoginInterfaceIP(String loginInterfaceIP) {
        this.loginInterfaceIP = loginInterfaceIP;
    }

    public String getUserRight() {
        return userRight;
    }

    public void setUserRight(String userRight) {
        this.userRight = userRight;
    }

    public String getWxBindingImg() {
        return wxBindingImg;
    }

    public void setWxBindingImg(String wxBindingImg) {
        this.wxBindingImg = wxBindingImg;
    }

    public String getWxFlag() {
        return wxFlag;
    }

    public void setWxFlag(String wxFlag) {
        this.wxFlag = wxFlag;
    }

    public String getNavicolor() {
        return navicolor;
    }

    public void setNavicolor(String navicolor) {
        // Matching uses equals, so it is exact and case-sensitive. For example, "0x2C7BC5" becomes
        // "0xf2f6fe" while "0x2c7bc5" is stored as given. "0x1260a4" and "0x357ede" both become
        // "0xc8dffc".
        if("0x1260a4".equals(navicolor)){
            this.navicolor = "0xc8dffc";
        }else if("0x2C7BC5".equals(navicolor)){
            this.navicolor = "0xf2f6fe";
        }else if("0x357ede".equals(navicolor)){
            this.navicolor = "0xc8dffc";
        }else if("0x1260a4".equals(navicolor)){
            this.navicolor = "0xc8dffc";
        }else{
            // Any other value, including null, is stored unchanged, since equals on a literal
            // returns false for null.
            this.navicolor = navicolor;
        }
    }

    public String getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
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

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getChatAd.
     */
    public void setChatAd(ArrayList<String> chatAd) {
        this.chatAd = chatAd;
    }

    public String getChatAdStatus() {
        return chatAdStatus;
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

    public String getChatID() {
        return chatID;
    }

    public void setChatID(String chatID) {
        this.chatID = chatID;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionPrompt() {
        return versionPrompt;
    }

    public void setVersionPrompt(String versionPrompt) {
        this.versionPrompt = versionPrompt;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        isNeedUpdate = needUpdate;
    }

    public boolean isCompelUpdate() {
        return isCompelUpdate;
    }

    public void setCompelUpdate(boolean compelUpdate) {
        isCompelUpdate = compelUpdate;
    }

    public String getChatUserName() {
        return chatUserName;
    }

    public void setChatUserName(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public String getChatPassword() {
        return chatPassword;
    }

    public void setChatPassword(String chatPassword) {
        this.chatPassword = chatPassword;
    }

    public String getChatPhoto() {
        return chatPhoto;
    }

    public void setChatPhoto(String chatPhoto) {
        this.chatPhoto = chatPhoto;
    }

    public boolean isLoginFlag() {
        return loginFlag;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int mIsVip) {
        this.isVip = mIsVip;
    }

    public String getWebServiceUrl() {
        return webServiceUrl;
    }

    public void setWebServiceUrl(String webServiceUrl) {
        this.webServiceUrl = webServiceUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getVersionLastTime() {
        return versionLastTime;
    }

    public void setVersionLastTime(long versionLastTime) {
        this.versionLastTime = versionLastTime;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public int getAdvertId() {
        return advertId;
    }

    public void setAdvertId(int advertId) {
        this.advertId = advertId;
    }

    /**
     * Despite the is prefix, this returns the int flag, 0 or 1 per the field note, so callers
     * compare it with a number instead of testing it as a boolean.
     */
    public int isNeedShowAdvert() {
        return needShowAdvert;
    }

    public void setNeedShowAdvert(int mIsShowAdvert) {
        this.needShowAdvert = mIsShowAdvert;
    }

    public String getAdvertshowUrl() {
        return advertshowUrl;
    }

    public void setAdvertshowUrl(String advertshowUrl) {
        this.advertshowUrl = advertshowUrl;
    }

    /**
     * Also returns an int despite the is prefix.
     */
    public int isRepeatAdvert() {
        return repeatAdvert;
    }

    public void setRepeatAdvert(int mRepeatAdvert) {
        this.repeatAdvert = mRepeatAdvert;
    }

    public boolean getContactVisibility() {
        return contactVisibility;
    }

    public void setContactVisibility(boolean mContactVisibility) {
        this.contactVisibility = mContactVisibility;
    }

    public ArrayList<ChangeSchoolJsonBean> getChangeSchoolList() {
        return changeSchoolList;
    }

    /**
     * Keeps the caller's list by reference, as setChatAd does, so changes made to it later are
     * visible through getChangeSchoolList.
     */
    public void setChangeSchoolList(ArrayList<ChangeSchoolJsonBean> changeSchoolList) {
        this.changeSchoolList = changeSchoolList;
    }

    public int getWeChatViewFlag() {
        return weChatViewFlag;
    }

    public void setWeChatViewFlag(int weChatViewFlag) {
        this.weChatViewFlag = weChatViewFlag;
    }

}
