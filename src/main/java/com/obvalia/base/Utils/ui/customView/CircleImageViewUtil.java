/*
 * An ImageView that draws a white disc and then draws its image within a circle that is 3 pixels
 * smaller than the view. The circular Path is built lazily on the first onDraw from the measured
 * size and kept after that, so a later size change keeps the old circle. Example: at 100x100 the
 * clip radius is 48.5 around (50, 50), and the white disc radius is 47.
 */
package com.obvalia.base.Utils.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageViewUtil extends ImageView {

    Paint paint;
    Path path;
    /**
     * Asks for anti-aliasing and bitmap filtering on the canvas. It is set both before and after
     * clipping.
     */
    public PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    public CircleImageViewUtil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircleImageViewUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageViewUtil(Context context) {
        super(context);
        init();
    }

    public void init() {
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setFilterBitmap(true);//对位图进行滤波处理
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //宽、高各减3，作为圆形区域的尺寸
        float height = getMeasuredHeight() - 3f;
        float width = getMeasuredWidth() - 3f;
        if (path == null) {
            path = new Path();
            //画一个圆形的路径
            path.addCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, (float) Math.min(width / 2f, height / 2.0), Path.Direction.CCW);
            path.close();
        }
        //直接绘制，不受clipPath影响
        canvas.drawCircle(getMeasuredWidth() / 2f, getMeasuredHeight() / 2f, (float) Math.min(width / 2f, height / 2f) - 1.5f, paint);
        // Recording the count lets restoreToCount undo every save and clip in one step, whichever
        // branch ran.
        int saveCount = canvas.getSaveCount();
        canvas.save();

        //抗锯齿
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        // Region.Op.REPLACE can widen the clip, and Canvas rejects such ops from API 28 when an
        // app targets it. For that reason REPLACE is used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.save();
            canvas.clipPath(path);
            canvas.restore();
        } else {
            // 设置剪裁区域
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        //再次设置抗锯齿
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        // drawColor fills only within the current clip, giving a white background under the image.
        canvas.drawColor(Color.WHITE);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
