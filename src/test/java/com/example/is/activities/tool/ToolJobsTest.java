package com.example.is.activities.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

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

import java.util.ArrayList;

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
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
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

    private static boolean dialogSays(String message) {
        return ShadowDialog.getLatestDialog() instanceof ISAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((ISAlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
