/*
 * Parses the home page reply into lists: first-row icons under up and addUp, second-row items
 * under middle, third-row entries under down, and lesson data under lessons. Elements of up and
 * addUp become DesktopFirstJsonBean objects, and those of down become DesktopThirdJsonBean
 * objects.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：三行json，还有桌面课表json的解析
 */
public class HomePageJsonBean {
    /**
     * up : [{"mname":"成绩","viewname":"MyGrade.view","image":"grade","param":"index=0"},{"mname":"一卡通","viewname":"ShenZhenk12Module.view","image":"e-card","param":"index=1&iconId=1"},{"mname":"宿舍电费","viewname":"ShenZhenk12Module.view","image":"ic_electricity","param":"index=1&iconId=2"},
     * addUp : []
     */

    @SerializedName("up")
    private ArrayList<DesktopFirstJsonBean> upList;
    /**
     * addUp uses the same element type as up; the sample shows it may arrive as an empty array,
     * which gives an empty list rather than null.
     */
    @SerializedName("addUp")
    private ArrayList<DesktopFirstJsonBean> addUp;
    //第二行中间的bean对象
    @SerializedName("middle")
    private ArrayList<DesktopSecondJsonBean> middle;

    public ArrayList<DesktopThirdJsonBean> getDownList() {
        return downList;
    }

    public void setDownList(ArrayList<DesktopThirdJsonBean> downList) {
        this.downList = downList;
    }

    //第三行的bean对象
    @SerializedName("down")
    private ArrayList<DesktopThirdJsonBean> downList;
    /**
     * Any of these lists stays null when its key is missing, so callers need a null check before
     * iterating.
     */
    @SerializedName("lessons")
    private ArrayList<DesktopScheduleJsonBean> scheduleList;

    public ArrayList<DesktopFirstJsonBean> getUpList() {
        return upList;
    }

    public void setUpList(ArrayList<DesktopFirstJsonBean> upList) {
        this.upList = upList;
    }

    public ArrayList<DesktopFirstJsonBean> getAddUp() {
        return addUp;
    }

    public void setAddUp(ArrayList<DesktopFirstJsonBean> addUp) {
        this.addUp = addUp;
    }

    public ArrayList<DesktopSecondJsonBean> getMiddle() {
        return middle;
    }

    public void setMiddle(ArrayList<DesktopSecondJsonBean> middle) {
        this.middle = middle;
    }

    public ArrayList<DesktopScheduleJsonBean> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(ArrayList<DesktopScheduleJsonBean> scheduleList) {
        this.scheduleList = scheduleList;
    }

}
