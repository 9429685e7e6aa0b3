/*
 * Image view that draws either its image or a filled circle with text centred in it; the circle is
 * used when there is no image but text has been set. A stroked circle border can be drawn on top
 * of either. setTextAndColor switches to the text avatar and clears the image. setImageDrawable
 * and setImageResource switch back to the image only when a non-null drawable results, and onDraw
 * picks the branch from mShowTextAvatar. All sizes are the view size minus padding, so the circles
 * fit the content area.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像控件：有图片时显示图片；没有图片时显示带背景色的圆形文字头像（如姓名的后两个字）。
 * 可选在头像外画一圈边框（子类可重写 drawBoarder 改变边框的画法）。
 */
public class AvatarImageView extends ImageView {

    /**
     * 是否绘制边框
     */
    protected boolean mShowBoarder = false;
    /**
     * 边框颜色
     */
    protected int mBoarderColor = Color.WHITE;
    /**
     * 边框外层（描边）颜色
     */
    protected int mBoarderSurfaceColor = Color.WHITE;
    /**
     * 边框宽度（像素）
     */
    protected float mBoarderWidth;
    /**
     * 文字颜色
     */
    protected int mTextColor = Color.WHITE;

    /**
     * Null until setTextAndColor is first called, which stores null as an empty string. The image
     * setters fall back to the text avatar only once this is non-null.
     */
    private String mText;
    private int mBgColor = Color.GRAY;
    /**
     * 当前显示的是文字头像
     */
    private boolean mShowTextAvatar = false;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBoarderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarImageView(Context context) {
        super(context);
        init(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the superclass constructor and sets a default 2 dp border from the display
     * density, which is 6 px at density 3.
     */
    private void init(Context context) {
        mBoarderWidth = 2 * context.getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBoarderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 显示文字头像
     *
     * @param text    头像文字
     * @param bgColor 圆形背景颜色
     */
    public void setTextAndColor(String text, int bgColor) {
        mText = text == null ? "" : text;
        mBgColor = bgColor;
        // The flag is set directly. The image below is cleared through the superclass, so this
        // class's override does not recompute the flag.
        mShowTextAvatar = true;
        // 清掉之前的图片，避免列表复用时显示上一个人的头像
        super.setImageDrawable(null);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // After the superclass stores the drawable, the flag is recomputed: null with text set
        // shows the text avatar, and any drawable shows the image.
        super.setImageDrawable(drawable);
        // 图片为空（如图片加载开始或失败）时，已设置过文字的继续显示文字头像
        mShowTextAvatar = drawable == null && mText != null;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable is null when resId is 0 or cannot be loaded, and then the view falls back to
        // the text avatar in the same way.
        mShowTextAvatar = getDrawable() == null && mText != null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after either branch, so it sits on top of the image or the text
        // circle.
        if (mShowTextAvatar) {
            drawTextAvatar(canvas);
        } else {
            super.onDraw(canvas);
        }
        if (mShowBoarder) {
            drawBoarder(canvas);
        }
    }

    private void drawTextAvatar(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius comes from the shorter side of the padded area. A view not yet laid out gives
        // 0 and draws nothing.
        float radius = Math.min(width, height) / 2f;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mBgPaint.setColor(mBgColor);
        canvas.drawCircle(cx, cy, radius, mBgPaint);

        if (mText.length() > 0) {
            mTextPaint.setColor(mTextColor);
            // 一个字时字号大一些，两个字时缩小以放进圆内
            mTextPaint.setTextSize(radius * (mText.length() == 1 ? 0.9f : 0.75f));
            // Example: radius 50 gives a text size of 45 for one character and 37.5 for two or
            // more.
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative and descent positive, so this moves the baseline to centre the
            // glyphs vertically: ascent -40 and descent 10 with a centre of 50 give a baseline of
            // 65.
            float baseline = cy - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mText, cx, baseline, mTextPaint);
        }
    }

    /**
     * 绘制边框：沿头像圆周画一圈 mBoarderColor 颜色、mBoarderWidth 宽度的圆环
     */
    protected void drawBoarder(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Insetting the radius by half the stroke keeps the ring inside the content area: 100 px
        // across with a 6 px border gives radius 47, with the stroke covering 44 to 50 from the
        // centre.
        float radius = Math.min(width, height) / 2f - mBoarderWidth / 2f;
        if (radius <= 0) {
            return;
        }
        // Colour and width are read on every draw, so a subclass can change the protected fields
        // and then invalidate.
        mBoarderPaint.setColor(mBoarderColor);
        mBoarderPaint.setStrokeWidth(mBoarderWidth);
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mBoarderPaint);
    }
}
