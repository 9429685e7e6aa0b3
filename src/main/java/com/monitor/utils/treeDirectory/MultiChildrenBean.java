/*
 * Tree node that Gson parses from JSON for a multi-level monitor directory; one class serves both
 * group nodes and camera nodes, depending on which fields the server fills. It extends
 * BaseTreeModel typed on itself. It overrides the id and parent-id accessors so that each value is
 * kept in this class's own field and also passed to the parent through its setter.
 */
package com.monitor.utils.treeDirectory;

import com.google.gson.annotations.SerializedName;
import com.monitor.entity.MonitorItemJsonBean;
import com.obvalia.base.bean.tree.BaseTreeModel;

import java.io.Serializable;

/**
 * 多级监控目录树节点
 * 分组节点：hasSubset为"1"时有下级；mac/online为该分组绑定的对讲PC及其在线状态
 * 摄像头节点：videoInfo为该摄像头的监控信息
 * id与parentId保存在本类字段中（父类不可序列化），保存界面状态时不会丢失
 */
public class MultiChildrenBean extends BaseTreeModel<MultiChildrenBean> implements Serializable {

    @SerializedName("id")
    private String id;//节点id
    @SerializedName("parentId")
    private String parentId;//父节点id
    @SerializedName("name")
    private String name;//节点名称
    /**
     * These flags arrive as strings, so compare them with "1" rather than treating them as
     * booleans.
     */
    @SerializedName("hasSubset")
    private String hasSubset;//"1"表示有下级
    @SerializedName("mac")
    private String mac;//对讲PC的mac
    @SerializedName("online")
    private String online;//对讲PC是否在线，"1"表示在线
    @SerializedName("videoInfo")
    private MonitorItemJsonBean.MonitorItem videoInfo;//摄像头信息

    /**
     * This field has no annotation, but Gson still matches it by its field name; it stays null
     * unless the JSON has a "path" or "pathName" key or a setter is called.
     */
    private String path;//id路径，如 "1/3/7"
    private String pathName;//名称路径，如 "教学楼/一楼/101"

    @Override
    public String getId() {
        // Returns this class's copy, not the parent's; Gson writes fields by reflection without
        // calling setters, so parsed ids reach only this copy.
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
        // Writes both copies so that the parent's tree code and this class's getter agree.
        super.setId(id);
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(String parentId) {
        // Same two-copy rule for the parent id.
        this.parentId = parentId;
        super.setParentId(parentId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHasSubset() {
        return hasSubset;
    }

    public void setHasSubset(String hasSubset) {
        this.hasSubset = hasSubset;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public MonitorItemJsonBean.MonitorItem getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(MonitorItemJsonBean.MonitorItem videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }
}
