/*
 * A TextView that keeps the text it was given but shows a changed copy. A non-breaking space is
 * placed between neighbouring characters unless both are Latin letters, and odd indices are
 * narrowed with ScaleXSpan to set the gap. setText and setSpacing both rebuild the shown text
 * through applySpacing, while getText returns the unchanged original.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChangeSpaceTextView extends TextView {
    public class Spacing {
        public static final float NORMAL = 0f;
    }

    /**
     * 默认间隔
     */
    private float spacing = Spacing.NORMAL;

    /**
     * 原始文字
     */
    private CharSequence originalText = "";

    public ChangeSpaceTextView(Context context) {
        super(context);
    }

    public ChangeSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getSpacing() {
        return this.spacing;
    }

    /**
     * 设置间隔。
     *
     * @param spacing 间隔
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        applySpacing();
    }

    /**
     * 获取原始文字，与setText(xxx)值一样。
     */
    @Override
    public CharSequence getText() {
        // This returns the stored input, not the spaced text that is on screen.
        return originalText;
    }

    /**
     * spacing 添加字符间间隔
     */
    private void applySpacing() {
        if (originalText == null) {
            return;
        }

        //创建一个StringBuilder，将原始文字逐个拷贝到builder中。
        // 除非相邻两个字符都是英文，否则在它们之间添加一个不换行空格
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                // Digits, punctuation and CJK characters fail isEnglish, so they always get a
                // space on each side.
                if (!isEnglish("" + originalText.charAt(i)) || !isEnglish("" + originalText.charAt(i + 1))) {
                    //添加一个空格
                    builder.append("\u00A0");
                }
            }
        }

        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i = i + 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calling super avoids this class's setText override, which would overwrite originalText
        // with the spaced copy.
        super.setText(finalText, BufferType.SPANNABLE);
    }

    /**
     * 判断是否为英文
     */
    public static boolean isEnglish(String str) {
        // matches() needs the whole string to fit, so a single character passes only if it is an
        // ASCII letter.
        return str.matches("^[a-zA-Z]*");
    }
}
