/*
 * Builds one TextView per SwipeMenuItem in the menu's order, each with its id set to its index.
 * All of them send clicks to this view, which reports that index together with itself and its
 * menu. The owner sets position so a click can be tied to a list row.
 */
package com.obvalia.base.Utils.thirdparty.swipemenulistview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 侧滑菜单的视图：菜单项横向排列，点击某一项回调其序号
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private final SwipeMenu mMenu;
    private OnSwipeItemClickListener onItemClickListener;
    private int position;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        List<SwipeMenuItem> items = menu.getMenuItems();
        // Ids run 0, 1, 2 and so on, so onClick can hand back the item index directly.
        int id = 0;
        for (SwipeMenuItem item : items) {
            addItem(item, id++);
        }
    }

    private void addItem(SwipeMenuItem item, int id) {
        // The width comes from the item, and the height fills the menu, which SwipeMenuLayout
        // measures at the row height.
        LayoutParams params = new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        TextView title = new TextView(getContext());
        title.setId(id);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(params);
        title.setBackground(item.getBackground());
        title.setOnClickListener(this);
        // Items without a title show only their background; size and color are applied only when
        // there is text.
        if (!TextUtils.isEmpty(item.getTitle())) {
            title.setText(item.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            title.setTextColor(item.getTitleColor());
        }
        addView(title);
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // With no listener, clicks are ignored.
            onItemClickListener.onItemClick(this, mMenu, v.getId());
        }
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }
}
