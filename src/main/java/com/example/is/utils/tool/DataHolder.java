/*
 * A single shared holder for state that several screens pass between each other: a signed chat
 * user name, a QuanItem change list, a newest-first list of DebugUrlBean records and a
 * PayChatJsonBean. The static field is filled when the class loads, so getInstance returns it
 * without entering the locked block.
 */
package com.example.is.utils.tool;

import com.example.is.bean.jsonbean.PayChatJsonBean;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.utils.DebugUrlBean;

import java.util.ArrayList;

public class DataHolder {

    // 单例 volatile防止多线程
    private static volatile DataHolder instance = new DataHolder();

    private String signChatUserName;

    //发圈变动返回
    private ArrayList<QuanItem> changeList;

    //记录从url的集合
    private ArrayList<DebugUrlBean> debugUrlList;

    private PayChatJsonBean payChatJsonBean;

    private DataHolder(){
        changeList=new ArrayList<>();
        debugUrlList=new ArrayList<>();
    }

    public static DataHolder getInstance() {
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public String getSignChatUserName() {
        return signChatUserName;
    }

    public void setSignChatUserName(String signChatUserName) {
        this.signChatUserName = signChatUserName;
    }

    /**
     * Returns the held list object itself, so items a caller adds or removes are seen by every
     * other caller.
     */
    public ArrayList<QuanItem> getChangeList() {
        return changeList;
    }

    public void setChangeList(ArrayList<QuanItem> changeList) {
        this.changeList = changeList;
    }


    public ArrayList<DebugUrlBean> getDebugUrlList() {
        return debugUrlList;
    }

    /**
     * Inserts at index 0, so the list runs newest first; adding A and then B gives [B, A].
     */
    public void addDebugUrlList(DebugUrlBean debugUrlBean) {
        if (debugUrlList != null) {
            debugUrlList.add(0,debugUrlBean);
        }
    }

    public PayChatJsonBean getPayChatJsonBean() {
        return payChatJsonBean;
    }

    public void setPayChatJsonBean(PayChatJsonBean payChatJsonBean) {
        this.payChatJsonBean = payChatJsonBean;
    }
}
