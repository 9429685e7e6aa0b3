package com.example.is.activities.tool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import com.obvalia.base.Utils.camera.CameraManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/** Test support for the tools jobs: what the devices hand the app (camera frames, ...). */
final class ToolDevices {

    private ToolDevices() {
    }

    /** Opens the scan screen as the home grid does and shows the camera a frame holding a QR code of the text. */
    static ScanQrcodeActivity scan(String text) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE, Manifest.permission.READ_PHONE_STATE);
        ScanQrcodeActivity activity = Robolectric.buildActivity(ScanQrcodeActivity.class).setup().get();
        Camera camera = camera(activity.findViewById(R.id.zbarview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
        return activity;
    }

    /** The camera that the QR view opened. */
    static Camera camera(Object qrCodeView) {
        try {
            Field field = cn.bingoogolapple.qrcode.core.QRCodeView.class.getDeclaredField("mCamera");
            field.setAccessible(true);
            return (Camera) field.get(qrCodeView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An NV21 preview frame with a QR code of the text in its middle. */
    static byte[] qrFrame(String text, int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix;
        try {
            Map<com.google.zxing.EncodeHintType, Object> hints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side, hints);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= left && x < left + side && y >= top && y < top + side;
                boolean dark = inside && matrix.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /** The preview surface of the texture view becomes available; returns the camera the screen opened. */
    static Camera openPreview(TextureView preview) {
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(RuntimeEnvironment.getApplication(), 1), "camera");
        if (camera == null) {
            throw new AssertionError("no camera opened");
        }
        return camera;
    }

    /** An NV21 frame of a face as the school server stand-in has it enrolled: a bright middle on dark, or the reverse. */
    static byte[] faceFrame(int width, int height, boolean inverse) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
                frame[y * width + x] = (byte) (inside != inverse ? 235 : 32);
            }
        }
        return frame;
    }

    /** A finger held on the view past the long-press timeout. */
    static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long later = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, later, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the screen started (waits for it), of the given class. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        LoginTestSupport.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return found[0];
    }
}
