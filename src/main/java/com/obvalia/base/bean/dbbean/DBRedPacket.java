/*
 * Plain record of one red packet seen in chat, linked to its message by msgid and to its owner by
 * userid and schoolid. Values set by the constructors or setters are read back unchanged, and none
 * is checked here.
 */
package com.obvalia.base.bean.dbbean;

/**
 * A red packet seen in chat, with the message that carried it and its state (1 = opened).
 */
public class DBRedPacket {

    /**
     * Boxed, so null can stand for a record that has not been stored yet.
     */
    private Long id;
    private String msgid; /*消息ID*/
    private String rpid; /*红包ID*/
    /**
     * The amount is kept as text, so no arithmetic or rounding happens in this class.
     */
    private String money;
    /**
     * Boxed Long, so it may be null; unboxing a null state for a comparison would throw.
     */
    private Long state; /*领取状态*/
    private String userid;
    private String schoolid;

    public DBRedPacket(Long id, String msgid, String rpid, String money, Long state, String userid, String schoolid) {
        this.id = id;
        this.msgid = msgid;
        this.rpid = rpid;
        this.money = money;
        this.state = state;
        this.userid = userid;
        this.schoolid = schoolid;
    }

    /**
     * New record; the id is left null so SQLite assigns it.
     */
    public DBRedPacket(String msgid, String rpid, String money, Long state, String userid, String schoolid) {
        this(null, msgid, rpid, money, state, userid, schoolid);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getRpid() {
        return rpid;
    }

    public void setRpid(String rpid) {
        this.rpid = rpid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

}
