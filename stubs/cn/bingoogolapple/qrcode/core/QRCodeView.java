// Stand-in for BGAQRCode-Android's QRCodeView (cn.bingoogolapple.qrcode.core, not served by a registry the build
// uses). The camera part reports no camera: startCamera() answers onScanQRCodeOpenCameraError. decodeQRCode(Bitmap)
// decodes for real on a worker thread (the subclass hands the bitmap to zxing) and answers on the main thread
// with onScanQRCodeSuccess(text), or onScanQRCodeSuccess(null) when the picture holds no code.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    protected boolean mSpotAble = false;
    /** Set once the missing camera has been reported; stopCamera() clears it. */
    private boolean mCameraErrorReported = false;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /**
     * There is no camera to open: the delegate hears onScanQRCodeOpenCameraError on the main thread, once until
     * stopCamera().
     */
    public void startCamera() {
        if (mCameraErrorReported) {
            return;
        }
        mCameraErrorReported = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.onScanQRCodeOpenCameraError();
                }
            }
        });
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        mCameraErrorReported = false;
    }

    /** Shows the scan box and starts spotting; with no camera no frame arrives. */
    public void startSpotAndShowRect() {
        mSpotAble = true;
        startCamera();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanBoxView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanBoxView.setVisibility(View.GONE);
            }
        });
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** Decodes the code in the bitmap; the answer comes on the main thread through the delegate. */
    public void decodeQRCode(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = bitmap == null || bitmap.isRecycled() ? null : processBitmapData(bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDelegate != null) {
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }, "QRCodeView-decode").start();
    }

    /** Returns the text of the code in the bitmap, or null when there is none. */
    protected abstract String processBitmapData(Bitmap bitmap);
}
