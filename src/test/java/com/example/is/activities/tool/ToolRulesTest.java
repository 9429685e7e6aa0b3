/*
 * Checks the edge cases of the tool screens under Robolectric: QR scanning, the photo viewer, face
 * check, the thermometer, fingerprint lookup, audio recording, video download and the entrance QR
 * code. Before each test, setUp starts a school server on port 8084, logs in, keeps the school
 * address that the login stored and calls ToolDevices.ready(); tearDown stops the server. The
 * shadows in @Config replace the camera, the JPEG/YUV image and the microphone recorder for every
 * test. Results are read from toasts, dialogs, view texts, result intents and the server's
 * records, and LoginTestSupport.waitFor waits for work that finishes later.
 */
package com.example.is.activities.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import androidx.viewpager.widget.ViewPager;
import com.example.is.activities.media.AudioRecordActivity;
import com.example.is.activities.media.VideoPlayActivity;
import com.example.is.activities.myis.BTActivity;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.bean.dbbean.DBTemperature;
import com.obvalia.base.db.TemperatureDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The rules, branches and error paths that the tools jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegYuvImage.class, ShadowPictureCamera.class, ShadowMicrophoneRecorder.class})
public class ToolRulesTest {

    // A new server is started for each test, so records from one test do not carry into the next.
    private SchoolServer server;
    // URLs built on this prefix reach the server that answered the login.
    private String schoolIp;

    @Before
    public void setUp() throws Exception {
        // The server is started before the login so the login request has something to answer it.
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
        // The address comes from the login info that LoginTestSupport.login just stored.
        schoolIp = ((ISApplication) RuntimeEnvironment.getApplication()).getLoginInfo().getSchoolIp();
        // This runs after the login and before any activity is built.
        ToolDevices.ready();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Three kinds of scanned content: an expired login URL, platform JSON with version 3, and
    // platform JSON with version 1 that carries data.
    @Test
    public void qrCodesOfOldProtocolsExpiredResponsesAndPlatformDataAreHandled() {
        ScanQrcodeActivity expired = ToolDevices.scan("https://school.example/qrlogin?id=qrcodelosttime1712&response=1");
        assertTrue(LoginTestSupport.waitFor(() -> ToolDevices.dialogSays(expired.getString(R.string.qrcode_losttime))));
        // No QR login was recorded, so the expired code only produced the lost-time dialog.
        assertTrue(server.tools().qrLogins().isEmpty());

        ScanQrcodeActivity newer = ToolDevices.scan("{\"ptName\":\"IS智慧平台\",\"version\":3,\"encryptionPeople\":\"A1\"}");
        assertTrue(LoginTestSupport.waitFor(newer::isFinishing));
        // Version 3 is refused: the scanner finishes and the toast asks for a protocol update.
        assertEquals(newer.getString(R.string.please_push_protocol_version), ToolDevices.toast());

        ScanQrcodeActivity data = ToolDevices.scan("{\"ptName\":\"IS智慧平台\",\"version\":1,\"data\":\"class-3-2\"}");
        assertTrue(LoginTestSupport.waitFor(data::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
        // Version 1 content hands its "data" value back to the caller under "scan_extra", together
        // with RESULT_OK.
        assertEquals("class-3-2", shadowOf(data).getResultIntent().getStringExtra("scan_extra"));
    }

    @Test
    public void photoWithoutQrCodeIsReportedUnrecognised() throws Exception {
        String photo = plainPhoto();
        BigPhotoViewActivity viewer = Robolectric.buildActivity(BigPhotoViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                        .putStringArrayListExtra("urllist", new ArrayList<>(List.of(photo)))).setup().get();
        // Child 0 is the page the pager laid out for the only photo.
        ToolDevices.longPress(((android.view.ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0));
        // The long press shows a popup, and this is where its recognise button lives.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_recognize_qrcode).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> viewer.getString(R.string.recognize_failed).equals(ToolDevices.toast())));
        // The failed recognition leaves the viewer open.
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void photoViewerSavesThePhotoThatIsShown() throws Exception {
        // External storage is reported as mounted so the viewer's save step can run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String poster = schoolIp + "/upload/tools/file?name=poster.png";
        String other = plainPhoto();
        // a start position past the end shows the first photo; the user swipes on, page by page, to the last one
        BigPhotoViewActivity viewer = Robolectric.buildActivity(BigPhotoViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                        .putStringArrayListExtra("urllist", new ArrayList<>(List.of(other, other, poster))).putExtra("position", 5)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The start position is 5, which is past the last of the 3 photos, so the pager stays on
        // index 0.
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        // The plain photo is 200 wide and the poster is 240 wide, so 240 shows that the third
        // photo, the poster now on screen, was saved and not the first.
        assertEquals(240, ToolDevices.savedWidth(viewer));

        // below Android 11, with the storage permission, a base64 photo is saved as well
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The real SDK level is kept so the finally block can restore it for later tests.
        int sdk = Build.VERSION.SDK_INT;
        // Q is API 29, one level below Android 11 (API 30), which is the case the comment above
        // describes.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            ActivityController<BigPhotoViewActivity> base64 = Robolectric.buildActivity(BigPhotoViewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                            .putStringArrayListExtra("base64List", new ArrayList<>(List.of(ToolDevices.base64Of(poster))))).setup();
            // The base64 copy of the poster saves at the poster's width, 240.
            assertEquals(240, ToolDevices.savedWidth(base64.get()));
            // then a URL list comes to the same viewer
            base64.newIntent(new Intent().putStringArrayListExtra("urllist", new ArrayList<>(List.of(other))));
            // After newIntent the viewer shows the plain photo from the URL list, so the saved
            // width is 200.
            assertEquals(200, ToolDevices.savedWidth(base64.get()));
        } finally {
            // The SDK level is restored even if an assertion above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A plain 200 x 150 photo without a QR code, uploaded as a web page does: its address. */
    private String plainPhoto() throws Exception {
        // A new TYPE_INT_RGB image is all black, so it holds no QR code to find.
        BufferedImage plain = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(plain, "png", png);
        // The upload returns the address the photo can be fetched from.
        return ToolDevices.upload(schoolIp + "/data/phone/islearn/upload.save", "plain.png", png.toByteArray());
    }

    @Test
    public void photoViewerWithoutPhotosCloses() {
        BigPhotoViewActivity viewer = Robolectric.buildActivity(BigPhotoViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                        .putStringArrayListExtra("base64List", new ArrayList<>())).setup().get();
        // An empty base64 list leaves nothing to show, so the viewer finishes at once.
        assertTrue(viewer.isFinishing());
        assertEquals(viewer.getString(R.string.toast_image_url_error), ToolDevices.toast());
    }

    @Test
    public void faceCheckTellsFacesApartAndAnEmptyFrameHasNone() {
        // The camera permission is granted before setup so the preview can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanFaceActivity> controller = Robolectric.buildActivity(ScanFaceActivity.class).setup();
        ScanFaceActivity face = controller.get();
        Camera camera = ToolDevices.openPreview(face.findViewById(R.id.capture_preview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        TextView result = face.findViewById(R.id.scan_face_show_text);

        // An all-zero NV21 frame takes width * height * 3 / 2 bytes; for a 640 x 480 preview that
        // is 460800. The frame holds no face.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(LoginTestSupport.waitFor(() -> face.getString(R.string.scan_face_no_face).equals(result.getText().toString())));

        shadowOf(camera).invokePreviewCallback(ToolDevices.faceFrame(size.width, size.height, true));
        // The frame built with a face shows the recognised person's name in the result text.
        assertTrue(LoginTestSupport.waitFor(() -> "王芳".equals(result.getText().toString())));
        assertFalse("no target page: the screen stays", face.isFinishing());
        // The lifecycle is run to the end so the activity releases the camera before the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void thermometerIgnoresOddPacketsAndKeepsReadingsWhoseUploadFailed() {
        ToolDevices.Thermometer gun = ToolDevices.connectThermometer();
        // A 10-byte packet is not taken as a reading: no row is stored and nothing is written
        // back.
        gun.send(new byte[10]);
        assertTrue(gun.rows().isEmpty());
        assertNull(gun.lastWritten());
        // Readings 373 and 374 are stored as "37.3" and "37.4", as the last assertion shows.
        gun.send(ToolDevices.reading(5L, 373, 2024, 4, 1, 7, 59, 59));
        gun.send(ToolDevices.reading(6L, 374, 2024, 4, 1, 8, 0, 0));
        // The summary counts both records and marks one of them as abnormal.
        assertEquals("共2条记录，体温异常：1条", ((TextView) gun.screen.findViewById(R.id.text_view_total)).getText().toString());

        // The server is stopped so the upload started below fails.
        server.stop();
        gun.screen.findViewById(R.id.textView_upload_temperature).performClick();
        // Just after the click, no row is in state 0, because the upload has taken both rows.
        assertEquals(0, waiting());
        // When the upload fails, both readings go back to state 0 instead of being deleted.
        assertTrue(LoginTestSupport.waitFor(() -> waiting() == 2));
        // A new connection lists the kept readings with the newest first.
        assertEquals(List.of("37.4", "37.3"), ToolDevices.connectThermometer().values());
    }

    /** Stored readings not being uploaded and not uploaded (state 0). */
    private static long waiting() {
        // This counts DBTemperature rows whose state column equals 0.
        return ISApplication.getDaoSession(RuntimeEnvironment.getApplication()).queryBuilder(DBTemperature.class)
                .where(TemperatureDao.Properties.state.eq(0L)).count();
    }

    @Test
    public void fingerprintLookupOfAnUnknownNumberFindsNoOne() {
        BTActivity enrol = Robolectric.buildActivity(BTActivity.class).setup().get();
        ((EditText) enrol.findViewById(R.id.btNameText)).setText("X9999");
        // The lookup is for a number the server does not know.
        enrol.findViewById(R.id.button1).performClick();
        TextView person = enrol.findViewById(R.id.tv_mo);
        assertTrue(LoginTestSupport.waitFor(() -> enrol.getString(R.string.no_people).equals(person.getText().toString())));
        // With no person found, the collect button refuses and shows a toast.
        enrol.findViewById(R.id.cai).performClick();
        assertEquals(enrol.getString(R.string.no_objects_collected), ToolDevices.toast());
    }

    @Test
    public void recordingShorterThanASecondIsRefused() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class).putExtra("uuid", "hw-1")).setup().get();
        // Two clicks in a row start and stop the recording well under a second apart.
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.record_btn).performClick();
        assertEquals(recorder.getString(R.string.The_recording_time_is_too_short), ToolDevices.toast());
    }

    @Test
    public void videoThatCannotBeDownloadedIsReportedAndNotCached() {
        // The id names no file on the server, so the download fails.
        String missing = schoolIp + "/data/phone/file/download.do?id=none";
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                        .putExtra("url", missing).putExtra("download", true)).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> video.getString(R.string.alert_message_error).equals(ToolDevices.toast())));
        // The check passes when the cached file is missing or empty, so no partial video is left
        // in the cache.
        assertFalse(new File(video.getDownloadPath(missing)).isFile() && new File(video.getDownloadPath(missing)).length() > 0);
    }

    @Test
    public void entranceQrCodeReportsAFailedFetch() {
        // The server is stopped before the screen is built, so its first fetch of the code fails.
        server.stop();
        EntranceQRCodeActivity entrance = Robolectric.buildActivity(EntranceQRCodeActivity.class).setup().get();
        TextView state = entrance.findViewById(R.id.text_refresh_state);
        assertTrue(LoginTestSupport.waitFor(() -> entrance.getString(R.string.refresh_qrcode_fail).equals(state.getText().toString())));
        // The refresh area stays enabled so the user can try again.
        assertTrue(entrance.findViewById(R.id.layout_refresh_qrcode).isEnabled());
    }
}
