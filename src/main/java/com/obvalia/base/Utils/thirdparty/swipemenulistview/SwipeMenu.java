/*
 * Holds one row's swipe menu: the items a SwipeMenuCreator adds and the row's view type, which
 * SwipeMenuAdapter sets before the menu is built so that items can be chosen per type.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表条目的侧滑菜单：菜单项列表及该条目的视图类型
 */
public class SwipeMenu {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<>();
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, not a copy, so additions made through it change this menu.
        return mItems;
    }

    /**
     * 条目在适配器中的视图类型（getItemViewType）
     */
    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }
}
