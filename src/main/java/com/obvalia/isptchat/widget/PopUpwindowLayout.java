/*
 * Builds a popup menu as a LinearLayout of text items separated by one-pixel dividers, laid out
 * either horizontally or vertically. initViews rebuilds all children from a title list. Each
 * item's click reports the item and its index in the title list to the callback set through
 * setClickListener.
 */
package com.obvalia.isptchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.isptchat.R;

import java.util.List;

/**
 * 长按消息弹出的菜单：一组文字项（如"删除""撤回"），点击时回调所点项的位置
 */
public class PopUpwindowLayout extends LinearLayout {

    /**
     * Receives clicks on menu items, identified by their index in the title list.
     */
    public interface OnClickCallback {
        /**
         * @param itemLayout 被点击的菜单项
         * @param row        所在行（横排时为0，竖排时等于 position）
         * @param position   菜单项在列表中的位置
         */
        void onItemClick(LinearLayout itemLayout, int row, int position);
    }

    /**
     * May be null; clicks are then ignored. It is read at click time, so it can be set before or
     * after initViews.
     */
    private OnClickCallback clickCallback;

    public PopUpwindowLayout(Context context) {
        super(context);
    }

    public PopUpwindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按标题建立菜单项
     *
     * @param vertical true 竖排，false 横排
     */
    public void initViews(Context context, List<String> titles, boolean vertical) {
        // Clears earlier items, so calling initViews again replaces the menu rather than adding to
        // it.
        removeAllViews();
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        setBackgroundResource(R.drawable.ease_popup_menu_bg);
        int padH = dp(context, 14);
        int padV = dp(context, 8);
        for (int i = 0; i < titles.size(); i++) {
            // A divider goes before every item except the first, so n titles give 2n-1 children.
            // For example, 3 titles give 5 children, and a child's index is not its title index.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundResource(R.color.ease_popup_menu_divider);
                // The divider is 1 px thick across the menu's orientation: full width in vertical
                // mode, full height in horizontal mode.
                addView(line, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 1)
                        : new LayoutParams(1, LayoutParams.MATCH_PARENT));
            }
            final LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setText(titles.get(i));
            textView.setTextColor(getResources().getColor(R.color.ease_popup_menu_text));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setPadding(padH, padV, padH, padV);
            itemLayout.addView(textView);
            // Copies the loop index into a final local so each click lambda reports its own item.
            final int position = i;
            itemLayout.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.onItemClick(itemLayout, vertical ? position : 0, position);
                }
            });
            addView(itemLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setClickListener(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Converts dp to whole pixels for the current screen density, truncating. For example, 14 dp
     * at density 2.0 gives 28 px.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
