/*
 * Parses a red packet detail reply in three parts: the packet's own user and rp_money, the list of
 * grabs with amount, time and a best-luck flag, and the amount the current user got. The nested
 * classes are static, so Gson can build them without an outer instance. Every money value stays a
 * string as sent, so sums or comparisons need a parse first.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 功能描述：红包详情
 */
public class RedPacketDetailJsonBean {
    public static class AllRedpacketBean {
        @SerializedName("userid")
        private String userid;
        @SerializedName("username")
        private String username;
        @SerializedName("userphoto")
        private String userphoto;
        /**
         * This key is rp_money, while the grab entries use rpd_money; putting the wrong one in an
         * annotation leaves the field null.
         */
        @SerializedName("rp_money")
        private String rp_money;

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getUserphoto() {
            return userphoto;
        }

        public String getRp_money() {
            return rp_money;
        }
    }

    public static class GrabRedpacketBean {
        @SerializedName("userid")
        private String userid;
        @SerializedName("username")
        private String username;
        @SerializedName("userphoto")
        private String userphoto;
        // 领取时间
        @SerializedName("rpd_ctm")
        private String rpd_ctm;
        @SerializedName("rpd_money")
        private String rpd_money;
        // 手气最佳
        @SerializedName("kingFlag")
        private boolean kingFlag;

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

        public String getUserphoto() {
            return userphoto;
        }

        public String getRpd_ctm() {
            return rpd_ctm;
        }

        public String getRpd_money() {
            return rpd_money;
        }

        public boolean isKingFlag() {
            return kingFlag;
        }
    }

    public static class RedPacketDetail {
        // 自己领取的金额
        @SerializedName("rpd_money")
        private String rpd_money;

        public String getRpd_money() {
            return rpd_money;
        }
    }

    @SerializedName("redPacket")
    private AllRedpacketBean redPacket;
    @SerializedName("list")
    private ArrayList<GrabRedpacketBean> list;
    /**
     * The whole redPacketDetail object is null when its key is absent, so check it before reading
     * the user's own amount.
     */
    @SerializedName("redPacketDetail")
    private RedPacketDetail redPacketDetail;

    public AllRedpacketBean getRedPacket() {
        return redPacket;
    }

    public ArrayList<GrabRedpacketBean> getList() {
        return list;
    }

    public RedPacketDetail getRedPacketDetail() {
        return redPacketDetail;
    }
}
