/*
 * Drives the app's tool screens under Robolectric after a real login against a local school
 * server, and checks both what each screen shows and what reaches the server. setUp starts the
 * server, logs in, stores the school address that expected URLs are built from, and prepares the
 * media store. tearDown stops the server so the next test can bind the same port. Device input
 * goes through ToolDevices helpers and the camera, image and recorder shadows registered on the
 * class. Asynchronous results are polled with LoginTestSupport.waitFor, and server-side effects
 * are read back through server.tools().
 */
package com.example.is.activities.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.MediaStoreProvider;
import com.example.is.R;
import com.example.is.activities.media.AudioPlayActivity;
import com.example.is.activities.media.AudioRecordActivity;
import com.example.is.activities.media.VideoPlayActivity;
import com.example.is.activities.myis.AllCameraActivity;
import com.example.is.activities.myis.BTActivity;
import com.example.is.activities.myis.CertificateCameraActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.example.schoolserver.SchoolServer;
import com.example.schoolserver.ToolsHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Tools, devices and media, after the real login, against the school server stand-in. Devices are
 * Robolectric's shadows (camera, Bluetooth, USB, media player), fed by the test as the device would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegYuvImage.class, ShadowPictureCamera.class, ShadowMicrophoneRecorder.class})
public class ToolJobsTest {

    // Started fresh for each test. Tests read what it received through tools(), and one test stops
    // it early to force network failures.
    private SchoolServer server;
    // Base address that every expected page URL is prefixed with. It comes from the login info the
    // application holds after login, so the assertions follow whatever address the login returned.
    private String schoolIp;
    // Handle from ToolDevices.ready(), passed to the framed-capture helper so it can read back the
    // images the camera screens save.
    private MediaStoreProvider media;

    // The order matters: the server must be listening before the login, and the school address can
    // only be read once the login has stored its info in the application.
    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
        schoolIp = ((ISApplication) RuntimeEnvironment.getApplication()).getLoginInfo().getSchoolIp();
        media = ToolDevices.ready();
    }

    // Stopping here frees port 8084 for the next test's start call.
    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 1. QR scan

    @Test
    public void qrWebLoginLogsTheWebPageInOnce() {
        // A bare code goes to the server as a web login. The assertions expect a success dialog
        // and the server to record the code mapped to "10001|T1001".
        ScanQrcodeActivity scan = ToolDevices.scan("qrcode7f3a9c");
        assertTrue(LoginTestSupport.waitFor(() -> ToolDevices.dialogSays(scan.getString(R.string.qrcode_loginsucess))));
        assertEquals("10001|T1001", server.tools().qrLogins().get("qrcode7f3a9c"));

        // The URL form carries the same id, so it reaches the same login. That code has already
        // been used, so a failure dialog is expected, which makes the login single-use.
        ScanQrcodeActivity again = ToolDevices.scan("https://school.example/qrlogin?id=qrcode7f3a9c&response=1");
        assertTrue(LoginTestSupport.waitFor(() -> ToolDevices.dialogSays(again.getString(R.string.qrcode_loginfaile))));
    }

    @Test
    public void qrContentsLeadWhereTheyBelong() {
        // A code of this form is reported as expired by a dialog rather than opened.
        ScanQrcodeActivity expired = ToolDevices.scan("qrcodelosttime1712000000");
        assertTrue(LoginTestSupport.waitFor(() -> ToolDevices.dialogSays(expired.getString(R.string.qrcode_losttime))));

        // Any other web address opens in the in-app web view with the address unchanged as the
        // "url" extra, and the scanner finishes itself.
        ScanQrcodeActivity page = ToolDevices.scan("https://school.example/notice.html");
        assertEquals("https://school.example/notice.html", ToolDevices.started(page, ISFirstWebviewActivity.class).getStringExtra("url"));
        assertTrue(page.isFinishing());

        // A JSON payload naming the platform becomes a page on the school server: the school
        // address, then the resource path, then the payload's fields as query parameters in the
        // order they appear.
        ScanQrcodeActivity platform = ToolDevices.scan("{\"ptName\":\"IS智慧平台\",\"version\":2,\"encryptionPeople\":\"A1B2\"}");
        assertEquals(schoolIp + platform.getString(R.string.view_scan_write_user_data) + "?ptName=IS智慧平台&version=2&encryptionPeople=A1B2",
                ToolDevices.started(platform, ISFirstWebviewActivity.class).getStringExtra("url"));

        // Text matching none of the forms above is sent to the watch-binding page as serialNum.
        ScanQrcodeActivity watch = ToolDevices.scan("SN20240401");
        assertEquals(schoolIp + watch.getString(R.string.view_scan_insert_watch) + "?serialNum=SN20240401",
                ToolDevices.started(watch, ISFirstWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void qrTextsNamingThePlatformWithoutItsCodeAreReported() {
        // Naming the platform in free text is not enough: the scanner shows the not-supported
        // toast and finishes. waitFor is needed because the finish happens after the text is
        // processed.
        ScanQrcodeActivity text = ToolDevices.scan("欢迎使用IS新平台");
        assertTrue(LoginTestSupport.waitFor(text::isFinishing));
        assertEquals(text.getString(R.string.not_support_data), ToolDevices.toast());

        // A JSON payload whose ptName differs from the accepted one is rejected the same way, even
        // though it has a version field.
        ScanQrcodeActivity other = ToolDevices.scan("{\"ptName\":\"IS智慧平台家长版\",\"version\":2}");
        assertTrue(LoginTestSupport.waitFor(other::isFinishing));
        assertEquals(other.getString(R.string.not_support_data), ToolDevices.toast());
    }

    @Test
    public void qrCodeInAViewedPhotoIsRecognised() throws Exception {
        // The same image is used in both passes, so any difference between them comes from how the
        // viewer loads a URL versus base64 data.
        String poster = schoolIp + "/upload/tools/file?name=poster.png";
        // a URL list, then the same poster as a base64 list
        for (String list : new String[]{"urllist", "base64List"}) {
            ArrayList<String> photos = new ArrayList<>();
            // base64Of turns the poster address into base64 data, so the second pass shows the
            // same poster from the list itself.
            photos.add(list.equals("urllist") ? poster : ToolDevices.base64Of(poster));
            BigPhotoViewActivity viewer = Robolectric.buildActivity(BigPhotoViewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                            .putStringArrayListExtra(list, photos).putExtra("position", 0)).setup().get();
            // The long press on the first pager page opens a popup menu. The application's latest
            // popup window is that menu.
            ToolDevices.longPress(((ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0));
            View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.findViewById(R.id.btn_recognize_qrcode).performClick();
            // The QR code in the poster points at this address. The list name is the assertion
            // message, so a failure shows which pass broke.
            assertEquals(list, "http://school.example/open-day.html",
                    ToolDevices.started(viewer, ISFirstWebviewActivity.class).getStringExtra("url"));
            assertTrue(viewer.isFinishing());
        }
    }

    // ------------------------------------------------------------------ 2. face check

    @Test
    public void faceCheckShowsTheNameAndOpensTheTargetPage() {
        // The permission is granted before building so the camera preview can open during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanFaceActivity> controller = Robolectric.buildActivity(ScanFaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanFaceActivity.class)
                        .putExtra("targetUrl", "/phone/faceSignIn.view")).setup();
        ScanFaceActivity face = controller.get();
        // openPreview returns the Camera behind the preview view, so frames can be pushed through
        // its shadow's preview callback.
        Camera camera = ToolDevices.openPreview(face.findViewById(R.id.capture_preview));
        // The fake frame is built at the preview size the camera reports, so the screen reads it
        // with the dimensions it configured.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // One frame is enough: the recognised person's name is shown, and the web view opens with
        // targetUrl appended to the school address.
        shadowOf(camera).invokePreviewCallback(ToolDevices.faceFrame(size.width, size.height, false));
        assertEquals(schoolIp + "/phone/faceSignIn.view",
                ToolDevices.started(face, ISFirstWebviewActivity.class).getStringExtra("url"));
        assertEquals("李小明", ((TextView) face.findViewById(R.id.scan_face_show_text)).getText().toString());
        assertTrue(face.isFinishing());
        // Driving the controller through pause, stop and destroy tears the screen down before the
        // next test.
        controller.pause().stop().destroy();
    }

    // ------------------------------------------------------------------ 3. BLE thermometer

    @Test
    public void thermometerReadingsAreStoredAndSorted() {
        // connectThermometer yields the connected screen. Its title ends with the connection
        // result and the device address.
        ToolDevices.Thermometer gun = ToolDevices.connectThermometer();
        TemperatureActivity screen = gun.screen;
        assertTrue(((TextView) screen.findViewById(R.id.title)).getText().toString().endsWith("连接成功（A4:C1:38:00:11:22）"));

        // After this frame from the device, the screen writes back a ten-byte frame that starts
        // with 0xFE. Its third byte is the current year minus 2000, for example 24 during 2024.
        gun.send(new byte[]{(byte) 0xFE, (byte) 0xFA, 0x01, 0x0A});
        byte[] sync = gun.lastWritten();
        assertEquals(10, sync.length);
        assertEquals((byte) 0xFE, sync[0]);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, sync[2]);

        // Each reading carries a card number, the temperature in tenths of a degree and a date.
        // For example, 365 is shown as 36.5.
        gun.send(ToolDevices.reading(12345678L, 365, 2024, 4, 1, 8, 5, 9));
        // A card number with the top bit set is shown unsigned: 0x9ABCDEF0 appears as 2596069104,
        // not as a negative int.
        gun.send(ToolDevices.reading(0x9ABCDEF0L, 378, 2024, 4, 1, 8, 6, 0));
        gun.send(ToolDevices.reading(7L, 369, 2024, 4, 1, 8, 7, 30));
        // One of the three readings is counted as abnormal in the summary line.
        assertEquals("共3条记录，体温异常：1条", ((TextView) screen.findViewById(R.id.text_view_total)).getText().toString());
        // Rows are newest first by default, and seconds are dropped from the shown time, so
        // 08:05:09 becomes 08:05.
        assertEquals(List.of("7 36.9 04-01 08:07", "2596069104 37.8 04-01 08:06", "12345678 36.5 04-01 08:05"), gun.rows());

        // The first tap on the temperature header sorts highest first and a second tap reverses
        // it. The date header brings back newest first: 36.9, 37.8, 36.5.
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

        // The option button turns selection mode on here and off again after the delete.
        screen.findViewById(R.id.optionBtn).performClick();
        // Row 1 in newest-first order is the older 36.5 reading, so only 38.1 is left after the
        // confirmed delete.
        gun.row(1).findViewById(R.id.layout_item).performClick();
        screen.findViewById(R.id.textView_delete_temperature).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        assertEquals(List.of("38.1"), gun.values());
        screen.findViewById(R.id.optionBtn).performClick();

        // Upload sends the remaining reading and empties the list. waitFor covers the network
        // call.
        screen.findViewById(R.id.textView_upload_temperature).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> gun.values().isEmpty()));
        List<ToolsHandler.TemperatureReading> uploaded = server.tools().temperatureReadings();
        assertEquals(1, uploaded.size());
        assertEquals("87654321", uploaded.get(0).cardId);
        assertEquals("38.1", uploaded.get(0).value);
        // The date is sent as epoch milliseconds of the reading's local time. The expected value
        // is built with GregorianCalendar in the JVM's default time zone, so it follows that zone.
        assertEquals(String.valueOf(new GregorianCalendar(2024, Calendar.APRIL, 1, 8, 6, 0).getTimeInMillis()), uploaded.get(0).date);
        assertEquals("共0条记录，体温异常：0条", ((TextView) screen.findViewById(R.id.text_view_total)).getText().toString());

        // A new connection shows an empty list, so neither the uploaded nor the deleted readings
        // come back.
        TemperatureActivity reopened = ToolDevices.connectThermometer().screen;
        assertEquals(0, ((android.widget.ListView) reopened.findViewById(R.id.list_view_info)).getAdapter().getCount());
    }

    @Test
    public void thermometerScreenStartsOnceBluetoothIsGranted() {
        // The screen is built before the Bluetooth permissions are granted. The check below then
        // shows that the permission callback sets up the list.
        TemperatureActivity screen = Robolectric.buildActivity(TemperatureActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The callback is called directly with request code 2 and both grants, as the system would
        // after the user agrees. Note that the permission order differs from the grant call above.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(((android.widget.ListView) screen.findViewById(R.id.list_view_info)).getAdapter());
    }

    // ------------------------------------------------------------------ 4. fingerprint enrolment

    @Test
    public void fingerprintEnrolmentFindsThePersonAndReportsTheMissingReader() {
        // With no person looked up yet, the collect button only toasts that there is nobody to
        // collect for.
        BTActivity enrol = Robolectric.buildActivity(BTActivity.class).setup().get();
        enrol.findViewById(R.id.cai).performClick();
        assertEquals(enrol.getString(R.string.no_objects_collected), ToolDevices.toast());

        ((EditText) enrol.findViewById(R.id.btNameText)).setText("S1001");
        // The lookup goes to the server. The text then shows the entered number and the found name
        // on two lines.
        enrol.findViewById(R.id.button1).performClick();
        TextView person = enrol.findViewById(R.id.tv_mo);
        assertTrue(LoginTestSupport.waitFor(() -> "S1001\n李小明".equals(person.getText().toString())));

        // With a person found, the screen prompts for a finger. Because no reader is present,
        // collection fails with a toast.
        enrol.findViewById(R.id.cai).performClick();
        assertEquals(enrol.getString(R.string.please_place_to_fingerprints),
                ((TextView) enrol.findViewById(R.id.tv_info)).getText().toString());
        assertEquals(enrol.getString(R.string.get_finger_failed), ToolDevices.toast());

        // a lookup that fails forgets the person found before: nothing is collected for them
        server.stop();
        ((EditText) enrol.findViewById(R.id.btNameText)).setText("S1002");
        enrol.findViewById(R.id.button1).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> enrol.getString(R.string.network_error).equals(ToolDevices.toast())));
        enrol.findViewById(R.id.cai).performClick();
        assertEquals(enrol.getString(R.string.no_objects_collected), ToolDevices.toast());
    }

    // ------------------------------------------------------------------ 5. framed photo capture

    @Test
    public void framedCaptureReturnsTheUriOfTheImageInsideTheFrame() throws Exception {
        // The helper runs the screen with a 1000 by 800 preview. It returns the result code, the
        // result intent and the saved image read back through the media store.
        ToolDevices.Capture photo = ToolDevices.capture(AllCameraActivity.class, 1000, 800, media);
        assertEquals(Activity.RESULT_OK, photo.resultCode);
        // The URI is returned both as the intent data and as the "uri" extra.
        assertEquals(photo.result.getData(), photo.result.getParcelableExtra("uri"));
        // The saved image is the part inside the frame, 501 by 401 for this screen, not the full
        // 1000 by 800 preview.
        assertEquals(501, photo.saved.getWidth());
        assertEquals(401, photo.saved.getHeight());
        // A pixel near the corner of the crop must have a red channel above 200 and a blue channel
        // below 80. The hex value is the failure message.
        int corner = photo.saved.getRGB(8, 8);
        assertTrue(Integer.toHexString(corner), (corner >> 16 & 0xFF) > 200 && (corner & 0xFF) < 80);

        ToolDevices.Capture card = ToolDevices.capture(CertificateCameraActivity.class, 1000, 800, media);
        assertEquals(Activity.RESULT_OK, card.resultCode);
        // The certificate frame has other proportions. Its width and height are compared with a
        // tolerance of one pixel.
        assertEquals(801, card.saved.getWidth(), 1);
        assertEquals(561, card.saved.getHeight(), 1);
    }

    // ------------------------------------------------------------------ 6. audio

    @Test
    public void audioIsRecordedPlayedDeletedAndUploaded() throws Exception {
        // Recording is given mounted external storage and the audio permission before the screen
        // is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<AudioRecordActivity> controller = Robolectric.buildActivity(AudioRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class)
                        .putExtra("uuid", "hw-42").putExtra("callback", "")).setup();
        AudioRecordActivity recorder = controller.get();
        TextView hint = recorder.findViewById(R.id.tv_hint);

        // ShadowMicrophoneRecorder records the path the recorder writes to, so the test can check
        // the file on disk.
        recorder.findViewById(R.id.record_btn).performClick();
        File first = new File(ShadowMicrophoneRecorder.lastOutputPath);
        assertTrue(first.exists());
        // Deleting during the recording removes the file and returns the hint to its unstarted
        // text.
        recorder.findViewById(R.id.delete_btn).performClick();
        assertEquals(recorder.getString(R.string.record_audio_unstart), hint.getText().toString());
        assertTrue(!first.exists());

        recorder.findViewById(R.id.record_btn).performClick();
        String path = ShadowMicrophoneRecorder.lastOutputPath;
        // The recording runs for more than a second before the second tap on the record button
        // stops it, leaving a non-empty file.
        Thread.sleep(1100);
        recorder.findViewById(R.id.record_btn).performClick();
        assertEquals(recorder.getString(R.string.record_audio_finish), hint.getText().toString());
        assertTrue(new File(path).length() > 0);

        // The media player shadow needs the file's duration, here 3000 ms, registered before it
        // can prepare and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Taps cycle play, pause (the label changes to regain) and play again. Idling four seconds
        // runs past the 3000 ms end, so the label returns to play.
        recorder.findViewById(R.id.play_btn).performClick();
        TextView play = recorder.findViewById(R.id.play_tv);
        recorder.findViewById(R.id.play_btn).performClick();
        assertEquals(recorder.getString(R.string.regain), play.getText().toString());
        recorder.findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(recorder.getString(R.string.play), play.getText().toString());

        // The upload result holds two things: first the server's JSON for the file, which names
        // the recorded file, then the length 3, which matches the 3000 ms registered above. The
        // screen then finishes.
        recorder.findViewById(R.id.upload_btn).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(recorder).getResultIntent() != null));
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        ArrayList<?> result = (ArrayList<?>) shadowOf(recorder).getResultIntent().getSerializableExtra("result");
        assertTrue(result.get(0).toString(), result.get(0).toString().contains("\"fileName\":\"" + new File(path).getName() + "\""));
        assertEquals(3L, result.get(1));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void receivedAudioPlaysAndPauses() throws Exception {
        // A small file with an AMR header. Its duration is registered with the shadow so the
        // player can prepare it.
        File voice = File.createTempFile("voice", ".amr");
        java.nio.file.Files.write(voice.toPath(), "#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(75000, 0));
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                        .putExtra("url", "").putExtra("loaclurl", voice.getPath())).setup().get();
        TextView hint = player.findViewById(R.id.tv_hint);
        shadowOf(Looper.getMainLooper()).idle();
        // 75000 ms is shown as hours, minutes and seconds: 75 seconds gives 00:01:15. The idle
        // before this runs pending main-looper tasks.
        assertEquals("00:01:15", ((TextView) player.findViewById(R.id.tv_end)).getText().toString());
        assertEquals(player.getString(R.string.play_audio_unstart), hint.getText().toString());

        // One tap on the play button plays and the next pauses, each with its own hint.
        player.findViewById(R.id.play_btn).performClick();
        assertEquals(player.getString(R.string.play_audio_playing), hint.getText().toString());
        player.findViewById(R.id.play_btn).performClick();
        assertEquals(player.getString(R.string.play_audio_pauseing), hint.getText().toString());
    }

    @Test
    public void audioMovedOnTheSeekBarPlaysFromThereAndPauses() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        java.nio.file.Files.write(voice.toPath(), "#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(75000, 0));
        // as on a device: a call that the player's state does not allow puts it in the error state
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The player is built after the create listener is set, so its MediaPlayer gets the
        // emulated invalid-state behaviour.
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                        .putExtra("url", "").putExtra("loaclurl", voice.getPath())).setup().get();
        TextView hint = player.findViewById(R.id.tv_hint);
        android.widget.SeekBar seek = player.findViewById(R.id.seek_audio_play);
        shadowOf(Looper.getMainLooper()).idle();

        // moved before the first play, then again while playing
        for (int i = 0; i < 2; i++) {
            // A seek is sent as a full drag: start tracking, set progress to 30000 ms, then stop
            // tracking, as the listener would see from a finger.
            shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
            seek.setProgress(30000);
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            player.findViewById(R.id.play_btn).performClick();
            assertEquals(player.getString(R.string.play_audio_playing), hint.getText().toString());
        }
        // A tap while playing pauses.
        player.findViewById(R.id.play_btn).performClick();
        assertEquals(player.getString(R.string.play_audio_pauseing), hint.getText().toString());
        // Idling runs pending main-thread work. After that, no dialog may be showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ 7. video

    @Test
    public void videoIsDownloadedOnceLoopsAndGoesFullScreen() throws Exception {
        // The read-storage permission is granted before the player opens the cached file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The clip is uploaded through the school's upload endpoint. The returned URL is what the
        // player downloads.
        String url = ToolDevices.upload(schoolIp + "/data/phone/islearn/upload.save", "clip.mp4", ToolDevices.mp3Clip(40));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("localurl", "").putExtra("url", url).putExtra("download", true)
                .putExtra("play_again", true).putExtra("click_close", true);
        VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, open).setup().get();
        // getDownloadPath maps the URL to its cache file. The wait ends when the file's length
        // equals the uploaded bytes, so the download has completed.
        File cached = new File(video.getDownloadPath(url));
        assertTrue(LoginTestSupport.waitFor(() -> cached.length() == ToolDevices.mp3Clip(40).length));
        // With play_again set, playing past the clip's end does not finish the screen.
        ToolDevices.play(Duration.ofSeconds(4));
        assertTrue(!video.isFinishing());

        // The full-screen button switches to landscape and changes its label to restore. A second
        // tap returns to portrait.
        video.findViewById(R.id.full_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertEquals(video.getString(R.string.restore), ((Button) video.findViewById(R.id.full_btn)).getText().toString());
        video.findViewById(R.id.full_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        video.findViewById(R.id.btn_close_view).performClick();
        assertTrue(video.isFinishing());

        // Same URL with looping off and needDelete on: the share button shows, and the screen
        // finishes when playback ends.
        VideoPlayActivity again = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(open).putExtra("play_again", false).putExtra("needDelete", true)).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.share_btn).getVisibility());
        ToolDevices.play(Duration.ofSeconds(2));
        assertTrue(again.isFinishing());

        // With needDelete on and looping left on, the delete button returns RESULT_OK with
        // delete_video set to true.
        VideoPlayActivity review = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(open).putExtra("needDelete", true)).setup().get();
        review.findViewById(R.id.delete_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertTrue(shadowOf(review).getResultIntent().getBooleanExtra("delete_video", false));
    }

    @Test
    public void videoPausesWhileTheAppIsLeftAndGoesOnOnReturn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A local clip is used, so no download is involved.
        File clip = File.createTempFile("clip", ".mp4");
        java.nio.file.Files.write(clip.toPath(), ToolDevices.mp3Clip(40));
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("localurl", clip.getPath())).setup();
        com.google.android.exoplayer2.Player video =
                ((com.google.android.exoplayer2.ui.PlayerView) controller.get().findViewById(R.id.VideoView)).getPlayer();
        // playWhenReady is the player's intent to play. The screen clears it on stop and restores
        // it on return.
        assertTrue(video.getPlayWhenReady());

        controller.pause().stop();
        assertTrue(!video.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(video.getPlayWhenReady());
        // paused by the user, it stays paused on return
        video.pause();
        // After a pause by the user, a full pass through the lifecycle leaves the player paused.
        controller.pause().stop().restart().resume();
        assertTrue(!video.getPlayWhenReady());
    }

    // ------------------------------------------------------------------ 8. viewers and small tools

    @Test
    public void photoViewerSavesAndSharesThePhoto() throws Exception {
        // Saving is given mounted external storage. installShareTarget is given the image MIME
        // type that the share intent uses.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ToolDevices.installShareTarget("image/*");
        String poster = schoolIp + "/upload/tools/file?name=poster.png";
        String base64 = ToolDevices.base64Of(poster);
        // a URL list, then the same poster as a base64 list (isphone.showBigImage)
        for (String list : new String[]{"urllist", "base64List"}) {
            // the viewer is recreated (a rotation) before the user saves and shares
            BigPhotoViewActivity viewer = Robolectric.buildActivity(BigPhotoViewActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BigPhotoViewActivity.class)
                            .putStringArrayListExtra(list, new ArrayList<>(List.of(list.equals("urllist") ? poster : base64)))
                            .putExtra("position", 0))
                    .setup().recreate().get();
            // The first pager page holds the image. The wait lasts until its drawable has loaded
            // with a non-zero width.
            ImageView page = (ImageView) ((ViewGroup) viewer.findViewById(R.id.viewPager)).getChildAt(0);
            assertTrue(list, LoginTestSupport.waitFor(() -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() > 0));

            // The saved image is expected to be 240 wide in both forms, and a toast then names
            // where it went.
            assertEquals(list, 240, ToolDevices.savedWidth(viewer));
            assertTrue(ToolDevices.toast().startsWith(viewer.getString(R.string.photo_save_to)));

            ToolDevices.longPress(page);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.btn_share_other).performClick();
            // The intent started by the share item must be an ACTION_SEND carrying a stream extra.
            Intent share = ToolDevices.started(viewer, null);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void longChatTextIsShownLargeAndATapCloses() {
        // Tapping the text closes the screen.
        BigTextActivity big = Robolectric.buildActivity(BigTextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigTextActivity.class)
                        .putExtra("contentText", "明天上午八点在操场集合")).setup().get();
        TextView text = big.findViewById(R.id.tv_chat_big);
        assertEquals("明天上午八点在操场集合", text.getText().toString());
        text.performClick();
        assertTrue(big.isFinishing());
    }

    @Test
    public void weixinBindingQrCodeIsSavedToTheAlbum() throws Exception {
        BindWXWebviewActivity bind = Robolectric.buildActivity(BindWXWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindWXWebviewActivity.class)
                        .putExtra("url", schoolIp + "/phone/bindWeixin.view").putExtra("param", "")).setup().get();
        // The button makes the server issue a bind ticket and saves a QR image into the camera
        // album under a name starting with 10001_T1001-.
        bind.findViewById(R.id.attentionBtn).performClick();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // listFiles returns null while the directory does not exist yet. The check guards for that
        // before requiring exactly one file.
        assertTrue(LoginTestSupport.waitFor(() -> camera.listFiles((d, n) -> n.startsWith("10001_T1001-")) != null
                && camera.listFiles((d, n) -> n.startsWith("10001_T1001-")).length == 1));
        // Exactly one ticket is expected, mapped to "10001|T1001". The QR decoded from the saved
        // image must end with the bind page and that ticket.
        String ticket = server.tools().bindTickets().keySet().iterator().next();
        assertEquals("10001|T1001", server.tools().bindTickets().get(ticket));
        String content = ToolDevices.readQr(javax.imageio.ImageIO.read(camera.listFiles((d, n) -> n.startsWith("10001_T1001-"))[0]));
        assertTrue(content, content.endsWith("/phone/bindWeixin.view?ticket=" + ticket));
        // The last toast is the no-intent-target message.
        assertEquals(bind.getString(R.string.alert_no_intent_target), ToolDevices.toast());
    }

    @Test
    public void debugScreenListsTheRecordedRequests() {
        // The screen's resume is the logged-in user's first one, so it starts the version check, whose thread records
        // its request. The screen is shown once a second has passed with no new record, reading the records again
        // as it does for a new intent.
        ActivityController<DebugUrlActivity> controller = Robolectric.buildActivity(DebugUrlActivity.class)
                .create().start().postCreate(null).resume();
        // quiet holds the last record count and the time it last changed. Starting the count at -1
        // makes the first poll register the current size.
        long[] quiet = {-1, System.currentTimeMillis()};
        assertTrue(LoginTestSupport.waitFor(() -> {
            int records = com.example.is.utils.tool.DataHolder.getInstance().getDebugUrlList().size();
            // Any change in the count restarts the one-second quiet period.
            if (records != quiet[0]) {
                quiet[0] = records;
                quiet[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[1] >= 1000;
        }));
        // newIntent makes the screen read the records again, and visible() attaches its views
        // before the adapter is read.
        DebugUrlActivity debug = controller.newIntent(new Intent()).visible().get();
        android.widget.ListAdapter requests = ((android.widget.ListView) debug.findViewById(R.id.list_debug)).getAdapter();
        List<String> urls = new ArrayList<>();
        // Each row is built through the adapter, and its text_params text is collected.
        for (int i = 0; i < requests.getCount(); i++) {
            urls.add(((TextView) requests.getView(i, null, null).findViewById(R.id.text_params)).getText().toString());
        }
        // At least one recorded request must be a phone data call with a query string. The
        // collected list is the failure message.
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains("/data/phone/") && u.contains("?")));
    }

    @Test
    public void entranceQrCodeShowsTheCurrentCodeAndRefreshes() {
        // After setup, the screen loads the current code. The state text switches to success once
        // the code arrives.
        EntranceQRCodeActivity entrance = Robolectric.buildActivity(EntranceQRCodeActivity.class).setup().get();
        ImageView image = entrance.findViewById(R.id.img_qr_code);
        TextView state = entrance.findViewById(R.id.text_refresh_state);
        assertTrue(LoginTestSupport.waitFor(() -> entrance.getString(R.string.refresh_qrcode_succ).equals(state.getText().toString())));
        String first = server.tools().entranceCode("10001", "T1001");
        // The QR image decodes to the entrance prefix, the two login values and the code the
        // server currently holds for them.
        assertEquals("entrance:10001:T1001:" + first, ToolDevices.readQr(image));

        // After a success, the click waits until the refresh area is enabled again and the state
        // text no longer shows success.
        assertTrue(LoginTestSupport.waitFor(() -> entrance.findViewById(R.id.layout_refresh_qrcode).isEnabled()
                && !entrance.getString(R.string.refresh_qrcode_succ).equals(state.getText().toString())));
        // A refresh makes the server issue a new code, and the image follows it.
        entrance.findViewById(R.id.layout_refresh_qrcode).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> !first.equals(server.tools().entranceCode("10001", "T1001"))
                && entrance.getString(R.string.refresh_qrcode_succ).equals(state.getText().toString())));
        assertEquals("entrance:10001:T1001:" + server.tools().entranceCode("10001", "T1001"), ToolDevices.readQr(image));
    }

    @Test
    public void lockScreenStaysUntilUnlocked() {
        // switch=true turns the lock on. The popup is read after the window is told it has focus.
        ActivityController<LockPhoneActivity> controller = Robolectric.buildActivity(LockPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LockPhoneActivity.class).putExtra("switch", "true")).setup();
        controller.get().onWindowFocusChanged(true);
        PopupWindow lock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(lock.isShowing());
        // A new intent with switch=false hides the popup and finishes the screen.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), LockPhoneActivity.class).putExtra("switch", "false"));
        assertTrue(!lock.isShowing());
        assertTrue(controller.get().isFinishing());
    }
}
