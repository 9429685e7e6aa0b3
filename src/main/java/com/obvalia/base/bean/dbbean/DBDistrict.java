/*
 * Carries one district record as four values: an id, a name, a Long sort value and dt_pid. The
 * constructor sets all four, and the object turns into its name wherever it is converted to text.
 */
package com.obvalia.base.bean.dbbean;

public class DBDistrict {
    private String dt_id;
    private String dt_name;
    private Long dt_order;
    private String dt_pid;

    public DBDistrict(String dt_id, String dt_name, Long dt_order, String dt_pid) {
        this.dt_id = dt_id;
        this.dt_name = dt_name;
        this.dt_order = dt_order;
        this.dt_pid = dt_pid;
    }


    public String getDt_id() {
        return this.dt_id;
    }

    public void setDt_id(String dt_id) {
        this.dt_id = dt_id;
    }

    public String getDt_name() {
        return this.dt_name;
    }

    public void setDt_name(String dt_name) {
        this.dt_name = dt_name;
    }

    public Long getDt_order() {
        return this.dt_order;
    }

    public void setDt_order(Long dt_order) {
        this.dt_order = dt_order;
    }

    public String getDt_pid() {
        return this.dt_pid;
    }

    public void setDt_pid(String dt_pid) {
        this.dt_pid = dt_pid;
    }



    /**
     * Returns only dt_name, so String.valueOf or string concatenation shows just the name; a null
     * dt_name makes this method return null.
     */
    @Override
    public String toString() {
       return dt_name;
    }


}
