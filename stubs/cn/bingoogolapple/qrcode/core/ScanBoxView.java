// Stand-in for BGAQRCode-Android's ScanBoxView (cn.bingoogolapple.qrcode.core, not served by a registry the build
// uses): the scan box overlay, drawn as a framed square in the middle with the tip text under it.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScanBoxView extends View {

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mTipText = "将二维码/条码放入框内，即可自动扫描";

    public ScanBoxView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
        boxPaint.setColor(Color.WHITE);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14 * density);
        tipPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This stub draws only a white outlined square, two-thirds of the shorter side (1080x1920
        // gives 720). The library's ScanBoxView also draws a mask, corner marks and a scan line.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, boxPaint);
        if (mTipText != null) {
            float y = top + side + tipPaint.getTextSize() * 2;
            for (String line : mTipText.split("\n")) {
                canvas.drawText(line, getWidth() / 2f, y, tipPaint);
                y += tipPaint.getTextSize() * 1.5f;
            }
        }
    }
}
