/*
 * Plain data holder for one entry: its sender, text, time, image lists, gifts, ZanEntity list,
 * comments and several display values, with one getter and one setter per field and no logic
 * linking them. Setters keep the reference they are given and getters return that same object. A
 * list or Date taken from a getter and then modified therefore changes this item as well.
 */
package com.example.is.bean.quan;

import com.example.is.bean.jsonbean.QuanGiftJsonBean;

import java.util.ArrayList;
import java.util.Date;

public class QuanItem {

    /**
     * No constructor assigns anything, so every object field, lists included, is null until its
     * setter runs; callers must check for null rather than expect empty lists.
     */
    private String id;
    private QuanUser sendUser ;
    private String content;
    private Date time ;
    /**
     * Kept apart from rarImagePaths even though both hold ImageBean lists; nothing here fills one
     * from the other, so each is set on its own.
     */
    private ArrayList<ImageBean> imagePaths ;
    private ArrayList<ImageBean> rarImagePaths ;
    private ArrayList<QuanGiftJsonBean> gifts ;
    private ArrayList<ZanEntity> prasses;
    private ArrayList<QuanComment> comments ;
    /**
     * Starts at 0, the same as Java's int default, so an item whose hits were never set reads as
     * zero.
     */
    private int hits = 0;
    private String cl_id;
    /**
     * Read through isiIsZan() and written through setiIsZan(); false until set.
     */
    private boolean iIsZan ;
    private ArrayList<String> iconImages ;

    //本地图片路径
    private ArrayList<String> localPaths ;
    //文件类型
    private int fileType ;
    //地理位置
    private String location ;
    private String activityId ;
    private String activityType ;
    /**
     * Starts false, and only setMoreState changes it.
     */
    private boolean moreState = false;

    /**
     * Held as a String, not a boolean, so callers compare its text; it is null when never set.
     */
    private String isAttention;
    private String shareUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public QuanUser getSendUser() {
        return sendUser;
    }

    public void setSendUser(QuanUser sendUser) {
        this.sendUser = sendUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public ArrayList<ImageBean> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<ImageBean> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public ArrayList<ImageBean> getRarImagePaths() {
        return rarImagePaths;
    }

    public void setRarImagePaths(ArrayList<ImageBean> rarImagePaths) {
        this.rarImagePaths = rarImagePaths;
    }

    public ArrayList<ZanEntity> getPrasses() {
        return prasses;
    }

    public void setPrasses(ArrayList<ZanEntity> prasses) {
        this.prasses = prasses;
    }

    public ArrayList<QuanComment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<QuanComment> comments) {
        this.comments = comments;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getCl_id() {
        return cl_id;
    }

    public void setCl_id(String cl_id) {
        this.cl_id = cl_id;
    }

    public boolean isiIsZan() {
        return iIsZan;
    }

    public void setiIsZan(boolean iIsZan) {
        this.iIsZan = iIsZan;
    }

    public ArrayList<String> getIconImages() {
        return iconImages;
    }

    public void setIconImages(ArrayList<String> iconImages) {
        this.iconImages = iconImages;
    }

    public ArrayList<QuanGiftJsonBean> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<QuanGiftJsonBean> gifts) {
        this.gifts = gifts;
    }

    public ArrayList<String> getLocalPaths() {
        return localPaths;
    }

    public void setLocalPaths(ArrayList<String> localPaths) {
        this.localPaths = localPaths;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public boolean isMoreState() {
        return moreState;
    }

    public void setMoreState(boolean moreState) {
        this.moreState = moreState;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
