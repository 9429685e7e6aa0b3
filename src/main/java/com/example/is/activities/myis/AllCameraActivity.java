/*
 * Shows a live camera preview on a SurfaceView, takes a JPEG, crops its centre to the share of the
 * screen covered by kuang_tv, inserts the crop into MediaStore and returns its content URI to the
 * caller as an activity result. SurfaceCallback opens and configures the camera when the surface
 * is created and releases it when the surface is destroyed. An OrientationEventListener keeps the
 * JPEG rotation in step with how the device is held. IS_TOOK, bundle and the button visibilities
 * switch between a live-preview state and a captured state: the shutter enters the captured state,
 * back returns to the preview, and confirm saves and finishes. On Samsung devices the photo is
 * instead shown, rotated, in a full-screen popup with its own accept and reject buttons.
 */
package com.example.is.activities.myis;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.example.is.R;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.Utils.ui.customView.PermissionDialog;
import com.obvalia.base.base.BaseActivitySimple;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.io.IOException;
import java.util.List;

public class AllCameraActivity extends BaseActivitySimple implements View.OnClickListener {

    private ImageButton ib_flash;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Cached camera parameters, first set in surfaceCreated; the flash button does nothing while
     * this is still null.
     */
    private Camera.Parameters parameters = null;
    /**
     * Holds the last JPEG under key "bytes" on the non-Samsung path; the confirm button reads it,
     * and it stays null on the Samsung path, where the popup saves instead.
     */
    private Bundle bundle = null;
    private ImageButton ib_getpic;
    private ImageButton ib_back;
    private ImageButton ib_determine;
    /**
     * Its on-screen size, taken as a fraction of the screen size, decides how much of the photo's
     * centre the crop keeps.
     */
    private ImageView kuang_tv;
    private PopupWindow imagepop;
    /**
     * Rotated crop shown in the Samsung popup; the popup's accept button saves it and then
     * recycles it.
     */
    private Bitmap popBitmap;
    /**
     * 0 while previewing live, 1 once a photo has been taken and waits for confirm or retake; back
     * and the camera key branch on it.
     */
    private int IS_TOOK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any of the storage, audio or camera permissions is missing, an explanation dialog
        // comes first, but the layout setup below still runs at once, so the surface can be
        // created and Camera.open can fail before the permission arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermissionDialog.showPermissionDialog(this, getString(R.string.permission_no_take_video), new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    AndPermission.with(AllCameraActivity.this)
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                            .onGranted(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // After the grant, the surface may already exist with no
                                    // camera because the earlier Camera.open failed; calling the
                                    // callback directly opens the camera without waiting for a new
                                    // surface.
                                    if (camera == null && surfaceView.getHolder().getSurface().isValid()) {
                                        new SurfaceCallback().surfaceCreated(surfaceView.getHolder());
                                        updateCameraOrientation();
                                    }
                                }
                            })
                            .onDenied(new Action() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    //判断是否为多次提示用户都拒绝了权限。
                                    if (AndPermission.hasAlwaysDeniedPermission(AllCameraActivity.this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {

                                        // 打开权限设置页，这里我们调用了settingService.execute()方法；
                                        final SettingService settingService = AndPermission.permissionSetting(AllCameraActivity.this);

                                        // 您可以提示用户授权。
                                        ISAlertDialog dialog = new ISAlertDialog(AllCameraActivity.this, R.style.ISDialogTheme);
                                        dialog.setTitle(R.string.toast_tishi);
                                        dialog.setMessage(getString(R.string.permission_no_take_video));
                                        dialog.setCancelable(false);
                                        dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog dialog, View view) {
                                                dialog.dismiss();
                                                // 如果用户同意去设置：
                                                settingService.execute();
                                            }
                                        });
                                        dialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {
                                            @Override
                                            public void OnClick(ISAlertDialog dialog, View view) {
                                                dialog.dismiss();
                                                // 如果用户不同意去设置：
                                                settingService.cancel();
                                                finish();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        // 权限不足
                                        ToastUtil.showToast(AllCameraActivity.this, R.string.permission_no_take_video);
                                        // A plain denial ends the screen with a toast and sets no
                                        // result.
                                        finish();
                                    }
                                }
                            })
                            .start();
                }
            }, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        // A window feature request must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.caijian_camera);
        initdata();

        surfaceView.getHolder().setKeepScreenOn(true);
        // The camera's lifetime follows the surface: it is opened in surfaceCreated and released
        // in surfaceDestroyed.
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        setSurfaceTouch(true);
    }

    /**
     * A touch on the preview asks for an autofocus, and the listener returns false so the touch is
     * not consumed; the listener is removed while a captured photo waits, because the preview is
     * stopped then.
     */
    private void setSurfaceTouch(boolean enabled) {
        if (enabled) {
            surfaceView.setOnTouchListener((v, event) -> {
                if (camera != null) {
                    camera.autoFocus(autoFocusCallback);
                }
                return false;
            });
        } else {
            surfaceView.setOnTouchListener(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets kuang_tv to half the new screen width and height, for example 960x540 on a
        // 1920x1080 landscape screen, by changing its existing params object in place.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams1 = kuang_tv.getLayoutParams();
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) layoutParams1;
        ll.width = dm.widthPixels / 2;
        ll.height = dm.heightPixels / 2;
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Binds the views and sets the live-preview button state: shutter and flash shown, confirm
     * hidden.
     */
    private void initdata() {
        ib_flash = (ImageButton) findViewById(R.id.ib_flash);
        ib_getpic = (ImageButton) findViewById(R.id.ib_getpic);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_determine = (ImageButton) findViewById(R.id.ib_determine);
        surfaceView = (SurfaceView) findViewById(R.id.all_camera);
        ib_determine.setVisibility(View.INVISIBLE);
        ib_getpic.setVisibility(View.VISIBLE);
        ib_flash.setVisibility(View.VISIBLE);
        ib_flash.setOnClickListener(this);
        ib_getpic.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        ib_determine.setOnClickListener(this);
        kuang_tv = (ImageView) findViewById(R.id.kuang_tv);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams layoutParams1 = kuang_tv.getLayoutParams();
        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) layoutParams1;
        // Half the screen each way, for example 540x960 on a 1080x1920 screen; the crop later
        // keeps the same fraction of the photo.
        ll.width = dm.widthPixels / 2;
        ll.height = dm.heightPixels / 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back://返回
                // With no photo pending, back returns RESULT_OK with null data and a null "uri"
                // extra, so the caller gets a null URI rather than a cancelled result.
                if (IS_TOOK == 0) {
                    Intent intent = new Intent();
                    intent.setData(null);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("uri", null);
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Retake: takePicture stops the preview, so it is restarted here; IS_TOOK
                    // resets only when a camera exists, while the buttons revert either way.
                    if (camera != null) {
                        IS_TOOK = 0;
                        camera.startPreview();
                        setSurfaceTouch(true);
                    }
                    ib_determine.setVisibility(View.INVISIBLE);
                    ib_getpic.setVisibility(View.VISIBLE);
                    ib_flash.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ib_getpic:
                if (camera != null) {
                    // Only the JPEG callback is passed; touch focus is switched off at once so a
                    // tap cannot start an autofocus during capture.
                    camera.takePicture(null, null, new MyPictureCallback());
                    setSurfaceTouch(false);
                }
                break;
            case R.id.ib_determine://点击确定
                // bundle stays null until a non-Samsung capture completes.
                if (bundle == null) {
                    ToastUtil.showToast(getApplicationContext(), "bundle null");
                } else {
                    try {
                        byte[] bytes = bundle.getByteArray("bytes");
                        if (bytes != null && bytes.length > 0) {
                            // Both save methods crop and insert into MediaStore and call finish
                            // themselves when they get a URI; the finish below still closes the
                            // screen when no URI came back, leaving the result unset.
                            if (isHaveSDCard()) {
                                saveToSDCard(bundle.getByteArray("bytes"));
                            } else {
                                saveToRoot(bundle.getByteArray("bytes"));
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                break;
            case R.id.ib_flash:
                // getSupportedFlashModes returns null for a camera without flash, so the button
                // does nothing there, and also does nothing before surfaceCreated has filled
                // parameters.
                List<String> modes = parameters == null ? null : parameters.getSupportedFlashModes();
                if (modes == null) {
                    return;
                }
                if (camera != null) {
                    parameters = camera.getParameters();
                    String flashMode = parameters.getFlashMode();
                    // Switches between torch and off: any mode other than torch turns the torch
                    // on, and torch turns it off; the icon changes only when the target mode is
                    // supported.
                    if (!"torch".equals(flashMode)) {
                        if (modes.contains("torch")) {
                            parameters.setFlashMode("torch");
                            camera.setParameters(parameters);
                            ib_flash.setBackgroundResource(R.drawable.openflash);
                        }
                    } else if (!"off".equals(flashMode)) {
                        parameters = camera.getParameters();
                        if (modes.contains("off")) {
                            parameters.setFlashMode("off");
                            camera.setParameters(parameters);
                            ib_flash.setBackgroundResource(R.drawable.flash);
                        }
                    }
                }
                break;
        }
    }

    //判断是否存在sd卡
    public static boolean isHaveSDCard() {
        // True only when external storage is mounted with read and write access; a read-only mount
        // gives MEDIA_MOUNTED_READ_ONLY and so false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Receives the JPEG bytes after capture and puts the screen into the captured state by setting
     * IS_TOOK to 1.
     */
    private final class MyPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Samsung devices get a popup showing the cropped photo turned 90 degrees; other
            // devices keep the bytes and show the confirm button over the frozen preview.
            if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                imagePop(data);
                IS_TOOK = 1;
            } else {
                try {
                    bundle = new Bundle();
                    bundle.putByteArray("bytes", data); //将图片字节数据保存在bundle当中，实现数据交换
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

    // 自动聚焦回调
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        // The camera parameter shadows the field, hence the qualified access; focus is cancelled
        // only on success, and after a failure nothing happens until the next touch asks again.
        public void onAutoFocus(boolean success, Camera camera) {
            //如果自动对焦成功，取消自动对焦
            if (success) {
                AllCameraActivity.this.camera.cancelAutoFocus();
            }
        }
    };

    /**
     * Crops the photo's centre to kuang_tv's share of the screen, inserts the crop into MediaStore
     * and, when that gives a URI, returns the URI as RESULT_OK and finishes.
     */
    public void saveToSDCard(byte[] data) throws IOException {
        Bitmap croppedImage;
        //获得图片大小
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeigh = dm.heightPixels;
        int width = kuang_tv.getWidth();
        int height = kuang_tv.getHeight();
        // Scales the frame's fraction of the screen to the photo: a 4000x3000 photo, a 1080x1920
        // screen and a 540x960 frame give width (540/1080)*4000+1 = 2001 and height
        // (960/1920)*3000+1 = 1501.
        width = (int) (((float) width / (float) mScreenWidth) * x + 1);
        height = (int) (((float) height / (float) mScreenHeigh) * y + 1);
        // The offsets centre the crop; with the numbers above, left = (4000-2001)/2 = 999 and top
        // = (3000-1501)/2 = 749.
        croppedImage = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        // insertImage returns the new content URI as a string, or null when the insert failed;
        // with null this method sets no result.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), croppedImage, null, null);
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri != null) {
            Intent intent = new Intent();
            intent.setData(uri);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("uri", uri);
            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
            finish();
            // The cropped copy is recycled once it has been inserted.
            if (croppedImage != null && !croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
        }
    }

    /**
     * Repeats saveToSDCard line for line, so the image goes to MediaStore whichever branch the
     * storage check chose.
     */
    public void saveToRoot(byte[] data) throws IOException {
        Bitmap croppedImage;
        //获得图片大小
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeigh = dm.heightPixels;
        int width = kuang_tv.getWidth();
        int height = kuang_tv.getHeight();
        width = (int) (((float) width / (float) mScreenWidth) * (float) x + 1);
        height = (int) (((float) height / (float) mScreenHeigh) * (float) y + 1);
        croppedImage = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), croppedImage, null, null);
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri != null) {
            Intent intent = new Intent();
            intent.setData(uri);
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("uri", uri);
            intent.putExtras(mBundle);
            setResult(RESULT_OK, intent);
            finish();
            if (croppedImage != null && !croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
        }
    }

    /**
     * Snaps the sensor angle to the nearest right angle and pushes a new JPEG rotation only when
     * the snapped value changes.
     */
    private void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // For example 30 becomes 0, 100 becomes 90, 200 becomes 180, 300 becomes 270 and
                // 350 becomes 0; ORIENTATION_UNKNOWN (-1) falls to the last branch and also
                // becomes 0.
                if (((rotation >= 0) && (rotation <= 45)) || (rotation > 315)) {
                    rotation = 0;
                } else if ((rotation > 45) && (rotation <= 135)) {
                    rotation = 90;
                } else if ((rotation > 135) && (rotation <= 225)) {
                    rotation = 180;
                } else if ((rotation > 225) && (rotation <= 315)) {
                    rotation = 270;
                } else {
                    rotation = 0;
                }
                // Skipping unchanged values avoids a getParameters and setParameters round trip
                // for every small tilt.
                if (rotation == mOrientation) {
                    return;
                }
                mOrientation = rotation;
                updateCameraOrientation();
            }
        };
        // Started at the end of surfaceCreated; surfaceDestroyed disables it.
        mOrEventListener.enable();
    }


    private final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            // camera is null here when Camera.open threw in surfaceCreated, for example before the
            // camera permission was granted.
            if (camera == null) {
                showToastMsg(R.string.open_camera_failed);
            } else {
                updateCameraOrientation();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // With no id, Camera.open opens the first back-facing camera; an exception at any
                // later step is only printed, so camera is left null only when open itself failed.
                camera = Camera.open();
                camera.setDisplayOrientation(getPreviewDegree(AllCameraActivity.this));
                parameters = camera.getParameters();

                // Picks the largest preview size by area: 1920x1080 (2,073,600) beats 1280x720
                // (921,600); among equal areas the first stays, because only a strictly larger
                // area replaces it.
                List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                int sizeNum = previewSizes.size();
                if (sizeNum > 0) {
                    Camera.Size optSize = previewSizes.get(0);
                    for (int i = 0; i < sizeNum; i++) {
                        Camera.Size size = previewSizes.get(i);
                        if (optSize.width * optSize.height < size.width * size.height) {
                            optSize = size;
                        }
                    }
                    parameters.setPreviewSize(optSize.width, optSize.height);
                }

                // The same largest-area rule gives the highest-resolution JPEG the camera offers.
                List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                sizeNum = pictureSizes.size();
                if (sizeNum > 0) {
                    Camera.Size optSize = pictureSizes.get(0);
                    for (int i = 0; i < sizeNum; i++) {
                        Camera.Size size = pictureSizes.get(i);
                        if (optSize.width * optSize.height < size.width * size.height) {
                            optSize = size;
                        }
                    }
                    parameters.setPictureSize(optSize.width, optSize.height);
                }

                parameters.setPictureFormat(ImageFormat.JPEG);
                parameters.setJpegQuality(100);
                parameters.setJpegThumbnailQuality(100);

                // Continuous-picture focus comes first, then auto; if neither is supported the
                // camera's default focus mode stays.
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);// 连续对焦模式
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);// 自动对焦模式
                }

                parameters.setZoom(0);
                camera.setParameters(parameters);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                camera.cancelAutoFocus();
                startOrientationChangeListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The listener is disabled before release so it cannot call into a released camera,
            // and camera is nulled so the null checks elsewhere skip it.
            if (mOrEventListener != null) {
                mOrEventListener.disable();
            }
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), written by the listener; it
     * starts at 0.
     */
    private int mOrientation = 0;
    private OrientationEventListener mOrEventListener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the JPEG rotation to the snapped orientation plus 90, with 360 wrapped to 0: 0 gives
     * 90, 90 gives 180, 180 gives 270 and 270 gives 0; the preview display stays fixed at 90
     * whatever the listener reports.
     */
    private void updateCameraOrientation() {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();

            int rotation = mOrientation + 90;
            if (rotation == 360) {
                rotation = 0;
            }
            params.setRotation(rotation);
            camera.setDisplayOrientation(90);

            camera.setParameters(params);
        }
    }


    /**
     * Converts the display rotation into the preview rotation for camera id 0.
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
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int result;
        // Back camera with sensor orientation 90 at ROTATION_0: (90-0+360)%360 = 90; front camera
        // with orientation 270 at ROTATION_0: (270+0)%360 = 270, then (360-270)%360 = 90, undoing
        // the mirror.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degree + 360) % 360;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                // A repeat count of 0 means holding the key takes one picture, and IS_TOOK == 0
                // blocks a second capture while one waits.
                if (camera != null && event.getRepeatCount() == 0 && IS_TOOK == 0) {
                    camera.takePicture(null, null, new MyPictureCallback());
                    setSurfaceTouch(false);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back with nothing captured returns a null URI the same way as the on-screen back
                // button, then the break passes the key on to the superclass.
                if (IS_TOOK != 1) {
                    Intent intent = new Intent();
                    intent.setData(null);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("uri", null);
                    intent.putExtras(mBundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                } else {
                    // With a photo waiting, back acts as retake through ib_back's click handler,
                    // which restarts the preview; returning false skips the superclass, so the
                    // default back handling does not also run.
                    ib_determine.setVisibility(View.INVISIBLE);
                    ib_getpic.setVisibility(View.VISIBLE);
                    ib_flash.setVisibility(View.VISIBLE);
                    ib_back.performClick();
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拍完之后的展示
     *
     * @param data
     */
    private void imagePop(byte[] data) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.sanimageview_layout, null);
        ImageView image_sanimageshow = popView.findViewById(R.id.sanimageshow);
        Button bt_ren_no = popView.findViewById(R.id.bt_no);
        Button bt_ren_yes = popView.findViewById(R.id.bt_yes);

        Bitmap croppedImage;
        //获得图片大小
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = bitmap.getWidth();
        int y = bitmap.getHeight();
        int mScreenWidth = dm.widthPixels;
        int mScreenHeigh = dm.heightPixels;
        int width = kuang_tv.getWidth();
        int height = kuang_tv.getHeight();
        // Same centred crop as the save methods.
        width = (int) (((float) width / (float) mScreenWidth) * x + 1);
        height = (int) (((float) height / (float) mScreenHeigh) * y + 1);
        croppedImage = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

        Matrix matrix = new Matrix();
        // postRotate(90) turns the crop clockwise, so a 2001x1501 crop becomes 1501x2001 and fits
        // a portrait screen.
        matrix.postRotate(90);
        Bitmap resizeBitmap = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);
        image_sanimageshow.setImageBitmap(resizeBitmap);
        popBitmap = resizeBitmap;
        imagepop = new PopupWindow(this);
        // The popup fills the screen over the frozen preview.
        imagepop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        imagepop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        imagepop.setBackgroundDrawable(new BitmapDrawable());
        imagepop.setContentView(popView);
        // The popup takes its window token from a view of this screen.
        imagepop.showAtLocation(surfaceView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        bt_ren_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject dismisses the popup and reuses ib_back's handler, which sees IS_TOOK as
                // 1, restarts the preview and restores the buttons.
                if (imagepop != null && imagepop.isShowing()) {
                    imagepop.dismiss();
                }
                ib_back.performClick();
            }
        });
        bt_ren_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagepop != null && imagepop.isShowing()) {
                    imagepop.dismiss();
                    // Unlike the save methods, this sets RESULT_OK even when insertImage returns
                    // null, so the caller can receive a null URI here.
                    if (popBitmap != null) {
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), popBitmap, null, null);
                        Uri uri = url == null ? null : Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("uri", uri);
                        intent.putExtras(mBundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        if (popBitmap != null && !popBitmap.isRecycled()) {
                            popBitmap.recycle();
                        }
                    }
                }
            }
        });
    }


    /**
     * Launches for a result with request code 5633; the result's "uri" extra is null when the user
     * backed out and a MediaStore URI after a save.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AllCameraActivity.class);
        activity.startActivityForResult(intent, 5633);
    }

    /**
     * Same launch from a Fragment, so the result goes to the fragment's onActivityResult.
     */
    public static void startActivity(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), AllCameraActivity.class);
        fragment.startActivityForResult(intent, 5633);
    }

    /**
     * 通过对比得到与宽高比最接近的尺寸（比例相同时，优先选择宽度与 height 最接近的）
     *
     * @param sizes  是系统支持的宽高
     * @param width  目标宽度
     * @param height 目标高度
     * @return 得到与原宽高比例最接近的尺寸
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        // The target is height over width, compared with size.width over size.height, so a
        // portrait target of 1080x1920 (about 1.78) matches a 1920x1080 camera size exactly.
        float targetRatio = (float) height / width;

        Camera.Size optimalSize = null;
        float minRatioDiff = Float.MAX_VALUE;
        int minWidthDiff = Integer.MAX_VALUE;

        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs((float) size.width / size.height - targetRatio);
            // Only a strictly smaller ratio gap replaces the choice; exact ties go to the size
            // whose width is closest to the target height. An empty list returns null.
            if (ratioDiff < minRatioDiff) {
                minWidthDiff = Math.abs(height - size.width);
                optimalSize = size;
                minRatioDiff = ratioDiff;
            } else if (ratioDiff == minRatioDiff) {
                int widthDiff = Math.abs(height - size.width);
                if (widthDiff < minWidthDiff) {
                    optimalSize = size;
                    minWidthDiff = widthDiff;
                }
            }
        }
        return optimalSize;
    }

    /**
     * Treats null and an empty list the same.
     */
    private <E> boolean isEmpty(List<E> list) {
        return (list == null || list.isEmpty());
    }

}
