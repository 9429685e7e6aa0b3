/*
 * Holds detached pager views for reuse, in one SparseArray per view type. Each view is keyed by
 * the page position it last showed, and each type keeps at most three views.
 */
package com.obvalia.fileselectorlibrary.adapter.photoSelect;

import android.util.SparseArray;
import android.view.View;

/**
 * RecyclingPagerAdapter 的废弃页面池，按页面种类分开存放。取页面时优先取原来就在这个位置的那个。
 */
public class RecycleBin {

    /**
     * 每种页面最多留几个
     */
    private static final int MAX_SCRAP_PER_TYPE = 3;

    /**
     * Null until setViewTypeCount runs; until then every lookup returns null and every add is
     * dropped.
     */
    private SparseArray<View>[] scrapViews;

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            viewTypeCount = 1;
        }
        // Building a new array discards every stored view; counts below 1 are raised to 1.
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
    }

    /**
     * 取一个可复用的页面，没有时为 null
     */
    View getScrapView(int position, int viewType) {
        if (scrapViews == null || viewType < 0 || viewType >= scrapViews.length) {
            return null;
        }
        SparseArray<View> scraps = scrapViews[viewType];
        int size = scraps.size();
        if (size == 0) {
            return null;
        }
        // SparseArray keeps its keys sorted, so with no exact match the last index holds the
        // highest position: with keys 2, 5 and 7, asking for 4 gives the view from 7.
        int index = scraps.indexOfKey(position);
        if (index < 0) {
            index = size - 1;
        }
        View view = scraps.valueAt(index);
        scraps.removeAt(index);
        return view;
    }

    void addScrapView(View view, int position, int viewType) {
        if (scrapViews == null || viewType < 0 || viewType >= scrapViews.length) {
            return;
        }
        SparseArray<View> scraps = scrapViews[viewType];
        // A view already stored under the same position is replaced and no longer kept.
        scraps.put(position, view);
        // Index 0 is the lowest position, so overflow evicts it: keys 2, 5 and 7 plus 9 leave 5, 7
        // and 9.
        while (scraps.size() > MAX_SCRAP_PER_TYPE) {
            scraps.removeAt(0);
        }
    }
}
