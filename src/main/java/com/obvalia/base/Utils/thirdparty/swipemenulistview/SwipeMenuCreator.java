/*
 * Callback that fills a row's SwipeMenu with items.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

/**
 * 为每个列表条目创建侧滑菜单：按 menu.getViewType() 决定放入哪些菜单项，不放入菜单项的条目不能侧滑
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
