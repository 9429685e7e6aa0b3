package com.obvalia.base.bean.dbbean;

/**
 * School entry of the new school list: id and name.
 */
public class DBNewSchool {

    private String sl_id; /*学校ID*/
    private String cs_name; /*学校名字*/

    public DBNewSchool(String sl_id, String cs_name) {
        this.sl_id = sl_id;
        this.cs_name = cs_name;
    }

    public String getSl_id() {
        return sl_id;
    }

    public void setSl_id(String sl_id) {
        this.sl_id = sl_id;
    }

    public String getCs_name() {
        return cs_name;
    }

    public void setCs_name(String cs_name) {
        this.cs_name = cs_name;
    }

    /**
     * Returns only cs_name, so a view that renders this object shows the school name.
     */
    @Override
    public String toString() {
        return cs_name;
    }
}
