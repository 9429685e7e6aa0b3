/*
 * Runs a full-screen camera preview with a centred framing overlay, captures one photo, crops it
 * to the overlay's share of the screen and stores it in the media store. The crop's content URI
 * goes back to the caller as the activity result. Surface callbacks open and release the camera
 * and start an orientation listener that keeps the JPEG rotation current. The `IS_TOOK` flag
 * switches the back button and back key between leaving the screen and retaking. One device maker
 * gets a full-screen review popup instead of the confirm button, and both paths end in `setResult`
 * and `finish`.
 */
package com.example.is.activities.myis;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.IOException;
import java.util.List;

/**
 * Opened through the static `startActivity` helpers, so the caller gets the result through
 * `onActivityResult` with their request code.
 */
public class CertificateCameraActivity extends BaseActivitySimple
        implements OnClickListener {
    private ImageButton ib_flash;
    private ImageButton ib_getpic, ib_back, ib_determine;
    private ImageView kuang_tv;

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Camera parameters cached in `surfaceCreated`; the flash button reads its supported flash
     * modes, so it stays null, and flash does nothing, until a camera has opened.
     */
    private Parameters parameters = null;
    /**
     * Holds the JPEG bytes of the last capture under the key "bytes" until the confirm button
     * saves them; a retake does not clear it.
     */
    private Bundle bundle = null;// 声明一个Bundle对象，用来存储图像数据
    /**
     * 0 while the live preview runs, 1 once a picture has been taken; the back button, back key
     * and camera key all branch on it.
     */
    private int IS_TOOK = 0;
    private PopupWindow imagepop;
    /**
     * Rotated crop shown in the review popup, kept so the popup's confirm button can store it
     * after `imagePop` returns.
     */
    private Bitmap popBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any of the three permissions is missing, a dialog is shown and the request runs only
        // after the user confirms. Setup below still runs straight away, so the surface callback
        // may fire before permission exists.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_take_video), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    AndPermission.with(CertificateCameraActivity.this)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // When the surface already exists, its callback ran before permission
                            // was granted and failed to open the camera, so `surfaceCreated` is
                            // replayed by hand. The null check avoids opening the camera twice.
                            if (camera == null && surfaceView.getHolder().getSurface().isValid()) {
                                new SurfaceCallback().surfaceCreated(surfaceView.getHolder());
                                updateCameraOrientation();
                            }
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            // Permanently denied permissions can only be granted from system
                            // settings, so the user is offered that screen; cancelling it closes
                            // the activity.
                            if (AndPermission.hasAlwaysDeniedPermission(CertificateCameraActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})) {
                                final SettingService settingService = AndPermission.permissionSetting(CertificateCameraActivity.this);
                                ISAlertDialog isAlertDialog = new ISAlertDialog(CertificateCameraActivity.this, R.style.ISDialogTheme);
                                isAlertDialog.setTitle(R.string.toast_tishi);
                                isAlertDialog.setMessage(CertificateCameraActivity.this.getString(R.string.permission_no_take_video));
                                isAlertDialog.setCancelable(false);
                                isAlertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View v) {
                                        dialog.dismiss();
                                        settingService.execute();
                                    }
                                });

                                isAlertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                    @Override
                                    public void OnClick(ISAlertDialog dialog, View v) {
                                        dialog.dismiss();
                                        settingService.cancel();
                                        finish();
                                    }
                                });
                                isAlertDialog.show();
                            } else {
                                ToastUtil.showToast(CertificateCameraActivity.this, R.string.permission_no_take_video);
                                finish();
                            }
                        }
                    }).start();
                }
            }, new ISAlertDialog.OnClickListener() {
                // Cancelling the explanation dialog leaves without requesting anything.
                @Override
                public void OnClick(ISAlertDialog dialog, View v) {
                    dialog.dismiss();
                    CertificateCameraActivity.this.finish();
                }
            });
        }

        // Must come before `setContentView`, which is why it follows the permission block rather
        // than `super.onCreate` alone.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.certificate_camera);
        // `initdata` fills `surfaceView`, so it has to run before the holder is used on the next
        // two lines.
        initdata();
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        setSurfaceTouch(true);

    }

    /**
     * Tap-to-focus is on during live preview and off while a captured picture is under review,
     * because `takePicture` stops the preview.
     */
    private void setSurfaceTouch(boolean isClick) {
        if (isClick) {
            surfaceView.setOnTouchListener((v, event) -> {
                // 点击屏幕对焦
                if (null != camera) {
                    camera.autoFocus(autoFocusCallback);
                }
                // Returning false leaves the touch unconsumed, so focus is requested on every
                // touch event that reaches the view.
                return false;
            });
        } else {
            surfaceView.setOnTouchListener(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the overlay at 80% of the new screen width and 70% of its height, the same
        // rule as `initdata`.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) kuang_tv
                .getLayoutParams(); // 取控件kuang_tv当前的布局参数
        linearParams.width = (int) ((double) metrics.widthPixels * 0.8);
        linearParams.height = (int) ((double) metrics.heightPixels * 0.7);
        super.onConfigurationChanged(newConfig);
    }

    private void initdata() {
        ib_flash = (ImageButton) this.findViewById(R.id.ib_flash);
        ib_getpic = (ImageButton) this.findViewById(R.id.ib_getpic);
        ib_back = (ImageButton) this.findViewById(R.id.ib_back);
        ib_determine = (ImageButton) this.findViewById(R.id.ib_determine);
        surfaceView = (SurfaceView) this.findViewById(R.id.all_camera);
        // Confirm stays hidden until a picture exists; capture and flash are shown for the live
        // preview.
        ib_determine.setVisibility(View.INVISIBLE);
        ib_getpic.setVisibility(View.VISIBLE);
        ib_flash.setVisibility(View.VISIBLE);

        ib_flash.setOnClickListener(this);
        ib_getpic.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_determine.setOnClickListener(this);

        // The frame overlay defines the crop region. On a 1080x1920 screen it becomes 864 by 1344
        // pixels, and the save methods later read that size back with `getWidth` and `getHeight`.
        kuang_tv = (ImageView) this.findViewById(R.id.kuang_tv);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) kuang_tv
                .getLayoutParams(); // 取控件kuang_tv当前的布局参数
        linearParams.width = (int) ((double) metrics.widthPixels * 0.8);
        linearParams.height = (int) ((double) metrics.heightPixels * 0.7);
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // 判断是否拍好照片
                if (IS_TOOK == 0) {
                    Intent intent = new Intent();
                    intent.setData(null);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("uri", null);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // After `takePicture` the preview is stopped, so a retake restarts it and
                    // re-enables tap focus. The flag is reset only when a camera exists, but the
                    // buttons are swapped back either way.
                    if (null != camera) {
                        IS_TOOK = 0;
                        camera.startPreview();
                        setSurfaceTouch(true);

                    }

                    ib_determine.setVisibility(View.INVISIBLE);
                    ib_getpic.setVisibility(View.VISIBLE);
                    ib_flash.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.ib_determine:
                // The confirm button is visible only after a non-null `bundle` is stored, so this
                // guard covers an unexpected state.
                if (bundle == null) {
                    ToastUtil.showToast(getApplicationContext(), "bundle null");
                    return;
                }
                try {
                    byte[] b = bundle.getByteArray("bytes");
                    if (b != null && b.length > 0) {
                        // Both save methods crop and insert in the same way; the choice depends
                        // only on whether external storage reports MEDIA_MOUNTED.
                        if (isHaveSDCard()) {
                            saveToSDCard(b);
                        } else {
                            saveToRoot(bundle.getByteArray("bytes"));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs whether or not the save succeeded; the save methods set a result only when
                // the media store returned a URI.
                finish();
                break;

            case R.id.ib_flash: // 闪光灯
                // A null list means either no camera has opened yet or the camera has no flash,
                // and both cases are ignored.
                List<String> maginFlashs = parameters == null ? null : parameters
                        .getSupportedFlashModes();

                // 不支持闪光灯模式时，直接return出去，不做相应的操作。
                if (maginFlashs == null) {
                    return;
                }

                if (camera != null) {
                    // Parameters are re-read from the camera so settings applied since, such as
                    // the JPEG rotation, are kept when the flash mode is written back.
                    parameters = camera.getParameters();
                    String ss = parameters.getFlashMode();

                    // Toggles between torch and off, and swaps the button icon only when the
                    // target mode is supported.
                    if (!Parameters.FLASH_MODE_TORCH.equals(ss)) {

                        if (maginFlashs
                                .contains(Parameters.FLASH_MODE_TORCH)) {
                            parameters
                                    .setFlashMode(Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                            ib_flash.setBackgroundResource(R.drawable.openflash);
                        }

                    } else {
                        if (!Parameters.FLASH_MODE_OFF.equals(ss)) {
                            parameters = camera.getParameters();
                            if (maginFlashs
                                    .contains(Parameters.FLASH_MODE_OFF)) {
                                parameters
                                        .setFlashMode(Parameters.FLASH_MODE_OFF);
                                camera.setParameters(parameters);
                                ib_flash.setBackgroundResource(R.drawable.flash);
                            }
                        }
                    }
                }
                break;
            case R.id.ib_getpic:
                if (null != camera) {
                    // Only the JPEG callback is given; the result arrives later in
                    // `MyPictureCallback`.
                    camera.takePicture(null, null, new MyPictureCallback());
                    setSurfaceTouch(false);
                }
                break;
        }
    }

    /**
     * True only for the MEDIA_MOUNTED state; read-only or removed storage counts as absent.
     */
    public static boolean isHaveSDCard() {
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
    }

    /** * 保存方法 */
    public void saveToSDCard(byte[] data) throws IOException {
        // Crops a centred region whose fraction of the bitmap equals the overlay's fraction of the
        // screen. With an 864x1344 overlay on a 1080x1920 screen and a 4000x3000 bitmap, offsetX =
        // 0.8*4000+1 = 3201 and offsetY = 0.7*3000+1 = 2101, so the crop starts at (399, 449).
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                data.length);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 需要截的中间矩形区域的大小
        int rectWidth = kuang_tv.getWidth();
        int rectHeight = kuang_tv.getHeight();
        int offsetX = (int) (((float) rectWidth / metrics.widthPixels) * bitmap
                .getWidth()) + 1;
        int offsetY = (int) (((float) rectHeight / metrics.heightPixels) * bitmap
                .getHeight()) + 1;
        Bitmap photo = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - offsetX)
                / 2, (bitmap.getHeight() - offsetY) / 2, offsetX, offsetY);
        ContentResolver resolver = getContentResolver();
        // Stores the crop in the media store with no title or description; the call returns the
        // new content URI as a string, or null when the insert fails.
        String imageUri = Images.Media.insertImage(resolver,
                photo,
                null,
                null);
        // On a null URI no result is set and the activity stays open; the caller then closes it.
        Uri nuri = imageUri == null ? null : Uri.parse(imageUri);
        if (nuri != null) {
            Intent intent = new Intent();
            // The URI is sent both as the intent data and as the "uri" extra, matching the shape
            // of the null result sent on back.
            intent.setData(nuri);

            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", nuri);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
            // 释放bitmap
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
            }

        }
    }

    /**
     * Same crop and insert as `saveToSDCard`, used when external storage is not mounted.
     */
    public void saveToRoot(byte[] data) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                data.length);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 需要截的中间矩形区域的大小
        int rectWidth = kuang_tv.getWidth();
        int rectHeight = kuang_tv.getHeight();
        int offsetX = (int) (((float) rectWidth / metrics.widthPixels) * bitmap
                .getWidth()) + 1;
        int offsetY = (int) (((float) rectHeight / metrics.heightPixels) * bitmap
                .getHeight()) + 1;
        Bitmap photo = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - offsetX)
                / 2, (bitmap.getHeight() - offsetY) / 2, offsetX, offsetY);
        ContentResolver resolver = getContentResolver();
        String imageUri = Images.Media.insertImage(resolver,
                photo,
                null,
                null);
        Uri nuri = imageUri == null ? null : Uri.parse(imageUri);
        if (nuri != null) {
            Intent intent = new Intent();
            intent.setData(nuri);

            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", nuri);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
            }

        }
    }

    /**
     * Receives the JPEG after `takePicture`; by then the preview has stopped.
     */
    private final class MyPictureCallback implements PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            //对于三星的手机，采用新的方式来进行拍照
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                imagePop(data);
                IS_TOOK = 1;
            } else {

                try {
                    // Keeps the bytes for the confirm button and swaps the buttons so only confirm
                    // and back remain.
                    bundle = new Bundle();
                    bundle.putByteArray("bytes", data);
                    ib_determine.setVisibility(View.VISIBLE);
                    ib_getpic.setVisibility(View.INVISIBLE);
                    ib_flash.setVisibility(View.INVISIBLE);
                    IS_TOOK = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Used by tap-to-focus. After a successful focus it cancels the focus on the activity's
     * `camera` field, not on the callback argument.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                CertificateCameraActivity.this.camera.cancelAutoFocus();
            }
        }
    };

    /**
     * Opens the camera when the preview surface appears and releases it when the surface goes, so
     * the camera is held only while the surface exists.
     */
    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // A null camera here means opening failed in `surfaceCreated`, usually because
            // permission was missing.
            if (null == camera) {
                showToastMsg(R.string.open_camera_failed);
            } else {
                updateCameraOrientation();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                // Opens the first back-facing camera. Any exception in this block is printed and
                // swallowed; the `camera` field keeps whatever `open` returned.
                camera = Camera.open();
                camera.setDisplayOrientation(getPreviewDegree(CertificateCameraActivity.this));
                parameters = camera.getParameters();

                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                List<Camera.Size> sizes2 = parameters.getSupportedPreviewSizes();

                // 按屏幕尺寸选取最接近的拍照和预览尺寸
                if (!isEmpty(sizes) && !isEmpty(sizes2)) {
                    int width = UIUtils.getScreenWidth(CertificateCameraActivity.this);
                    int height = UIUtils.getScreenHeight(CertificateCameraActivity.this);
                    // `sizes` are picture sizes and `sizes2` are preview sizes, so the result
                    // named `bestPreSize` becomes the picture size and `bestSize` the preview
                    // size.
                    Camera.Size bestPreSize = getOptimalSize(sizes, width, height);
                    Camera.Size bestSize = getOptimalSize(sizes2, width, height);
                    parameters.setPictureSize(bestPreSize.width, bestPreSize.height);
                    parameters.setPreviewSize(bestSize.width, bestSize.height);
                }
                parameters.setPictureFormat(ImageFormat.JPEG); // Sets the image format for picture
                parameters.setJpegQuality(100); // Sets quality of JPEG picture
                parameters.setJpegThumbnailQuality(100);

                List<String> m_focusm = parameters.getSupportedFocusModes();
                // Continuous picture focus is preferred, then plain auto; if neither is supported
                // the default focus mode stays.
                if (m_focusm.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){//连续对焦
                    parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (m_focusm.contains(Parameters.FOCUS_MODE_AUTO)){
                    parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                }
                parameters.setZoom(0);

                camera.setParameters(parameters); // 将parameters设置为照相机的

                // Preview display must be attached before `startPreview`.
                camera.setPreviewDisplay(holder);
                camera.startPreview();//相机获取数据帧，显示在界面上
                camera.cancelAutoFocus();

                // Called only after the camera is set up, because the listener's first change
                // calls `updateCameraOrientation`.
                startOrientationChangeListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The listener was started by `surfaceCreated`; it is disabled here so no rotation
            // update reaches a released camera.
            if (mOrEventListener != null) {
                mOrEventListener.disable();
            }
            if (null != camera) {
                camera.stopPreview();
                camera.release();// 释放资源
                // Nulling the field lets every handler skip the camera and lets `surfaceCreated`
                // open a new one later.
                camera = null;
            }
        }
    }

    /**
     * 开启旋转角度的监听
     */
    private void startOrientationChangeListener() {
        // A new listener is made on every `surfaceCreated`, and the field always holds the latest
        // one for `surfaceDestroyed`.
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) { // 手机旋转时会收到该回调
                //如果角度越过阈值则判断为角度有变化
                int tempOrientation = 0;
                // Snaps the angle to the nearest quarter turn. For example 100 degrees becomes 90
                // and 330 becomes 0. The unknown value -1, reported when the device lies flat,
                // falls to the final branch and becomes 0.
                if (((rotation >= 0) && (rotation <= 45))
                        || (rotation > 315)) {
                    tempOrientation = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    tempOrientation = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    tempOrientation = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    tempOrientation = 270;
                } else {
                    tempOrientation = 0;
                }
                // Only a change of quadrant updates the camera, so small tilts don't rewrite the
                // parameters.
                if (tempOrientation == mOrientation) {
                    return;
                }
                mOrientation = tempOrientation;
                updateCameraOrientation();//更新夹角
            }
        };
        mOrEventListener.enable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Last snapped device orientation, one of 0, 90, 180 or 270; it starts at 0, so the first
     * update is for 90, 180 or 270.
     */
    private int mOrientation = 0;

    private OrientationEventListener mOrEventListener;

    /**
     * 更新相机旋转角度
     */
    private void updateCameraOrientation() {
        // Sets the rotation written into the captured JPEG as the device orientation plus 90,
        // wrapping 360 to 0. For example 0 gives 90, 90 gives 180 and 270 gives 0.
        if (camera != null) {
            //设置照片的旋转角度
            Camera.Parameters parameters = camera.getParameters();
            int x = mOrientation + 90;
            parameters.setRotation(x == 360 ? 0 : x);
            // Fixes the preview at 90 degrees, replacing the value from `getPreviewDegree` in
            // `surfaceCreated`.
            camera.setDisplayOrientation(90);//预览图片转了90度
            camera.setParameters(parameters);
        }
    }

    /**
     * Computes the display orientation for camera 0 from the screen rotation and the sensor
     * mounting. A back camera mounted at 90 with the screen at rotation 0 gives (90-0+360)%360 =
     * 90.
     */
    public static int getPreviewDegree(Activity activity) {
        // 获得手机的方向
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degree = 0;
        // 根据手机的方向计算相机预览画面应该选择的角度
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(0, info);
        int preview = 0;
        // For a front camera mounted at 270 with the screen at rotation 0: (270+0)%360 = 270, then
        // (360-270)%360 = 90.
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // 计算映射角度
            preview = (info.orientation + degree) % 360;
            preview = (360 - preview) % 360;// compensate the mirror
        } else { // back-facing
            preview = (info.orientation - degree + 360) % 360;
        }
        return preview;
    }

    /**
     * 重写返回按键 如果已经拍照，重新启动预览
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key falls through to the IS_TOOK check below; the camera key takes a picture
        // and consumes the event. Other keys go straight to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回按键
                break;
            case KeyEvent.KEYCODE_CAMERA:// 照相按键
                // The repeat-count check ignores auto-repeat while the key is held, and the
                // IS_TOOK check stops a second capture during review.
                if (camera != null && event.getRepeatCount() == 0 && IS_TOOK == 0) {
                    camera.takePicture(null, null,
                            new MyPictureCallback());
                    setSurfaceTouch(false);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

        // With a picture under review, back resets the buttons and reuses the back button's retake
        // branch. Returning false leaves the key unconsumed.
        if (IS_TOOK != 0) {
            ib_determine.setVisibility(View.INVISIBLE);
            ib_getpic.setVisibility(View.VISIBLE);
            ib_flash.setVisibility(View.VISIBLE);

            ib_back.performClick();
            return false;
        } else {
            // With nothing captured, back returns RESULT_OK with a null "uri", the same as the
            // on-screen back button.
            Intent intent = new Intent();
            intent.setData(null);
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", null);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Crops like `saveToSDCard`, then rotates the crop 90 degrees, which swaps its width and
     * height, and shows it full screen. Confirming stores that rotated bitmap instead of the raw
     * bytes.
     */
    private void imagePop(byte[] data) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sanimageview_layout, null);
        ImageView imageshow = view.findViewById(R.id.sanimageshow);
        Button btn_no = view.findViewById(R.id.bt_no);
        Button btn_yes = view.findViewById(R.id.bt_yes);

        // The crop uses the overlay's current size, so it must match the overlay shown during
        // capture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                data.length);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 需要截的中间矩形区域的大小
        int rectWidth = kuang_tv.getWidth();
        int rectHeight = kuang_tv.getHeight();
        int offsetX = (int) (((float) rectWidth / metrics.widthPixels) * bitmap
                .getWidth()) + 1;
        int offsetY = (int) (((float) rectHeight / metrics.heightPixels) * bitmap
                .getHeight()) + 1;
        Bitmap photo = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - offsetX)
                / 2, (bitmap.getHeight() - offsetY) / 2, offsetX, offsetY);

        // 根据参数值和指定的矩阵值，创建出新的Bitmap对象。
        Matrix mt = new Matrix();
        mt.setRotate(90);
        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), mt, true);
        popBitmap = photo;

        imageshow.setImageBitmap(photo);
        imagepop = new PopupWindow(this);
        imagepop.setHeight(LayoutParams.MATCH_PARENT);
        imagepop.setWidth(LayoutParams.MATCH_PARENT);
        imagepop.setBackgroundDrawable(new BitmapDrawable());
        imagepop.setContentView(view);
        // The popup takes its window token from a view of this screen.
        imagepop.showAtLocation(surfaceView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        btn_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing returns to the live preview through the retake branch of the back
                // button.
                if (imagepop != null && imagepop.isShowing()) {
                    imagepop.dismiss();
                }
                ib_back.performClick();
            }
        });

        // Confirm stores `popBitmap` and sets the result even when the insert returned null, in
        // which case the result carries a null "uri".
        btn_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (imagepop != null && imagepop.isShowing()) {
                    imagepop.dismiss();

                    if (popBitmap != null) {

                        ContentResolver resolver = getContentResolver();
                        String imageUri = Images.Media.insertImage(resolver,
                                popBitmap,
                                null,
                                null);
                        Uri nuri = imageUri == null ? null : Uri.parse(imageUri);

                        Intent intent = new Intent();
                        intent.setData(nuri);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("uri", nuri);
                        intent.putExtras(bundle);

                        setResult(RESULT_OK, intent);
                        finish();
                        // 释放bitmap
                        if (popBitmap != null && !popBitmap.isRecycled()) {
                            popBitmap.recycle();
                        }
                    }

                }
            }
        });
    }

    /**
     * Starts the camera for a result with fixed request code 5633, which callers compare in
     * `onActivityResult`.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, CertificateCameraActivity.class);
        activity.startActivityForResult(intent, 5633);
    }

    /**
     * Fragment variant, so the result is delivered to the fragment's `onActivityResult` with the
     * same code.
     */
    public static void startActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), CertificateCameraActivity.class);
        fragment.startActivityForResult(intent, 5633);
    }

    /**
     * 获得最合适的预览、拍照尺寸(最接近屏幕)
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        float targetRatio = (float) h / w;    // 注意：相机上API中设置的宽度在竖屏时是短边所以这里height和width调换了

        Camera.Size optimalSize = null;
        float minDiff = Float.MAX_VALUE;
        int minWidthDiff = Integer.MAX_VALUE;
        int targetHeight = h;   // 注意：相机上API中设置的宽度在竖屏时是短边
        // Assumes no zero heights; the first size always beats `Float.MAX_VALUE` and sets
        // `minWidthDiff` before any tie is compared.
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - targetRatio);
            if (diff < minDiff) {
                minWidthDiff = Math.abs(targetHeight - size.width);
                optimalSize = size;
                minDiff = diff;
            } else if (diff == minDiff) {
                // 比例相同时选宽度最接近的
                int widthDiff = Math.abs(targetHeight - size.width);
                if (widthDiff < minWidthDiff) {
                    optimalSize = size;
                    minWidthDiff = widthDiff;
                }
            }
        }
        return optimalSize;
    }

    /**
     * Treats a null list as empty because supported-size queries can return null.
     */
    private <E> boolean isEmpty(@Nullable List<E> cameraSizes) {
        return cameraSizes == null || cameraSizes.isEmpty();
    }
}
