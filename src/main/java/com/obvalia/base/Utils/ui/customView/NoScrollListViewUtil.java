/*
 * ListView whose onMeasure ignores the height it is offered and requests up to a huge AT_MOST
 * height instead, so the list grows to fit all rows and an outer scrolling container does the
 * scrolling.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度撑开到显示全部条目，用于嵌套在 ScrollView 或其它列表中
 */
public class NoScrollListViewUtil extends ListView {

    public NoScrollListViewUtil(Context context) {
        super(context);
    }

    public NoScrollListViewUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListViewUtil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大可能高度测量，使全部条目都被布局
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, and AT_MOST makes ListView
        // add up its rows' heights rather than fill the space.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
