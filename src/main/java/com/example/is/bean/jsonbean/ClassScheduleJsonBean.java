/*
 * Parses a timetable reply into three parts: a list of day headers, a list of lessons and an array
 * of period time labels, as in the sample JSON kept above the fields. The nested
 * ResultDateListBean and ResultLessonListBean are static and carry no SerializedName annotations,
 * so Gson matches their JSON keys to the field names directly.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 功能描述：我的课表bean
 */
public class ClassScheduleJsonBean {
    /**
     * resultDateList : [{"dateIndex":"1","dateStr":"周一"},{"dateIndex":"2","dateStr":"周二"}]
     * resultLessonList : [{"subname":"线性代数","x":"1","y":"1"},{"subname":"高等数学","x":"1","y":"2"}]
     * lessonTimes : ["1-2节8:00-9:30","3-4节10:10-11:40","5-6节14:00-15:30","7-8节16:10-17:40","9-10节19:10-21:00"]
     */

    @SerializedName("resultDateList")
    private List<ResultDateListBean> resultDateList;
    @SerializedName("resultLessonList")
    private List<ResultLessonListBean> resultLessonList;
    /**
     * Maps a JSON array of strings to a plain String array with one label per entry, such as
     * 1-2节8:00-9:30, the first of the five entries in the sample.
     */
    @SerializedName("lessonTimes")
    private String[] lessonTimes;

    public List<ResultDateListBean> getResultDateList() {
        return resultDateList;
    }

    public void setResultDateList(List<ResultDateListBean> resultDateList) {
        this.resultDateList = resultDateList;
    }

    public List<ResultLessonListBean> getResultLessonList() {
        return resultLessonList;
    }

    public void setResultLessonList(List<ResultLessonListBean> resultLessonList) {
        this.resultLessonList = resultLessonList;
    }

    public String[] getLessonTimes() {
        return lessonTimes;
    }

    public void setLessonTimes(String[] lessonTimes) {
        this.lessonTimes = lessonTimes;
    }

    /**
     * dateIndex is a string, so the sample value "1" has to be parsed before it can be used as a
     * number.
     */
    public static class ResultDateListBean {
        /**
         * dateIndex : 1
         * dateStr : 周一
         */

        private String dateIndex;
        private String dateStr;

        public String getDateStr() {
            return dateStr;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        public String getDateIndex() {
            return dateIndex;
        }

        public void setDateIndex(String dateIndex) {
            this.dateIndex = dateIndex;
        }
    }

    public static class ResultLessonListBean {
        /**
         * subname : 线性代数
         * x : 1
         * y : 1
         */

        private String subname;
        /**
         * tename has no entry in the sample lesson; if the JSON omits it, the field stays null.
         */
        private String tename;
        /**
         * x and y arrive as strings such as "1" and "2", so any numeric use needs Integer.parseInt
         * first.
         */
        private String x;
        private String y;

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }

        public String getSubname() {
            return subname;
        }

        public void setSubname(String subname) {
            this.subname = subname;
        }

        public String getTename() {
            return tename;
        }

        public void setTename(String tename) {
            this.tename = tename;
        }
    }

}
