/*
 * Wraps a ListAdapter, passing counts, items, ids, view types and observers straight through, and
 * changes only getView. For a new row, it takes the inner adapter's view, builds a SwipeMenu for
 * the row's view type through createMenu, and wraps both in a SwipeMenuLayout. For a recycled row,
 * it closes the menu and lets the inner adapter rebind the existing content view. Menu taps come
 * back to this adapter's onItemClick, which subclasses implement.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装列表原有的适配器：每个条目外加一层 SwipeMenuLayout，并按条目的视图类型创建侧滑菜单
 */
public abstract class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

    private final ListAdapter mAdapter;
    private final Context mContext;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        mAdapter = adapter;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView == null) {
            // Passes a null convertView so the inner adapter creates a new content view for the
            // new wrapper.
            View contentView = mAdapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(mContext);
            // The view type is set before createMenu so the menu can be chosen per type.
            menu.setViewType(getItemViewType(position));
            createMenu(menu);
            SwipeMenuView menuView = new SwipeMenuView(menu);
            // Routes menu taps to this adapter's onItemClick.
            menuView.setOnSwipeItemClickListener(this);
            layout = new SwipeMenuLayout(contentView, menuView);
        } else {
            // 复用的条目与当前条目视图类型相同，菜单可以直接沿用
            layout = (SwipeMenuLayout) convertView;
            layout.closeMenu();
            // The returned view is ignored, so the inner adapter has to rebind into the content
            // view it is given.
            mAdapter.getView(position, layout.getContentView(), parent);
        }
        // Set on both paths so a recycled row reports its new position.
        layout.setPosition(position);
        return layout;
    }

    /**
     * 为条目创建菜单（由列表交给 SwipeMenuCreator）
     */
    public abstract void createMenu(SwipeMenu menu);

    @Override
    public abstract void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Passing the type count through makes ListView recycle rows only within the same type,
        // which is what allows a recycled row's menu to be reused.
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }
}
