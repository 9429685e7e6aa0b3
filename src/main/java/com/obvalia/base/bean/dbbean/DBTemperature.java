/*
 * Holds one temperature reading and its upload progress as plain fields. The display time in date
 * and the measuring time in timestamp are stored separately, and state records how far the reading
 * is through uploading. Nothing here derives one field from another or checks any value.
 */
package com.obvalia.base.bean.dbbean;

/**
 * One thermometer reading kept on the device until it is uploaded.
 */
public class DBTemperature {

    /**
     * Null for a reading not yet saved; the six-argument constructor passes null here.
     */
    private Long id;
    private String temperatureValue; /*温度*/
    private String cardId; /*卡号*/
    private String date; /*显示时间 MM-dd HH:mm*/
    /**
     * Nothing in this class limits it to the three listed states; any int is stored as given.
     */
    private int state; /*0 未上传, 1 上传中, 2 已上传*/
    private String identifica; /*学校ID_用户ID*/
    /**
     * Primitive long, so it is never null; date is not recomputed from it when it changes.
     */
    private long timestamp; /*测量时间*/

    public DBTemperature(Long id, String temperatureValue, String cardId, String date, int state, String identifica, long timestamp) {
        this.id = id;
        this.temperatureValue = temperatureValue;
        this.cardId = cardId;
        this.date = date;
        this.state = state;
        this.identifica = identifica;
        this.timestamp = timestamp;
    }

    /**
     * New reading; the id is left null so SQLite assigns it.
     */
    public DBTemperature(String temperatureValue, String cardId, String date, int state, String identifica, long timestamp) {
        this(null, temperatureValue, cardId, date, state, identifica, timestamp);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(String temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIdentifica() {
        return identifica;
    }

    public void setIdentifica(String identifica) {
        this.identifica = identifica;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
