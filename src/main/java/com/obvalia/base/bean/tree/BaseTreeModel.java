/*
 * Base for tree nodes that keep their children in subset, their depth in leave, open and checked
 * flags, and string ids for themselves and their parent. The self-bounded type E lets subclasses
 * hold children of their own subtype. Nothing here checks that a child's parent_id matches its
 * parent's keyId.
 */
package com.obvalia.base.bean.tree;

import java.util.List;

public class BaseTreeModel<E extends BaseTreeModel> {

    private int leave; /*当前接点层次级别*/
    private  List<E>subset; /*子节点集合*/
    private  boolean isOpen; /*子接点是否展开*/
    private  boolean isCheck; /*当前节点是否被选中*/
    private String keyId; /*当前接点id*/
    private String parent_id; /*当前节点父节点id*/

    public int getLeave() {
        return leave;
    }

    public void setLeave(int leave) {
        this.leave = leave;
    }

    public List<E> getSubset() {
        return subset;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list are seen through
     * getSubset.
     */
    public void setSubset(List<E> sunld) {
        this.subset = sunld;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parentId) {
        this.parent_id = parentId;
    }

    /**
     * Exposes keyId under the name id. getParentId and setParentId map to parent_id in the same
     * way.
     */
    public String getId() {
        return keyId;
    }

    public void setId(String id) {
        this.keyId = id;
    }
}
