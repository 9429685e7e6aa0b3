/*
 * Describes a circle user with an id, a name, an avatar address and a school name; because it is
 * Serializable it can travel in an Intent extra.
 */
package com.example.is.bean.quan;

import java.io.Serializable;

/**
 * 圈子中的用户，userId 形如 学校id_用户id。可放入Intent传给个人中心。
 */
public class QuanUser implements Serializable {
    /**
     * Keeping serialVersionUID fixed at 1 lets serialized copies be read back as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    // 头像地址
    private String headPath;
    private String schoolName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }
}
