/*
 * Extends AvatarImageView to draw a badge in the top-right corner: an outlined circle, a filled
 * circle and up to two characters of text. Colors, border width and mTextColor come from fields of
 * the parent class. The badge is drawn only when showText is non-empty. None of the setters call
 * invalidate, so new values show on the next draw.
 */
package com.example.is.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.AvatarImageView;

public class ISAvatarImageView extends AvatarImageView {

    private String showText;
    private final int OFFSET_NUM = 3;
    /**
     * Kept to resolve color resource IDs in the setters.
     */
    private Context context;

    public ISAvatarImageView(Context context) {
        super(context);
        this.context = context;

    }

    public ISAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ISAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void drawBoarder(Canvas canvas) {
        // With no text, nothing at all is drawn here.
        if (IsStringUtil.isEmpty(showText)){
            return;
        }
        Paint surfacePaint = new Paint();
        surfacePaint.setAntiAlias(true);
        surfacePaint.setStyle(Paint.Style.STROKE);
        surfacePaint.setColor(mBoarderSurfaceColor);
        surfacePaint.setStrokeWidth(mBoarderWidth);
        // 绘制轮廓圆
        canvas.drawCircle((float) (getWidth() * 0.85)-3, (float) (getWidth() * 0.15)+3, (float) (getWidth() * 0.15) + mBoarderWidth/2, surfacePaint);

        // 绘制填充圆
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBoarderColor);
        paint.setStrokeWidth(mBoarderWidth);

        // 横向，纵向，半径，画笔
        canvas.drawCircle((float) (getWidth() * 0.85)-3, (float) (getWidth() * 0.15)+3, (float) (getWidth() * 0.15), paint);

        Paint textPaint = new Paint();
        textPaint.setColor(mTextColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Size 15 is in pixels and does not scale with the view or the screen density.
        textPaint.setTextSize(15f);
        if (showText.length() > 2){
            // Truncation overwrites the field, so the stored text stays cut to two characters
            // after the first draw.
            showText = showText.substring(0,2);
        }
        if (showText.length()==1){
            // x equals the circle center because the text is center-aligned; e.g. for w=100 a
            // single character sits on baseline 28.
            canvas.drawText(showText, (float) (getWidth() * 0.85)-OFFSET_NUM,
                    (float) (getWidth() * 0.25) + OFFSET_NUM, textPaint);
        }
        else if (showText.length() ==2){
            // 文字，横向，纵向，画笔
            canvas.drawText(showText.substring(0, 1), (float) (getWidth() * 0.85)-OFFSET_NUM,
                    (float) (getWidth() * 0.13) + OFFSET_NUM, textPaint);
            // Two characters are stacked vertically; for w=100 the baselines are 16 and 25.
            canvas.drawText(showText.substring(1, 2), (float) (getWidth() * 0.85)-OFFSET_NUM,
                    (float) (getWidth() * 0.22) + OFFSET_NUM, textPaint);
        }

    }

    public void setShowBoarder(boolean mShowBoarder) {
        this.mShowBoarder = mShowBoarder;
    }

    public void setBoarderColorInRes(int colorResId) {
        this.mBoarderColor = UIUtils.getColor(context, colorResId);
    }

    public void setBoarderColor(int mBoarderColor) {
        this.mBoarderColor = mBoarderColor;
    }

    public void setBoarderSurfaceColor(int colorResId) {
        this.mBoarderSurfaceColor = UIUtils.getColor(context, colorResId);
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
