package com.example.is.activities.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.myis.BTActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.db.DBHelper;

import com.example.schoolserver.ToolsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Tools, devices and media (issue 11), after the real login, against the school server stand-in. Devices are
 * Robolectric's shadows (camera, Bluetooth, USB, media player), fed by the test as the device would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegYuvImage.class)
public class ToolJobsTest {

    private SchoolServer server;
    private String schoolIp;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
        schoolIp = ((ISApplication) RuntimeEnvironment.getApplication()).getLoginInfo().getSchoolIp();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the app's greenDAO session is static and outlives a test: start with no stored readings
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAllTemperature();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 1. QR scan

    @Test
    public void qrWebLoginLogsTheWebPageInOnce() {
        ScanQrcodeActivity scan = ToolDevices.scan("qrcode7f3a9c");
        assertTrue(LoginTestSupport.waitFor(() -> dialogSays(scan.getString(R.string.qrcode_loginsucess))));
        assertEquals("10001|T1001", server.tools().qrLogins().get("qrcode7f3a9c"));

        ScanQrcodeActivity again = ToolDevices.scan("https://school.example/qrlogin?id=qrcode7f3a9c&response=1");
        assertTrue(LoginTestSupport.waitFor(() -> dialogSays(again.getString(R.string.qrcode_loginfaile))));
    }

    @Test
    public void qrContentsLeadWhereTheyBelong() {
        ScanQrcodeActivity expired = ToolDevices.scan("qrcodelosttime1712000000");
        assertTrue(LoginTestSupport.waitFor(() -> dialogSays(expired.getString(R.string.qrcode_losttime))));

        ScanQrcodeActivity page = ToolDevices.scan("https://school.example/notice.html");
        assertEquals("https://school.example/notice.html", ToolDevices.started(page, ISFirstWebviewActivity.class).getStringExtra("url"));
        assertTrue(page.isFinishing());

        ScanQrcodeActivity platform = ToolDevices.scan("{\"ptName\":\"IS智慧平台\",\"version\":2,\"encryptionPeople\":\"A1B2\"}");
        assertEquals(schoolIp + platform.getString(R.string.view_scan_write_user_data) + "?ptName=IS智慧平台&version=2&encryptionPeople=A1B2",
                ToolDevices.started(platform, ISFirstWebviewActivity.class).getStringExtra("url"));

        ScanQrcodeActivity watch = ToolDevices.scan("SN20240401");
        assertEquals(schoolIp + watch.getString(R.string.view_scan_insert_watch) + "?serialNum=SN20240401",
                ToolDevices.started(watch, ISFirstWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void qrCodeInAViewedPhotoIsRecognised() {
        ArrayList<String> photos = new ArrayList<>();
        photos.add(schoolIp + "/upload/tools/file?name=poster.png");
        BigPhotoViewActivity viewer = Robolectric.buildActivity(BigPhotoViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                        .putStringArrayListExtra("urllist", photos).putExtra("position", 0)).setup().get();
        ToolDevices.longPress(((ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.btn_recognize_qrcode).performClick();
        assertEquals("http://school.example/open-day.html",
                ToolDevices.started(viewer, ISFirstWebviewActivity.class).getStringExtra("url"));
        assertTrue(viewer.isFinishing());
    }

    // ------------------------------------------------------------------ 2. face check

    @Test
    public void faceCheckShowsTheNameAndOpensTheTargetPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanFaceActivity face = Robolectric.buildActivity(ScanFaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanFaceActivity.class)
                        .putExtra("targetUrl", "/phone/faceSignIn.view")).setup().get();
        Camera camera = ToolDevices.openPreview(face.findViewById(R.id.capture_preview));
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(ToolDevices.faceFrame(size.width, size.height, false));
        assertEquals(schoolIp + "/phone/faceSignIn.view",
                ToolDevices.started(face, ISFirstWebviewActivity.class).getStringExtra("url"));
        assertEquals("李小明", ((TextView) face.findViewById(R.id.scan_face_show_text)).getText().toString());
        assertTrue(face.isFinishing());
    }

    // ------------------------------------------------------------------ 3. BLE thermometer

    @Test
    public void thermometerReadingsAreStoredAndSorted() {
        ToolDevices.Thermometer gun = ToolDevices.connectThermometer();
        TemperatureActivity screen = gun.screen;
        assertTrue(((TextView) screen.findViewById(R.id.title)).getText().toString().endsWith("连接成功（A4:C1:38:00:11:22）"));

        gun.send(new byte[]{(byte) 0xFE, (byte) 0xFA, 0x01, 0x0A});
        byte[] sync = gun.lastWritten();
        assertEquals(10, sync.length);
        assertEquals((byte) 0xFE, sync[0]);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, sync[2]);

        gun.send(ToolDevices.reading(12345678L, 365, 2024, 4, 1, 8, 5, 9));
        gun.send(ToolDevices.reading(0x9ABCDEF0L, 378, 2024, 4, 1, 8, 6, 0));
        gun.send(ToolDevices.reading(7L, 369, 2024, 4, 1, 8, 7, 30));
        assertEquals("共3条记录，体温异常：1条", ((TextView) screen.findViewById(R.id.text_view_total)).getText().toString());
        assertEquals(List.of("7 36.9 04-01 08:07", "2596069104 37.8 04-01 08:06", "12345678 36.5 04-01 08:05"), gun.rows());

        screen.findViewById(R.id.text_view_temperature_title).performClick();
        assertEquals(List.of("37.8", "36.9", "36.5"), gun.values());
        screen.findViewById(R.id.text_view_temperature_title).performClick();
        assertEquals(List.of("36.5", "36.9", "37.8"), gun.values());
        screen.findViewById(R.id.text_view_date_title).performClick();
        assertEquals(List.of("36.9", "37.8", "36.5"), gun.values());
    }

    @Test
    public void thermometerReadingsAreDeletedAndUploaded() {
        ToolDevices.Thermometer gun = ToolDevices.connectThermometer();
        TemperatureActivity screen = gun.screen;
        gun.send(ToolDevices.reading(12345678L, 365, 2024, 4, 1, 8, 5, 9));
        gun.send(ToolDevices.reading(87654321L, 381, 2024, 4, 1, 8, 6, 0));

        screen.findViewById(R.id.optionBtn).performClick();
        gun.row(1).findViewById(R.id.layout_item).performClick();
        screen.findViewById(R.id.textView_delete_temperature).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        assertEquals(List.of("38.1"), gun.values());
        screen.findViewById(R.id.optionBtn).performClick();

        screen.findViewById(R.id.textView_upload_temperature).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> gun.values().isEmpty()));
        List<ToolsHandler.TemperatureReading> uploaded = server.tools().temperatureReadings();
        assertEquals(1, uploaded.size());
        assertEquals("87654321", uploaded.get(0).cardId);
        assertEquals("38.1", uploaded.get(0).value);
        assertEquals("共0条记录，体温异常：0条", ((TextView) screen.findViewById(R.id.text_view_total)).getText().toString());

        TemperatureActivity reopened = ToolDevices.connectThermometer().screen;
        assertEquals(0, ((android.widget.ListView) reopened.findViewById(R.id.list_view_info)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ 4. fingerprint enrolment

    @Test
    public void fingerprintEnrolmentFindsThePersonAndReportsTheMissingReader() {
        BTActivity enrol = Robolectric.buildActivity(BTActivity.class).setup().get();
        enrol.findViewById(R.id.cai).performClick();
        assertEquals(enrol.getString(R.string.no_objects_collected), toast());

        ((EditText) enrol.findViewById(R.id.btNameText)).setText("S1001");
        enrol.findViewById(R.id.button1).performClick();
        TextView person = enrol.findViewById(R.id.tv_mo);
        assertTrue(LoginTestSupport.waitFor(() -> "S1001\n李小明".equals(person.getText().toString())));

        enrol.findViewById(R.id.cai).performClick();
        assertEquals(enrol.getString(R.string.please_place_to_fingerprints),
                ((TextView) enrol.findViewById(R.id.tv_info)).getText().toString());
        assertEquals(enrol.getString(R.string.get_finger_failed), toast());
    }

    /** The text of the latest toast (ToastUtil shows its own view 200 ms after the call). */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(com.obvalia.base.R.id.toast_message)).getText().toString();
    }

    private static boolean dialogSays(String message) {
        return ShadowDialog.getLatestDialog() instanceof ISAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((ISAlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
