/*
 * Runs a face scan. It opens a camera preview on a texture view, turns preview frames into Base64
 * JPEG strings, and posts the latest one with the school and user ids to a scan endpoint every two
 * seconds. The needDisposeImg flag couples capture and sending: the timer sets it and sends the
 * last encoded image, and the preview callback encodes a new frame on a worker thread and then
 * clears the flag. When names come back they are shown. If a target URL was given, the activity
 * then finishes and opens that URL, prefixed with the school address when relative. The camera and
 * the timer task start in onResume and stop in onPause.
 */
package com.example.is.activities.tool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.jsonbean.ScanFaceJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.ScanFacePresenter;
import com.example.is.view.IScanFaceView;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.camera.CameraManager;
import com.obvalia.base.Utils.camera.CameraView;
import com.obvalia.base.Utils.camera.MediaPlayerManager;
import com.obvalia.base.Utils.tool.CompressImageUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseMVPActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanFaceActivity extends BaseMVPActivity<IScanFaceView, ScanFacePresenter>
        implements View.OnClickListener, IScanFaceView {

    /**
     * The same key is used for the launch extra and for the saved instance state.
     */
    private static final String INTENT_KEY_TARGET_URL = "targetUrl";

    public static final String DOWNLOAD_PATH_IMAGE = Environment.getExternalStorageDirectory() + "/ispt/photo/";

    private String schoolID;
    private String userID;
    private String navicolor;
    private String targetUrl;
    private String schoolIP;

    /**
     * Starts true so the first preview frame gets encoded. The timer sets it, and the encoding
     * thread clears it after a successful encode.
     */
    private boolean needDisposeImg = true;
    /**
     * Holds the latest encoded frame. It is never cleared, so each tick resends the most recent
     * image until a newer one replaces it.
     */
    private String base64Str;

    private TextureView mTextureView;
    private CameraView mCameraView;
    private CameraManager cameraManager;
    private MediaPlayerManager playerManager;
    private TextView showResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_face);
        initDatas(savedInstanceState);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the target URL is saved. The login fields are re-read from the application on every
        // create.
        outState.putString(INTENT_KEY_TARGET_URL, targetUrl);
    }

    private void initView() {
        ImageButton titleBack = (ImageButton) findViewById(R.id.titleBack);
        LinearLayout imageButtonLayout = (LinearLayout) findViewById(R.id.title_layout);
        mTextureView = (TextureView) findViewById(R.id.capture_preview);
        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        showResultText = (TextView) findViewById(R.id.scan_face_show_text);


        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        StatusBarUtil.initSystemBar(ScanFaceActivity.this, imageButtonLayout);
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            imageButtonLayout.setBackgroundColor(UIUtils.getColor(ScanFaceActivity.this, R.color.zhuangtailan));
        }

        ImageView turnCameraIV = (ImageView) findViewById(R.id.btn_change);
        turnCameraIV.setOnClickListener(this);
        // Hides the switch-camera button on devices without a front camera. cameraManager must
        // already be set here, which is why initDatas runs before initView in onCreate.
        turnCameraIV.setVisibility(cameraManager.isSupportFrontCamera() ? View.VISIBLE : View.GONE);

        mCameraView.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
            @Override
            public void handleFocus(float x, float y) {
                cameraManager.handleFocusMetering(x, y);
            }

            @Override
            public void handleZoom(boolean isZoomIn) {

            }

        });
    }

    protected void initDatas(Bundle savedInstanceState) {

        // A saved bundle wins over the intent. With neither, the activity shows a toast and
        // finishes.
        if (savedInstanceState != null) {
            targetUrl = savedInstanceState.getString(INTENT_KEY_TARGET_URL);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                targetUrl = intent.getStringExtra(INTENT_KEY_TARGET_URL);
            } else {
                showToastMsg(R.string.toast_no_data);
                finish();
            }
        }

        // Login data comes from the application object. schoolIP is later prepended both to the
        // request path and to relative target URLs.
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();

        schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        navicolor = loginInfo.getNavicolor();
        schoolIP = loginInfo.getSchoolIp();


        // Gets the shared camera manager and wires it to previewCallback, so frames reach that
        // callback once a camera is open.
        this.cameraManager = CameraManager.getInstance(getApplication(), 1);
        this.playerManager = MediaPlayerManager.getInstance(getApplication());

        this.cameraManager.setCameraType(0);
        this.cameraManager.setPreviewCallback(previewCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the texture is already available, the camera opens at once and the timer starts
        // here. Otherwise the listener opens it and starts the timer.
        if (mTextureView.isAvailable()) {
            // Opening can fail, for example without camera permission. The activity then finishes
            // and returns so that no timer task is scheduled.
            if (!this.cameraManager.openCamera(mTextureView.getSurfaceTexture(),
                    mTextureView.getWidth(), mTextureView.getHeight())) {
                ToastUtil.showToast(this, R.string.permission_no_camera_take_photo);
                finish();
                return;
            }
            // The first send happens after 2000 ms and then every 2000 ms. addTimerTask cancels
            // any earlier task, so repeated resumes do not stack tasks.
            addTimerTask(2000, 2000);
        } else {
            mTextureView.setSurfaceTextureListener(listener);
        }


    }

    @Override
    protected void onPause() {
        // Closing the camera and cancelling the task on pause stops both encoding and requests in
        // the background. Only the task is cancelled here; the timer thread stays alive until
        // onDestroy.
        this.cameraManager.closeCamera();
        this.playerManager.stopMedia();
        if (task != null) {
            task.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCameraView.removeOnZoomListener();
        // Ends the timer thread, so no task can be scheduled on it afterwards.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both actions pass the current surface texture and its size to the camera manager.
        if (v.getId() == R.id.tv_flash) {
            this.cameraManager.changeCameraFlash(this.mTextureView.getSurfaceTexture(),
                    this.mTextureView.getWidth(), this.mTextureView.getHeight());
        } else if (v.getId() == R.id.btn_change) {
            this.cameraManager.changeCameraFacing(this.mTextureView.getSurfaceTexture(),
                    this.mTextureView.getWidth(), this.mTextureView.getHeight(), null);
        }
    }

    /**
     * Used when onResume finds the texture not yet ready. It opens the camera and starts the timer
     * once the surface exists.
     */
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (!cameraManager.openCamera(surface, width, height)) {
                ToastUtil.showToast(ScanFaceActivity.this, R.string.permission_no_camera_take_photo);
                finish();
            }

            addTimerTask(2000, 2000);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells the TextureView to release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {


            // Frames are encoded only while the flag is true. Because the worker thread clears it,
            // frames that arrive before an encode finishes each start their own thread.
            if (needDisposeImg) {

                // The preview size is read on the callback thread before the hand-off, since the
                // worker needs it to interpret the raw buffer.
                final Camera.Size size = camera.getParameters().getPreviewSize();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The buffer is treated as NV21, the default preview format. The whole
                            // frame is compressed to JPEG at quality 80 and then decoded back to a
                            // bitmap.
                            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
                            // The decoded bitmap goes to the compress utility with a limit of 300
                            // * 1024 = 307200 and the current camera facing.
                            Bitmap scaleBitmap = CompressImageUtil.compressBitmap(BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size()),
                                    300 * 1024, cameraManager.getCameraFacing());
                            base64Str = CompressImageUtil.bitmapToBase64(scaleBitmap);
                            scaleBitmap.recycle();
                            stream.close();


                            // Cleared only after success. A failed encode leaves the flag true, so
                            // the next frame retries.
                            needDisposeImg = false;

                        } catch (Exception ex) {
                            Log.e("Sys", "Error:" + ex.getMessage());
                        }
                    }
                }).start();
            }

        }
    };

    Timer timer = new Timer();
    TimerTask task = null;

    /**
     * A TimerTask cannot be scheduled twice, so each call cancels the old task and creates a new
     * one while reusing the same Timer. This keeps exactly one repeating task active.
     */
    private void addTimerTask(long delay, long period) {


        if (timer != null) {
            if (task != null) {
                task.cancel();
            }
            task = new TimerTask() {
                public void run() {

                    // Runs on the timer thread. It re-arms frame capture, then sends whatever was
                    // encoded last.
                    needDisposeImg = true;
                    sendRequest();
                }
            };

            timer.schedule(task, delay, period);
        }

    }

    private void sendRequest(){
        //发送网络请求
        if (IsStringUtil.isEmpty(base64Str)){
            return;
        }

        // The full URL is the school address followed by the endpoint path from resources.
        String url = schoolIP + getString(R.string.method_scan_face);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("sl_id", schoolID);
        paramsMap.put("userid", userID);
        paramsMap.put("appname", "isapp");
        paramsMap.put("img_base64", base64Str);
        p.requestGetScanFace(url, paramsMap);
    }

    @Override
    public ScanFacePresenter createPersenter() {

        return new ScanFacePresenter();
    }

    @Override
    public void getDataSucc(ScanFaceJsonBean bean) {

        // A null or empty list is treated as no face, just like a failed request.
        if (bean != null && bean.getList() != null && bean.getList().size() > 0){

            StringBuilder builder = new StringBuilder();

            for (ScanFaceJsonBean.FaceListBean listBean : bean.getList()) {

                builder.append(listBean.getUser_name());
                builder.append(", ");
            }

            // Drops the trailing ", " separator. For example, names A and B build "A, B, " and
            // display "A, B". The list is non-empty here, so the length is at least 2.
            showResultText.setText(builder.toString().substring(0, builder.length() - 2));


            if (!IsStringUtil.isEmpty(targetUrl)){
                // Relative targets get the school address prefixed, so "/page" becomes schoolIP +
                // "/page". Absolute http or https URLs are used as they are.
                if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")){
                    targetUrl = schoolIP + targetUrl;
                }
                // Finishing first keeps this scan screen off the back stack behind the web view.
                finish();
                ISFirstWebviewActivity.startActivityWithUrl(this, targetUrl, "", null);

            }
        }else{
            showResultText.setText(R.string.scan_face_no_face);
        }


    }

    @Override
    public void getDataFailed() {
        showResultText.setText(R.string.scan_face_no_face);

    }

    /**
     * With an empty targetUrl, recognised names are only displayed and scanning continues.
     */
    public static void startMyActivity(Context context, String targetUrl) {

        Intent intent = new Intent(context, ScanFaceActivity.class);
        intent.putExtra(INTENT_KEY_TARGET_URL, targetUrl);
        context.startActivity(intent);
    }


}
