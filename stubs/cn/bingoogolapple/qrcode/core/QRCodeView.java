// Stand-in for BGAQRCode-Android's QRCodeView (cn.bingoogolapple.qrcode.core, not served by a registry the build
// uses). Like the library it opens the back camera through android.hardware.Camera (on the JVM Robolectric's
// ShadowCamera stands in for it); with no camera it answers onScanQRCodeOpenCameraError. While spotting, each
// preview frame (NV21) is decoded for real on a worker thread (the subclass hands it to zxing) and a frame that
// holds a code answers on the main thread with onScanQRCodeSuccess(text). decodeQRCode(Bitmap) decodes a picture
// the same way and answers with onScanQRCodeSuccess(text), or onScanQRCodeSuccess(null) when it holds no code.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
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
    /** The open camera, null while closed */
    protected Camera mCamera;
    /** Set once the missing camera has been reported; stopCamera() clears it. */
    private boolean mCameraErrorReported = false;
    /** A frame is being decoded; frames arriving meanwhile are skipped */
    private volatile boolean mDecoding = false;

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (!mSpotAble || mDecoding || data == null) {
                return;
            }
            final Camera.Size size = camera.getParameters().getPreviewSize();
            mDecoding = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String result = processData(data, size.width, size.height);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDecoding = false;
                            if (mSpotAble && result != null && !result.isEmpty() && mDelegate != null) {
                                mDelegate.onScanQRCodeSuccess(result);
                            }
                        }
                    });
                }
            }, "QRCodeView-frame").start();
        }
    };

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
     * Opens the back camera (or the first one) and starts its preview. With no camera, or when it cannot be
     * opened, the delegate hears onScanQRCodeOpenCameraError on the main thread, once until stopCamera().
     */
    public void startCamera() {
        if (mCamera != null || mCameraErrorReported) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0 && count > 0) {
            cameraId = 0;
        }
        if (cameraId >= 0) {
            try {
                mCamera = Camera.open(cameraId);
                mCamera.setPreviewCallback(mPreviewCallback);
                mCamera.startPreview();
                return;
            } catch (RuntimeException e) {
                mCamera = null;
            }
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
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mCameraErrorReported = false;
    }

    /** Shows the scan box and starts spotting the camera's frames; with no camera no frame arrives. */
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

    /** Returns the text of the code in a preview frame (NV21, width x height), or null when there is none. */
    protected abstract String processData(byte[] data, int width, int height);
}
