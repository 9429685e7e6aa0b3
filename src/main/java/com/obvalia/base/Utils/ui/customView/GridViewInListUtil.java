/*
 * GridView for use inside a scrolling list item. It measures itself tall enough for all its rows,
 * so the grid never scrolls on its own.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 嵌套在列表条目中的 GridView：高度撑开到显示全部条目，自身不滚动
 */
public class GridViewInListUtil extends GridView {

    public GridViewInListUtil(Context context) {
        super(context);
    }

    public GridViewInListUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewInListUtil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge bound lets GridView add up the height of every row. Shifting right
        // by two keeps the value inside the size bits of a MeasureSpec, whose top two bits hold
        // the mode. The parent's height spec is ignored.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
