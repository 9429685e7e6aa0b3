/*
 * Runs a full-screen capture screen on top of a shared CameraManager and MediaPlayerManager. The
 * screen switches between two states. In the capture state, a TextureView shows the camera
 * preview, and the capture button turns taps into photos and long presses into recordings. In the
 * result state, resultFile is set, the camera is closed, and either the photo is shown or the
 * video plays on the same TextureView. onResume and the surface listener restore whichever state
 * is current, onPause stops any recording and releases the camera and player, and the close or
 * confirm button ends the activity with a result.
 */
package com.obvalia.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.base.R;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.camera.CameraManager;
import com.obvalia.base.Utils.camera.CameraView;
import com.obvalia.base.Utils.camera.MediaPlayerManager;
import com.obvalia.base.base.BaseActivitySimple;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照/录像界面：轻触拍照、按住录像（按模式限制），拍完后预览，确定后把文件返回给调用的界面。
 * <p>
 * 返回的 Intent：file_type（1 照片，2 视频）、file_path（文件路径）、camera_extra（启动时传入的附加内容）。
 */
public class CameraActivity extends BaseActivitySimple implements View.OnClickListener {

    /**
     * 只拍照
     */
    public static final int MODE_PHOTO = 0;
    /**
     * 拍照和录像
     */
    public static final int MODE_PHOTO_AND_VIDEO = 1;
    /**
     * 只录像
     */
    public static final int MODE_VIDEO = 2;

    /**
     * 返回的文件类型：照片
     */
    public static final int FILE_TYPE_PHOTO = 1;
    /**
     * 返回的文件类型：视频
     */
    public static final int FILE_TYPE_VIDEO = 2;

    /**
     * startActivity(Activity, int) 使用的请求码
     */
    public static final int REQUEST_CODE_CAMERA = 7854;

    /**
     * Keys of the result Intent; camera_extra is also the key the launch Intent uses for the
     * extra.
     */
    public static final String RESULT_FILE_TYPE = "file_type";
    public static final String RESULT_FILE_PATH = "file_path";
    public static final String RESULT_EXTRA = "camera_extra";

    /**
     * Keys of the launch Intent, written by startActivity and read in onCreate.
     */
    private static final String INTENT_MODE = "camera_mode";
    private static final String INTENT_EXTRA = "camera_extra";
    private static final String INTENT_FRONT = "camera_front";

    /**
     * 按住多久开始录像（毫秒）
     */
    private static final long LONG_PRESS_TIME = 500;
    /**
     * 最长录像时间（秒）
     */
    private static final int MAX_RECORD_SECONDS = 10;
    /**
     * 短于该时长的录像不保存（毫秒）
     */
    private static final long MIN_RECORD_TIME = 1000;

    /**
     * Stays photo-and-video when the launch Intent carries no mode.
     */
    private int mode = MODE_PHOTO_AND_VIDEO;
    /**
     * Caller's value, handed back unchanged in the result.
     */
    private String extra;

    private TextureView previewView;
    private CameraView touchView;
    private ImageView photoResultView;
    private TextView tipView;
    private TextView recordTimeView;
    private View captureBtn;
    private View switchBtn;
    private View closeBtn;
    private View retakeBtn;
    private View confirmBtn;

    private CameraManager cameraManager;
    private MediaPlayerManager playerManager;
    /**
     * Main-looper handler for the long-press and record-timer runnables; onPause removes those two
     * and onDestroy clears everything still posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 已拍好的文件及类型，为 null 时处于拍摄状态
     */
    private File resultFile;
    /**
     * FILE_TYPE_PHOTO or FILE_TYPE_VIDEO; only meaningful while resultFile is set.
     */
    private int resultType;
    /**
     * File the recorder is writing; set in startRecord and cleared when recording stops, fails to
     * start or is abandoned in onPause.
     */
    private File recordingFile;
    /**
     * 预览视频时播放器使用的 Surface
     */
    private Surface playSurface;
    /**
     * Wall-clock start of the recording, used for the on-screen timer, the maximum length and the
     * minimum length check.
     */
    private long recordStartTime;
    /**
     * Blocks input on the capture button from the photo request until its callback arrives.
     */
    private boolean isTakingPhoto;
    /**
     * Set when the long press has started a recording, so the up event that follows is not also
     * treated as a tap.
     */
    private boolean pressHandled;

    /**
     * 启动相机，结果以请求码 7854 返回
     *
     * @param activity 调用的界面
     * @param mode     MODE_PHOTO 只拍照 / MODE_PHOTO_AND_VIDEO 拍照和录像 / MODE_VIDEO 只录像
     */
    public static void startActivity(Activity activity, int mode) {
        // Uses the back camera, no extra and REQUEST_CODE_CAMERA.
        startActivity(activity, mode, null, false, REQUEST_CODE_CAMERA);
    }

    /**
     * 启动相机
     *
     * @param activity       调用的界面
     * @param mode           拍摄模式
     * @param extra          原样放在结果的 camera_extra 中返回
     * @param useFrontCamera 是否先打开前置摄像头（如考勤自拍）
     * @param requestCode    请求码
     */
    public static void startActivity(Activity activity, int mode, String extra, boolean useFrontCamera, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        intent.putExtra(INTENT_EXTRA, extra);
        intent.putExtra(INTENT_FRONT, useFrontCamera);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_capture);

        Intent intent = getIntent();
        mode = intent.getIntExtra(INTENT_MODE, MODE_PHOTO_AND_VIDEO);
        extra = intent.getStringExtra(INTENT_EXTRA);
        boolean useFront = intent.getBooleanExtra(INTENT_FRONT, false);

        // Photo-only mode sets the photo type; both other modes set the video type, which
        // recording needs.
        cameraManager = CameraManager.getInstance(getApplication(),
                useFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraManager.setCameraType(mode == MODE_PHOTO ? CameraManager.TYPE_PHOTO : CameraManager.TYPE_VIDEO);
        // 其它界面可能留下了预览帧回调
        cameraManager.setPreviewCallback(null);
        playerManager = MediaPlayerManager.getInstance(getApplication());

        initViews();
    }

    private void initViews() {
        previewView = (TextureView) findViewById(R.id.camera_preview);
        touchView = (CameraView) findViewById(R.id.camera_touch_view);
        photoResultView = (ImageView) findViewById(R.id.camera_photo_result);
        tipView = (TextView) findViewById(R.id.camera_tip);
        recordTimeView = (TextView) findViewById(R.id.camera_record_time);
        captureBtn = findViewById(R.id.camera_capture);
        switchBtn = findViewById(R.id.camera_switch);
        closeBtn = findViewById(R.id.camera_close);
        retakeBtn = findViewById(R.id.camera_retake);
        confirmBtn = findViewById(R.id.camera_confirm);

        switch (mode) {
            case MODE_PHOTO:
                tipView.setText(R.string.camera_tip_photo);
                break;
            case MODE_VIDEO:
                tipView.setText(R.string.camera_tip_video);
                break;
            default:
                tipView.setText(R.string.camera_tip_photo_video);
                break;
        }
        // The switch button is offered only when the device has a front camera.
        switchBtn.setVisibility(cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);

        switchBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        retakeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        captureBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCaptureTouch(event);
            }
        });

        // Taps and pinches on the overlay view go to the camera as focus and zoom requests.
        touchView.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
            @Override
            public void handleFocus(float x, float y) {
                cameraManager.handleFocusMetering(x, y);
            }

            @Override
            public void handleZoom(boolean isZoomIn) {
                cameraManager.handleZoom(isZoomIn);
            }
        });
        showCaptureState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In the capture state, the camera opens now if the preview surface exists, otherwise when
        // the listener reports it. A video result restarts playback because onPause stopped it,
        // while a photo result needs nothing because its bitmap stays in the ImageView.
        if (resultFile == null) {
            if (previewView.isAvailable()) {
                openCamera(previewView.getSurfaceTexture(), previewView.getWidth(), previewView.getHeight());
            } else {
                previewView.setSurfaceTextureListener(surfaceTextureListener);
            }
        } else if (resultType == FILE_TYPE_VIDEO && previewView.isAvailable()) {
            playVideo();
        }
    }

    @Override
    protected void onPause() {
        // Pending runnables go first, so a delayed long press cannot start a recording on a camera
        // that is about to close.
        handler.removeCallbacks(startRecordRunnable);
        handler.removeCallbacks(recordTickRunnable);
        if (cameraManager.isRecording()) {
            // 离开界面时录到一半的视频不保存
            cameraManager.stopMediaRecord();
            deleteQuietly(recordingFile);
            recordingFile = null;
            showCaptureState();
        }
        // Camera and player are released on every pause; onResume brings back whichever one the
        // current state needs.
        cameraManager.closeCamera();
        stopVideo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        touchView.removeOnZoomListener();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Handles the case where onResume ran before the TextureView had a surface, restoring the same
     * state onResume would have.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (resultFile == null) {
                openCamera(surface, width, height);
            } else if (resultType == FILE_TYPE_VIDEO) {
                playVideo();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * A failed open ends the activity without setting a result, so the caller sees a cancel.
     */
    private void openCamera(SurfaceTexture surface, int width, int height) {
        if (!cameraManager.openCamera(surface, width, height)) {
            ToastUtil.showToast(this, R.string.camera_open_fail);
            finish();
        }
    }

    /**
     * 拍摄按钮：按下超过 LONG_PRESS_TIME 开始录像，松开结束录像；短按拍照
     */
    private boolean onCaptureTouch(MotionEvent event) {
        // Touches are swallowed while a result is shown or a photo is pending, so neither a second
        // photo nor a recording can start.
        if (resultFile != null || isTakingPhoto) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressHandled = false;
                if (mode != MODE_PHOTO) {
                    // Recording starts only if the finger is still down after LONG_PRESS_TIME,
                    // because up or cancel removes the pending runnable.
                    handler.postDelayed(startRecordRunnable, LONG_PRESS_TIME);
                }
                captureBtn.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                captureBtn.setPressed(false);
                handler.removeCallbacks(startRecordRunnable);
                // Example: a release after 300 ms cancels the pending start and takes a photo,
                // while a release after 2 s stops the recording that began at 500 ms. In
                // video-only mode a tap only repeats the hint, and a cancel never takes a photo.
                if (cameraManager.isRecording()) {
                    stopRecord();
                } else if (!pressHandled && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mode == MODE_VIDEO) {
                        ToastUtil.showToast(this, R.string.camera_tip_video);
                    } else {
                        takePhoto();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private final Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            pressHandled = true;
            startRecord();
        }
    };

    private final Runnable recordTickRunnable = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since the start; at MAX_RECORD_SECONDS the recording stops itself,
            // otherwise the label updates and the runnable reposts every 200 ms.
            long seconds = (System.currentTimeMillis() - recordStartTime) / 1000;
            if (seconds >= MAX_RECORD_SECONDS) {
                stopRecord();
                return;
            }
            recordTimeView.setText(getString(R.string.camera_record_time, seconds, MAX_RECORD_SECONDS));
            handler.postDelayed(this, 200);
        }
    };

    private void takePhoto() {
        // The flag stays set until the manager's callback, which then either shows the result or
        // reopens the camera after a failure.
        isTakingPhoto = true;
        cameraManager.takePhoto(newOutputFile(".jpg"), new CameraManager.OnPhotoTakenListener() {
            @Override
            public void onPhotoTaken(File file) {
                isTakingPhoto = false;
                // A callback that arrives after the activity started finishing changes nothing.
                if (isFinishing()) {
                    return;
                }
                if (file == null) {
                    ToastUtil.showToast(CameraActivity.this, R.string.camera_take_fail);
                    reopenCamera();
                    return;
                }
                resultFile = file;
                resultType = FILE_TYPE_PHOTO;
                // The camera stays closed while the result is shown; retake reopens it.
                cameraManager.closeCamera();
                showPhotoResult();
            }
        });
    }

    private void startRecord() {
        recordingFile = newOutputFile(".mp4");
        // If the recorder does not start, the screen stays in the capture state with its controls
        // unchanged.
        if (!cameraManager.startMediaRecord(recordingFile)) {
            recordingFile = null;
            ToastUtil.showToast(this, R.string.camera_take_fail);
            return;
        }
        recordStartTime = System.currentTimeMillis();
        // Controls that must not be used mid-recording are hidden; the capture button stays
        // visible because its release ends the recording.
        tipView.setVisibility(View.GONE);
        switchBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        recordTimeView.setVisibility(View.VISIBLE);
        handler.post(recordTickRunnable);
    }

    private void stopRecord() {
        handler.removeCallbacks(recordTickRunnable);
        boolean saved = cameraManager.stopMediaRecord();
        long duration = System.currentTimeMillis() - recordStartTime;
        recordTimeView.setVisibility(View.GONE);
        // Example: released at 800 ms, the duration is under MIN_RECORD_TIME, so the file is
        // deleted and the capture state returns even if the recorder reported success.
        if (!saved || duration < MIN_RECORD_TIME) {
            deleteQuietly(recordingFile);
            recordingFile = null;
            ToastUtil.showToast(this, R.string.camera_record_too_short);
            showCaptureState();
            return;
        }
        resultFile = recordingFile;
        resultType = FILE_TYPE_VIDEO;
        recordingFile = null;
        cameraManager.closeCamera();
        showResultButtons();
        playVideo();
    }

    private void playVideo() {
        // Runs only when a result exists and the TextureView surface is ready; earlier playback
        // and its Surface are released first, so only one Surface wraps the texture at a time.
        if (resultFile != null && previewView.isAvailable()) {
            stopVideo();
            playSurface = new Surface(previewView.getSurfaceTexture());
            playerManager.playMedia(playSurface, resultFile.getAbsolutePath());
        }
    }

    private void stopVideo() {
        // The player is stopped before its Surface is released.
        playerManager.stopMedia();
        if (playSurface != null) {
            playSurface.release();
            playSurface = null;
        }
    }

    private void showPhotoResult() {
        // The bitmap stays in the ImageView until showCaptureState clears it.
        Bitmap bitmap = decodeForScreen(resultFile);
        photoResultView.setImageBitmap(bitmap);
        photoResultView.setVisibility(View.VISIBLE);
        showResultButtons();
    }

    /**
     * 按屏幕大小缩小采样读取照片
     */
    private Bitmap decodeForScreen(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the size. The sample size then doubles while the halved image
        // is still at least the screen's longer side. Example: a 4000 px photo on a 1920 px screen
        // gives 4000/2 = 2000 ≥ 1920, so the sample becomes 2; then 4000/4 = 1000 stops the loop,
        // and the photo decodes at about 2000 px.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int screenMax = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screenMax) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private void showResultButtons() {
        tipView.setVisibility(View.GONE);
        captureBtn.setVisibility(View.GONE);
        switchBtn.setVisibility(View.GONE);
        closeBtn.setVisibility(View.GONE);
        touchView.setVisibility(View.GONE);
        retakeBtn.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every view to the capture layout and drops the photo bitmap from the ImageView.
     */
    private void showCaptureState() {
        tipView.setVisibility(View.VISIBLE);
        captureBtn.setVisibility(View.VISIBLE);
        closeBtn.setVisibility(View.VISIBLE);
        touchView.setVisibility(View.VISIBLE);
        switchBtn.setVisibility(cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);
        recordTimeView.setVisibility(View.GONE);
        retakeBtn.setVisibility(View.GONE);
        confirmBtn.setVisibility(View.GONE);
        photoResultView.setVisibility(View.GONE);
        photoResultView.setImageDrawable(null);
    }

    /**
     * Opens the camera only if the surface exists; otherwise onResume or the surface listener
     * opens it later.
     */
    private void reopenCamera() {
        if (previewView.isAvailable()) {
            openCamera(previewView.getSurfaceTexture(), previewView.getWidth(), previewView.getHeight());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_close) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.camera_switch) {
            // Switching facing reopens the camera on the current preview surface; a failure ends
            // the activity.
            cameraManager.changeCameraFacing(previewView.getSurfaceTexture(), previewView.getWidth(),
                    previewView.getHeight(), new CameraManager.OnCameraOpenListener() {
                        @Override
                        public void onCameraOpen(boolean success) {
                            if (!success) {
                                ToastUtil.showToast(CameraActivity.this, R.string.camera_open_fail);
                                finish();
                            }
                        }
                    });
        } else if (id == R.id.camera_retake) {
            // 重拍：删除刚拍的文件，回到拍摄状态
            stopVideo();
            deleteQuietly(resultFile);
            resultFile = null;
            showCaptureState();
            reopenCamera();
        } else if (id == R.id.camera_confirm) {
            // The confirm button only becomes visible through showResultButtons, which each caller
            // reaches after setting resultFile.
            stopVideo();
            Intent data = new Intent();
            data.putExtra(RESULT_FILE_TYPE, resultType);
            data.putExtra(RESULT_FILE_PATH, resultFile.getAbsolutePath());
            data.putExtra(RESULT_EXTRA, extra);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 拍摄文件放在应用自己的目录下：外部存储可用时用 files/camera，否则用内部 files/camera
     */
    private File newOutputFile(String suffix) {
        // Falls back to the internal files directory when getExternalFilesDir returns null.
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        File dir = new File(base, "camera");
        // A millisecond timestamp names the file, prefixed IMG_ for .jpg and VID_ for any other
        // suffix.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        return new File(dir, (".jpg".equals(suffix) ? "IMG_" : "VID_") + name + suffix);
    }

    /**
     * Skips null and missing files, and ignores the result of the delete.
     */
    private static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
