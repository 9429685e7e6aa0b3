/*
 * Holds one advert record that Gson parses from the JSON keys adId, adOpen, adLock and adUrl,
 * which the annotations map onto differently named fields.
 */
package com.example.is.bean.jsonbean;

import com.google.gson.annotations.SerializedName;

/**
 * 功能介绍： 广告图
 */

public class AdvertJsonBean {
    /**
     * The int flags default to 0 when a key is missing from the JSON, so an absent adOpen or
     * adLock reads the same as a 0 sent by the server.
     */
    @SerializedName("adId")
    private int adId;
    //是否需要展示广告
    @SerializedName("adOpen")
    private int needShowAdvert;
    //一次性展示/重复展示
    @SerializedName("adLock")
    private int repeatAdvert;
    //广告图片的url
    @SerializedName("adUrl")
    private String advertshowUrl;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getNeedShowAdvert() {
        return needShowAdvert;
    }

    public void setNeedShowAdvert(int needShowAdvert) {
        this.needShowAdvert = needShowAdvert;
    }

    public String getAdvertshowUrl() {
        return advertshowUrl;
    }

    public void setAdvertshowUrl(String advertshowUrl) {
        this.advertshowUrl = advertshowUrl;
    }

    public int getRepeatAdvert() {
        return repeatAdvert;
    }

    public void setRepeatAdvert(int repeatAdvert) {
        this.repeatAdvert = repeatAdvert;
    }
}
