/*
 * Makes ViewPager reuse page views. instantiateItem asks RecycleBin for a stored view of the
 * page's type and passes it to the subclass's getView as convertView; destroyItem detaches the
 * view and stores it back. The view itself is the page key, so isViewFromObject is an identity
 * check. Subclasses supply getView and, for several layouts, getViewTypeCount and getItemViewType.
 */
package com.obvalia.fileselectorlibrary.adapter.photoSelect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 像 ListView 的 Adapter 一样复用页面的 PagerAdapter：移出的页面放进 RecycleBin，
 * 下次建页时作为 convertView 交给 getView。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    static final int IGNORE_ITEM_VIEW_TYPE = AdapterView.ITEM_VIEW_TYPE_IGNORE;

    private final RecycleBin recycleBin;

    public RecyclingPagerAdapter() {
        this(new RecycleBin());
    }

    RecyclingPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // The type count is read once, during construction, so later changes are not seen, and an
        // override must not depend on subclass fields, which are not yet assigned here.
        recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View view = null;
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            view = recycleBin.getScrapView(position, viewType);
        }
        // getView must return a non-null view, since it is added to the container as is.
        view = getView(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // After the data shrinks, the position may lie past the end, so that view is stored as
        // type 0 instead of asking getItemViewType about an invalid position.
        int viewType = position < getCount() ? getItemViewType(position) : 0;
        if (viewType != IGNORE_ITEM_VIEW_TYPE) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 页面种类数，同种页面可以互相复用
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * 某页的种类，0 到 getViewTypeCount()-1；IGNORE_ITEM_VIEW_TYPE 表示不复用
     */
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * 建一页的视图
     *
     * @param convertView 可复用的旧页面，没有时为 null
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
