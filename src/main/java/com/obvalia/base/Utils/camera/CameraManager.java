/*
 * Wraps one android.hardware.Camera and an optional MediaRecorder in a process-wide singleton
 * whose synchronized methods share the open camera, its facing, display orientation, view size and
 * flash mode. openCamera must run first. It closes any previous camera, opens the chosen camera or
 * falls back to the back one, computes the display orientation, configures sizes, focus and flash,
 * and starts preview on the given SurfaceTexture. Focus, zoom, flash, photo and recording calls
 * act on that open camera, and they return early or report failure when it is null. closeCamera
 * stops any recording before releasing the camera.
 */
package com.obvalia.base.Utils.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机管理（android.hardware.Camera）：打开/关闭预览、前后摄像头切换、闪光灯、触摸对焦、缩放、
 * 拍照保存和录像。全局单例，同一时间只打开一个摄像头。
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private static final String TAG = "CameraManager";

    /**
     * 使用类型：拍照
     */
    public static final int TYPE_PHOTO = 0;
    /**
     * 使用类型：录像
     */
    public static final int TYPE_VIDEO = 1;

    /**
     * The only instance, created lazily in getInstance under the class lock.
     */
    private static CameraManager instance;

    private final Application context;
    private Camera camera;
    /**
     * Facing used by the next openCamera. openCamera rewrites it to back when the requested camera
     * is missing, so later findCameraId lookups in takePhoto and startMediaRecord match the camera
     * actually open.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Read by configParameters for the focus mode and recording hint, and by changeCameraFlash for
     * the flash cycle. A change reaches the focus mode only at the next openCamera.
     */
    private int cameraType = TYPE_PHOTO;
    /**
     * Kept so openCamera can reattach it each time the camera is reopened.
     */
    private Camera.PreviewCallback previewCallback;
    /**
     * Degrees passed to setDisplayOrientation. configParameters uses it to swap the target size,
     * and calculateTapArea uses it to rotate tap points back.
     */
    private int displayOrientation;
    /**
     * 预览画面在界面上的宽高（用于触摸对焦的坐标换算）
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Survives reopening because configParameters reapplies it when the device lists it.
     * changeCameraFlash relies on this after a failed direct set.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    private MediaRecorder mediaRecorder;
    private boolean isRecording = false;
    /**
     * Posts photo results from the background save thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraManager(Application context) {
        this.context = context;
    }

    /**
     * @param context      Application
     * @param cameraFacing 下次打开的摄像头：Camera.CameraInfo.CAMERA_FACING_BACK(0) 或 CAMERA_FACING_FRONT(1)；
     *                     设备没有该摄像头时使用后置摄像头
     */
    public static synchronized CameraManager getInstance(Application context, int cameraFacing) {
        // Later calls reuse the instance, so the context from the first call is the one kept, but
        // the facing argument is applied on every call.
        if (instance == null) {
            instance = new CameraManager(context);
        }
        instance.setCameraFacing(cameraFacing);
        return instance;
    }

    private void setCameraFacing(int facing) {
        // A front request on a device without a front camera is downgraded to back here, before
        // any open.
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !isSupportFrontCamera()) {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        this.cameraFacing = facing;
    }

    /**
     * @param cameraType TYPE_PHOTO 拍照 / TYPE_VIDEO 录像，决定对焦方式和闪光灯可选模式
     */
    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    /**
     * 预览帧回调，在打开摄像头时生效；传 null 取消
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        // The callback is applied at once if a camera is open and is also stored for later opens.
        // Null detaches it.
        this.previewCallback = previewCallback;
        if (camera != null) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    public boolean isSupportFrontCamera() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    public boolean isOpened() {
        return camera != null;
    }

    private static int findCameraId(int facing) {
        // Returns the first camera index whose facing matches, or -1 if none. For example, on a
        // device with only a back camera, asking for front gives -1.
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 打开当前摄像头并在 surfaceTexture 上预览
     *
     * @return 打开失败（没有摄像头、没有权限、被占用）时返回 false
     */
    public synchronized boolean openCamera(SurfaceTexture surfaceTexture, int width, int height) {
        // Releasing first keeps at most one camera open and lets this method reopen with new
        // settings.
        closeCamera();
        int cameraId = findCameraId(cameraFacing);
        if (cameraId < 0) {
            // Falls back to the back camera and records that choice in cameraFacing. If there is
            // no back camera either, nothing is opened.
            cameraId = findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (cameraId < 0) {
                return false;
            }
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is in use or permission is
            // missing, and the catch below turns that into false.
            camera = Camera.open(cameraId);
            if (camera == null) {
                return false;
            }
            // Stored for calculateTapArea, which maps tap coordinates relative to this size.
            viewWidth = width;
            viewHeight = height;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Orientation is set before configParameters because that method reads
            // displayOrientation to decide whether to swap width and height.
            displayOrientation = computeDisplayOrientation(info);
            camera.setDisplayOrientation(displayOrientation);
            configParameters(width, height);
            // The preview target and callback are set before startPreview so the first frames
            // reach both.
            camera.setPreviewTexture(surfaceTexture);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "openCamera: " + e.getMessage());
            // Releases a camera that opened but failed during setup, so a failed call leaves
            // nothing open.
            closeCamera();
            return false;
        }
    }

    /**
     * 停止预览并释放摄像头（录像中会先停止录像）
     */
    public synchronized void closeCamera() {
        // The recorder holds the unlocked camera, so recording is stopped, which relocks it,
        // before the camera is released.
        if (isRecording) {
            stopMediaRecord();
        }
        if (camera != null) {
            // stopPreview errors are only logged so that release still runs and the field is
            // cleared.
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "closeCamera: " + e.getMessage());
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Combines the screen rotation with the sensor mounting angle. Example: a back camera with
     * orientation 90 at rotation 0 gives (90 - 0 + 360) % 360 = 90. A front camera with
     * orientation 270 at rotation 0 gives result 270, then (360 - 270) % 360 = 90.
     */
    private int computeDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            // 前置摄像头预览是镜像的
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Applies size, focus, flash and recording hint in one setParameters call. Each optional
     * setting is set only when the device lists it as supported.
     */
    private void configParameters(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        // 竖屏时预览尺寸的宽对应画面的高
        boolean rotated = displayOrientation == 90 || displayOrientation == 270;
        // Example: a portrait view of 1080x1920 with orientation 90 gives a target of 1920x1080,
        // matching the landscape sizes the camera reports.
        int targetW = rotated ? height : width;
        int targetH = rotated ? width : height;
        // Preview is capped at 1920 on its longer side and the picture at 4096. A null result
        // leaves the device default in place.
        Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes(), targetW, targetH, 1920);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes(), targetW, targetH, 4096);
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // The continuous mode matching the type is preferred, then AUTO. If neither is listed, the
        // focus mode is left unchanged.
        String wantedFocus = cameraType == TYPE_VIDEO
                ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (focusModes != null && focusModes.contains(wantedFocus)) {
            parameters.setFocusMode(wantedFocus);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        parameters.setRecordingHint(cameraType == TYPE_VIDEO);
        camera.setParameters(parameters);
    }

    /**
     * 选取宽高比最接近目标、边长不超过 maxSide 的最大尺寸
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int targetW, int targetH, int maxSide) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Without a positive target size the ratio defaults to 4:3.
        float targetRatio = targetH > 0 && targetW > 0 ? (float) targetW / targetH : 4f / 3f;
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Sizes whose longer side exceeds maxSide are skipped. If every size is skipped, the
            // first listed size is returned.
            if (Math.max(size.width, size.height) > maxSide) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - targetRatio);
            // A size replaces the best only if its ratio is more than 0.01 closer, or within 0.01
            // of the best and larger in area. Example: for a 16:9 target, 1280x720 and 1920x1080
            // have the same ratio difference, so 1920x1080 wins by area.
            if (best == null || diff < bestRatioDiff - 0.01f
                    || (Math.abs(diff - bestRatioDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestRatioDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /**
     * 切换闪光灯：拍照时 关 → 自动 → 开 循环，录像时 关 ↔ 常亮。
     * 设置失败时按给定的预览重新打开摄像头再设置。
     *
     * @return 切换后的闪光灯模式（Camera.Parameters.FLASH_MODE_*）；设备不支持闪光灯时为关，切换失败时为原来的模式
     */
    public synchronized String changeCameraFlash(SurfaceTexture surfaceTexture, int width, int height) {
        // Without an open camera the current mode is returned unchanged.
        if (camera == null) {
            return flashMode;
        }
        List<String> supported = camera.getParameters().getSupportedFlashModes();
        if (supported == null || supported.isEmpty()) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
            return flashMode;
        }
        // Insertion order sets the cycle: off, auto, on for photo, and off, torch for video.
        List<String> cycle = new ArrayList<>();
        if (cameraType == TYPE_VIDEO) {
            cycle.add(Camera.Parameters.FLASH_MODE_OFF);
            cycle.add(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            cycle.add(Camera.Parameters.FLASH_MODE_OFF);
            cycle.add(Camera.Parameters.FLASH_MODE_AUTO);
            cycle.add(Camera.Parameters.FLASH_MODE_ON);
        }
        // Keeps only device-supported modes, in cycle order. For example, supported [off, on,
        // torch] in photo type leaves [off, on].
        cycle.retainAll(supported);
        if (cycle.isEmpty()) {
            return flashMode;
        }
        // A mode not in the cycle, such as torch left over from video type, gives index -1, so (-1
        // + 1) % size picks the first entry, off.
        int index = cycle.indexOf(flashMode);
        String previousMode = flashMode;
        flashMode = cycle.get((index + 1) % cycle.size());
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // 部分设备预览中不能改闪光灯，重新打开后在配置参数时设置；
            // 新模式下打不开时恢复原来的模式再打开
            if (!openCamera(surfaceTexture, width, height)) {
                // Reached only when reopening with the new mode failed. The previous mode is
                // restored before opening again so that configParameters applies it.
                flashMode = previousMode;
                openCamera(surfaceTexture, width, height);
            }
        }
        return flashMode;
    }

    /**
     * 切换前后摄像头并重新打开预览
     *
     * @param listener 打开结果回调，可为 null
     */
    public synchronized void changeCameraFacing(SurfaceTexture surfaceTexture, int width, int height,
                                                OnCameraOpenListener listener) {
        // Without a front camera there is nothing to switch to. The listener is told whether the
        // current camera is open, and nothing is reopened.
        if (!isSupportFrontCamera()) {
            if (listener != null) {
                listener.onCameraOpen(camera != null);
            }
            return;
        }
        // Toggles facing and reopens through openCamera, which releases the current camera first.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        boolean opened = openCamera(surfaceTexture, width, height);
        if (listener != null) {
            listener.onCameraOpen(opened);
        }
    }

    /**
     * 触摸对焦和测光
     *
     * @param x 预览画面上的横坐标（像素）
     * @param y 预览画面上的纵坐标（像素）
     */
    public synchronized void handleFocusMetering(float x, float y) {
        // viewWidth and viewHeight come from openCamera, and the positive check avoids a division
        // by zero in calculateTapArea.
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // The focus area is 200 units square and the metering area 300 (coefficient 1.5), both
            // in the camera's -1000..1000 space.
            Rect focusRect = calculateTapArea(x, y, 1f);
            Rect meteringRect = calculateTapArea(x, y, 1.5f);
            // Cancels any focus run in progress before the new areas are set.
            camera.cancelAutoFocus();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                // Weight 800 lies within the API's 1 to 1000 range. Only one area is passed, so
                // any nonzero maximum is enough.
                focusAreas.add(new Camera.Area(focusRect, 800));
                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 800));
                parameters.setMeteringAreas(meteringAreas);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Captured before the switch to AUTO so the callback can put back the previous mode,
            // such as a continuous one set by configParameters.
            final String restoreMode = parameters.getFocusMode();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // The callback restores the focus mode on the camera it receives, and failures there
            // are only logged.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // 对焦完成后恢复连续对焦
                    try {
                        Camera.Parameters params = cam.getParameters();
                        params.setFocusMode(restoreMode);
                        cam.setParameters(params);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "restore focus: " + e.getMessage());
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "handleFocusMetering: " + e.getMessage());
        }
    }

    /**
     * 把界面坐标换算成相机坐标系（-1000 ~ 1000）中的对焦区域
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        // Example: a tap at the centre of the view gives viewX = viewY = 0, which rotation and
        // mirroring leave unchanged. The focus rect is then (-100, -100, 100, 100) and the
        // metering rect (-150, -150, 150, 150).
        int areaSize = (int) (200 * coefficient);
        // 先换算成以画面中心为原点、范围 -1000 ~ 1000 的界面坐标
        float viewX = x / viewWidth * 2000 - 1000;
        float viewY = y / viewHeight * 2000 - 1000;
        // 再按预览旋转角度转回传感器方向
        Matrix matrix = new Matrix();
        // Rotating by minus displayOrientation undoes the rotation applied to the preview. For the
        // front camera, the x axis is then flipped.
        matrix.postRotate(-displayOrientation);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // 前置摄像头预览是镜像的
            matrix.postScale(-1f, 1f);
        }
        float[] point = {viewX, viewY};
        matrix.mapPoints(point);
        // Centres are clamped so the whole square stays inside -1000..1000. For example, with
        // areaSize 200 the centre stays within -900..900.
        int centerX = clamp((int) point[0], -1000 + areaSize / 2, 1000 - areaSize / 2);
        int centerY = clamp((int) point[1], -1000 + areaSize / 2, 1000 - areaSize / 2);
        return new Rect(centerX - areaSize / 2, centerY - areaSize / 2, centerX + areaSize / 2, centerY + areaSize / 2);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * 缩放一级
     *
     * @param isZoomIn true 放大，false 缩小
     */
    public synchronized void handleZoom(boolean isZoomIn) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            // Moves one zoom index per call, clamped to 0..getMaxZoom, so zooming out at 0 stays
            // at 0.
            int zoom = parameters.getZoom() + (isZoomIn ? 1 : -1);
            zoom = clamp(zoom, 0, parameters.getMaxZoom());
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "handleZoom: " + e.getMessage());
        }
    }

    /**
     * 拍照并保存为 JPEG，照片按拍摄时的画面方向旋转为正向
     *
     * @param file     保存的文件
     * @param callback 结果回调（在主线程回调）
     */
    public synchronized void takePhoto(final File file, final OnPhotoTakenListener callback) {
        // With no open camera, the callback gets null at once on the calling thread.
        if (camera == null) {
            callback.onPhotoTaken(null);
            return;
        }
        // The id is resolved now, not when the picture arrives, so savePicture uses the camera
        // that took the photo even if facing changes meanwhile.
        final int cameraId = findCameraId(cameraFacing);
        try {
            // Only the JPEG callback is given. The shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera cam) {
                    // 解码、旋转和写文件放到后台线程，结果回到主线程
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new thread for each photo, and the result, possibly null,
                            // is posted through mainHandler.
                            final File saved = savePicture(data, cameraId, file);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onPhotoTaken(saved);
                                }
                            });
                        }
                    }).start();
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "takePhoto: " + e.getMessage());
            // A capture that fails to start is reported synchronously on the calling thread.
            callback.onPhotoTaken(null);
        }
    }

    /**
     * Returns the file on success. It returns null when data is missing, the JPEG cannot be
     * decoded, the folder cannot be created or writing fails.
     */
    private File savePicture(byte[] data, int cameraId, File file) {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int rotation = 0;
        if (cameraId >= 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // Rotation uses the sensor orientation only. For example, orientation 90 turns a
            // 4000x3000 image into 3000x4000.
            rotation = info.orientation;
        }
        Bitmap result = bitmap;
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is re-encoded as JPEG at quality 90.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "savePicture: " + e.getMessage());
            return null;
        } finally {
            // Both bitmaps are recycled after writing. The identity check avoids recycling one
            // bitmap twice when no rotation was made.
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
    }

    /**
     * 开始录像（包含声音）
     *
     * @return 开始失败返回 false
     */
    public synchronized boolean startMediaRecord(File file) {
        // Requires an open camera and no recording in progress.
        if (camera == null || isRecording) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        int cameraId = findCameraId(cameraFacing);
        try {
            // Unlocking hands the camera to MediaRecorder, and releaseRecorder locks it again on
            // stop or failure.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs sources before setProfile, the profile and output file before
            // prepare, and prepare before start. Reordering these calls throws.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 480P is used when the camera has that profile, otherwise the lowest profile.
            CamcorderProfile profile = CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P)
                    : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
            mediaRecorder.setProfile(profile);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The sensor orientation is stored as a rotation hint in the file rather than by
            // rotating frames.
            mediaRecorder.setOrientationHint(info.orientation);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startMediaRecord: " + e.getMessage());
            // Clears the recorder state and relocks the camera so preview can continue.
            releaseRecorder();
            return false;
        }
    }

    /**
     * 停止录像
     *
     * @return 录像文件已正常写完返回 true（录制时间过短时为 false）
     */
    public synchronized boolean stopMediaRecord() {
        if (!isRecording || mediaRecorder == null) {
            return false;
        }
        boolean success;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. That
            // case returns false, and the recorder is still released.
            mediaRecorder.stop();
            success = true;
        } catch (RuntimeException e) {
            // 刚开始就停止时没有有效数据
            success = false;
        }
        releaseRecorder();
        return success;
    }

    public boolean isRecording() {
        return isRecording;
    }

    private void releaseRecorder() {
        // Clears the flag first, then frees the recorder if one was created and relocks the
        // camera.
        isRecording = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            try {
                // Lock failures are only logged so that closeCamera can still release the camera.
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera lock: " + e.getMessage());
            }
        }
    }

    /**
     * 打开摄像头的结果
     */
    public interface OnCameraOpenListener {
        void onCameraOpen(boolean success);
    }

    /**
     * 拍照结果，失败时 file 为 null
     */
    public interface OnPhotoTakenListener {
        void onPhotoTaken(File file);
    }
}
