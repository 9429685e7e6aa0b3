package com.example.is.activities.tool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.example.is.LoginTestSupport;
import com.example.is.MediaStoreProvider;
import com.example.is.R;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.camera.CameraManager;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.db.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Test support for the tools jobs: the devices (Robolectric's shadows) as the tests set them up, and what they hand
 * the app (camera frames, Bluetooth packets, a recorded voice), plus small readers of what the app shows.
 */
final class ToolDevices {

    private ToolDevices() {
    }

    /**
     * The devices as the tests use them: a back camera (orientation 0), the media store as this app (targetSdk 29,
     * legacy storage) sees it (Robolectric's FakeMediaProvider refuses the _data column that MediaScanUtil writes),
     * and no thermometer readings left by an earlier test (the app's greenDAO session is static).
     */
    static MediaStoreProvider ready() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAllTemperature();
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The text of the latest toast (ToastUtil shows its own view 200 ms after the call). */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(com.obvalia.base.R.id.toast_message)).getText().toString();
    }

    static boolean dialogSays(String message) {
        return ShadowDialog.getLatestDialog() instanceof ISAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((ISAlertDialog) ShadowDialog.getLatestDialog()).getMessage());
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
            Field field = QRCodeView.class.getDeclaredField("mCamera");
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

    /** The Bluetooth thermometer ("Bluetooth BP") found, connected and subscribed by the temperature screen. */
    static final class Thermometer {
        static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        static final UUID CMD = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        static final UUID DATA = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        TemperatureActivity screen;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic cmd;

        /** The gun sends a packet on its notifying characteristic. */
        void send(byte[] packet) {
            cmd.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, cmd);
            shadowOf(Looper.getMainLooper()).idle();
        }

        byte[] lastWritten() {
            return gatt.getService(SERVICE).getCharacteristic(DATA).getValue();
        }

        View row(int position) {
            ListView list = screen.findViewById(R.id.list_view_info);
            return list.getAdapter().getView(position, null, list);
        }

        /** The rows as "card temperature date". */
        List<String> rows() {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < ((ListView) screen.findViewById(R.id.list_view_info)).getAdapter().getCount(); i++) {
                View row = row(i);
                rows.add(((TextView) row.findViewById(R.id.text_view_card_id)).getText() + " "
                        + ((TextView) row.findViewById(R.id.text_view_temperature)).getText().toString().replace("°C", "") + " "
                        + ((TextView) row.findViewById(R.id.text_view_date)).getText());
            }
            return rows;
        }

        List<String> values() {
            List<String> values = new ArrayList<>();
            for (String row : rows()) {
                values.add(row.split(" ")[1]);
            }
            return values;
        }
    }

    /** Opens the temperature screen with Bluetooth and GPS on, lets it find the gun and connect to it. */
    static Thermometer connectThermometer() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        Thermometer gun = new Thermometer();
        gun.screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        LoginTestSupport.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("A4:C1:38:00:11:22");
        shadowOf(device).setName(TemperatureActivity.TARGET_DEVICE_NAME);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -48, new byte[0]);
        }
        gun.gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(Thermometer.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gun.cmd = new BluetoothGattCharacteristic(Thermometer.CMD,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        gun.cmd.addDescriptor(new BluetoothGattDescriptor(Thermometer.CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(gun.cmd);
        service.addCharacteristic(new BluetoothGattCharacteristic(Thermometer.DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gun.gatt).addDiscoverableService(service);
        shadowOf(gun.gatt).getGattCallback().onConnectionStateChange(gun.gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        return gun;
    }

    /** A 16-byte reading packet: card id in bytes 5-8, tenths of a degree in 9-10, the packed time in 11-14. */
    static byte[] reading(long cardId, int tenths, int year, int month, int day, int hour, int minute, int second) {
        int time = (year - 2000) << 26 | month << 22 | day << 17 | hour << 12 | minute << 6 | second;
        byte[] packet = new byte[16];
        packet[0] = (byte) 0xFE;
        packet[1] = (byte) 0xFD;
        for (int i = 0; i < 4; i++) {
            packet[5 + i] = (byte) (cardId >> (24 - 8 * i));
            packet[11 + i] = (byte) (time >> (24 - 8 * i));
        }
        packet[9] = (byte) (tenths >> 8);
        packet[10] = (byte) tenths;
        packet[15] = 0x0A;
        return packet;
    }

    /** What a framed capture screen returned, and the image it stored in the media store. */
    static final class Capture {
        int resultCode;
        Intent result;
        BufferedImage saved;
    }

    /**
     * Opens a framed capture screen (permissions granted), lets its preview surface appear, puts a picture of
     * width x height before the lens (red inside the middle half, blue around it), takes it and confirms.
     */
    static Capture capture(Class<? extends Activity> screen, int width, int height, MediaStoreProvider media)
            throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        BufferedImage scene = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean middle = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
                scene.setRGB(x, y, middle ? 0xFF0000 : 0x0000FF);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(scene, "png", jpeg);
        ShadowPictureCamera.picture = jpeg.toByteArray();


        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(media.nextItem(MediaStore.Images.Media.EXTERNAL_CONTENT_URI), stored);

        Activity activity = Robolectric.buildActivity(screen).setup().get();
        SurfaceView preview = activity.findViewById(R.id.all_camera);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, preview.getWidth(), preview.getHeight());
        }
        activity.findViewById(R.id.ib_getpic).performClick();
        activity.findViewById(R.id.ib_determine).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Capture capture = new Capture();
        capture.resultCode = shadowOf(activity).getResultCode();
        capture.result = shadowOf(activity).getResultIntent();
        capture.saved = ImageIO.read(new ByteArrayInputStream(stored.toByteArray()));
        return capture;
    }

    /** A constant-bitrate MP3 stream of the given number of frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz, 26 ms each). */
    static byte[] mp3Clip(int frames) {
        int frameLength = 144 * 128000 / 44100;
        byte[] clip = new byte[frames * frameLength];
        for (int i = 0; i < frames; i++) {
            int at = i * frameLength;
            clip[at] = (byte) 0xFF;
            clip[at + 1] = (byte) 0xFB;
            clip[at + 2] = (byte) 0x90;
            clip[at + 3] = (byte) 0x64;
        }
        return clip;
    }

    /** The player runs for the given time (its clock is Robolectric's). */
    static void play(Duration time) throws InterruptedException {
        for (long done = 0; done < time.toMillis(); done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The file at the address in base64, as a web page hands a photo to isphone.showBigImage. */
    static String base64Of(String address) throws IOException {
        try (java.io.InputStream in = new URL(address).openStream()) {
            return java.util.Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }

    /** Long-presses the page that the viewer shows and saves it: the saved photo's width, 0 if none is saved. */
    static int savedWidth(Activity viewer) throws Exception {
        File album = new File(ISConstant.ISPT_PATH + ISConstant.FILE_SAVE_DIR_USER + "/image/");
        for (File old : album.exists() ? album.listFiles() : new File[0]) {
            old.delete();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = viewer.findViewById(R.id.viewPager);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        longPress(shown);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_save_photo).performClick();
        return LoginTestSupport.waitFor(() -> album.listFiles() != null && album.listFiles().length == 1)
                ? ImageIO.read(album.listFiles()[0]).getWidth() : 0;
    }

    /** Posts a file as a web page does (multipart field "file"); returns the address the server gives it. */
    static String upload(String address, String name, byte[] content) throws IOException {
        String boundary = "----tools" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("url").getAsString();
        }
    }

    /** Another app that accepts shared files of the type. */
    static void installShareTarget(String type) throws IntentFilter.MalformedMimeTypeException {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName target = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        pm.addIntentFilterForActivity(target, filter);
    }

    /** The text of the QR code in the picture (zxing), or null. */
    static String readQr(BufferedImage image) {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        return decode(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels));
    }

    /** The text of the QR code that the image view shows (zxing), or null. */
    static String readQr(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
    }

    private static String decode(RGBLuminanceSource source) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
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

    /** The activity that the screen started (waits for it), of the given class; null: an implicit intent. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        LoginTestSupport.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (type == null ? next.getComponent() == null
                        : next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        if (found[0] == null) {
            throw new AssertionError((type == null ? "an implicit intent" : type.getSimpleName()) + " was not started");
        }
        return found[0];
    }
}
