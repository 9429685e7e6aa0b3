/*
 * Holds one school record with four string fields, all set by the constructor. Its text form is
 * just the school name.
 */
package com.obvalia.base.bean.dbbean;

public class DBSchool {

    private String cs_district; /*区ID*/
    private String cs_name; /*学校名字*/
    /**
     * No meaning is given to this value here; it is only stored and returned.
     */
    private String cs_show;
    private String sl_id;

    public DBSchool(String cs_district, String cs_name, String cs_show, String sl_id) {
        this.cs_district = cs_district;
        this.cs_name = cs_name;
        this.cs_show = cs_show;
        this.sl_id = sl_id;
    }

    public String getCs_district() {
        return this.cs_district;
    }

    public void setCs_district(String cs_district) {
        this.cs_district = cs_district;
    }

    public String getCs_name() {
        return this.cs_name;
    }

    public void setCs_name(String cs_name) {
        this.cs_name = cs_name;
    }

    public String getCs_show() {
        return this.cs_show;
    }

    public void setCs_show(String cs_show) {
        this.cs_show = cs_show;
    }

    public String getSl_id() {
        return this.sl_id;
    }

    public void setSl_id(String sl_id) {
        this.sl_id = sl_id;
    }

    /**
     * Returns just cs_name, so wherever a DBSchool is turned into text only the name appears; a
     * null cs_name makes this return null.
     */
    @Override
    public String toString() {
      return cs_name;
    }
}
