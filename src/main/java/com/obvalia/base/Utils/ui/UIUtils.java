/*
 * Shared UI helpers. They cover resource colours, dp-to-pixel conversion and screen size read from
 * the display metrics. They also provide an input filter that strips the characters matched by
 * SPECIAL_CHAR_PATTERN from an EditText.
 */
package com.obvalia.base.Utils.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面相关的公共方法：颜色、屏幕尺寸、输入限制
 */
public class UIUtils {

    /**
     * 输入框中不允许出现的特殊字符（半角与全角）
     */
    private static final Pattern SPECIAL_CHAR_PATTERN =
            Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘’；：“”。，、？《》·]");

    /****
     * 按资源 Id 取颜色值
     *
     * @param context    上下文
     * @param colorResId 颜色资源 Id
     * @return 颜色值（ARGB）
     */
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /****
     * dp 转换为像素（四舍五入）
     *
     * @param context 上下文
     * @param dpValue dp 值
     * @return 像素值
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds the result: 10 dp at density 2.75 is 27.5 + 0.5 =
        // 28.
        return (int) (dpValue * density + 0.5f);
    }

    /****
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /****
     * 屏幕高度（像素）
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /****
     * 禁止输入框输入特殊字符：输入或粘贴的内容中的特殊字符被去掉，其余字符保留。
     * 输入框原有的过滤器（如最大长度）继续有效。
     *
     * @param editText 输入框
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter speChatFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range from start to end is checked; text already in dest is
                // not filtered again.
                CharSequence input = source.subSequence(start, end);
                Matcher matcher = SPECIAL_CHAR_PATTERN.matcher(input);
                if (!matcher.find()) {
                    // 没有特殊字符，原样接受
                    return null;
                }
                // The stripped text replaces the insertion: pasting a@b#c inserts abc, and an
                // input made only of special characters inserts nothing.
                return matcher.replaceAll("");
            }
        };
        // The new filter is appended after the existing ones. Earlier limits such as a maximum
        // length keep working, and each call adds one more filter.
        InputFilter[] oldFilters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
        newFilters[oldFilters.length] = speChatFilter;
        editText.setFilters(newFilters);
    }
}
