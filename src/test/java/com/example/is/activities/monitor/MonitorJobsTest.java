/*
 * Exercises the camera-monitoring screens in Robolectric after a real login through
 * LoginTestSupport, against a SchoolServer started on port 8084 before each test and stopped after
 * it. Each test builds an activity from an intent with setup(), then uses LoginTestSupport.waitFor
 * to poll until the asynchronous replies fill the lists or show a toast, and clicks rows through
 * tapItem. The helpers openCameraList, openTree, chooseFirstFloorCamera and row give the shared
 * paths into the two-level list and the tree browser. Tests share static state through
 * ShadowToast, ShadowDialog and SPUtils preferences, and the PC-talk test sets JVM trust-store
 * properties that it clears in its finally block.
 */
package com.example.is.activities.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.StartScreens;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.schoolserver.PcTalkServer;
import com.example.schoolserver.SchoolServer;
import com.monitor.entity.MonitorGroupJsonBean;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.utils.TalkToPcDialog;
import com.monitor.utils.X5WebView;
import com.monitor.utils.socket.TalkWebSocketClientService;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/** Camera monitoring, opened after the real login, against the school server stand-in and the camera SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {

    /**
     * Per-test server instance, created in setUp and stopped in tearDown.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the app's static double-click guard starts unset (the fake clock restarts per test)
        StartScreens.forgetLastTap();
        // Every test starts its own server on the same fixed port, so each start is paired with
        // the stop in tearDown.
        server = SchoolServer.start(8084);
    }

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws InterruptedException {
        // the camera SDK stand-ins answer from background tasks (a 1 s wait before the device login):
        // let them finish against this test's screens, not the next test's
        long end = System.currentTimeMillis() + 1500;
        // Used only as a real-time pause of about 1.5 s; the boolean result is not checked,
        // because the waiting is the point.
        LoginTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        // Stopped after the pause, so late SDK callbacks still find the server up.
        server.stop();
    }

    // ------------------------------------------------------------------ 1. school list (an education bureau account: 4-character user id)

    @Test
    public void schoolListOpensTheChosenSchoolsCameras() {
        // Logs in as the education bureau account, which is the one that opens the school list.
        LoginTestSupport.login("nanshanjk", "jk2024");
        // setup() drives the activity through create, start and resume, so its list request is
        // already under way.
        MonitorSchoolListActivity schools = Robolectric.buildActivity(MonitorSchoolListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MonitorSchoolListActivity.class)).setup().get();
        ListView list = schools.findViewById(R.id.monitorList);
        // The adapter is set only when the server's reply arrives, so the test polls for it.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null));
        // The server answers with two schools for this account.
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so the name can be read
        // without a layout pass.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("南山实验小学", ((TextView) first.findViewById(R.id.monitorname)).getText().toString());

        // no type given: a click asks for one, "全部" opens that school's camera list
        tapItem(list, 0);
        // With no monitor type in the intent, the click shows a chooser dialog instead of opening
        // the camera list at once.
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the "all" choice, which the next asserts check as monitortype "all".
        shadowOf(types).clickOnItem(0);
        // Takes the intent the school list started; the shadow queue hands out each intent once.
        Intent open = shadowOf(schools).getNextStartedActivity();
        assertEquals(NewMonitorListLibActivity.class.getName(), open.getComponent().getClassName());
        // The school id comes from the first row's school.
        assertEquals("10001", open.getStringExtra("schoolid"));
        assertEquals("all", open.getStringExtra("monitortype"));
        // Built from the captured intent, so the camera list receives the same schoolid and
        // monitortype extras.
        NewMonitorListLibActivity cameras = Robolectric.buildActivity(NewMonitorListLibActivity.class, open).setup().get();
        ListView left = cameras.findViewById(R.id.lv_jiankong_left);
        // That school's camera list has three groups on the left.
        assertTrue(LoginTestSupport.waitFor(() -> left.getAdapter() != null && left.getAdapter().getCount() == 3));
    }

    // ------------------------------------------------------------------ 2. two-level camera list

    @Test
    public void cameraListLoadsGroupsAndItemsAndHaikangLoginFails() {
        // A null school id means the account's own school, reached without the school list.
        NewMonitorListLibActivity list = openCameraList("zhanglaoshi", "123456", null);
        ListView left = list.findViewById(R.id.lv_jiankong_left);
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        ListAdapter groups = left.getAdapter();
        // The left list holds the three groups and the right list holds the first group's cameras.
        assertEquals(3, groups.getCount());
        assertEquals("教学楼一楼", ((MonitorGroupJsonBean.MonitorGroup) groups.getItem(0)).getDirName());
        MonitorItemJsonBean.MonitorItem first = (MonitorItemJsonBean.MonitorItem) right.getAdapter().getItem(0);
        assertEquals("一年级（1）班", first.getMonitorName());

        // the haikang camera: the password is decrypted, the SDK stand-in's login fails, the screen says so
        tapItem(right, 0);
        // The failure shows the dengrunot toast; the test polls because the SDK answers from a
        // background task.
        assertTrue(LoginTestSupport.waitFor(() ->
                list.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));
        // The title takes the camera's name even though the login failed.
        assertEquals("一年级（1）班", ((TextView) list.findViewById(R.id.title_monitor)).getText().toString());
        // the AES password from the list decrypted as the code does it (a failure would show the data-error toast)
        assertFalse(ShadowToast.showedToast(list.getString(R.string.monitor_toast_monitor_data_error)));

        // another group: its items replace the right list
        tapItem(left, 2);
        // Both the count and the name are checked, so a list left over from group 0 cannot pass.
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() == 1
                && "校门口".equals(((MonitorItemJsonBean.MonitorItem) right.getAdapter().getItem(0)).getMonitorName())));
    }

    @Test
    public void treeBrowserLoadsOnDemandAndPlaysTheChosenLeaf() {
        // Logs in, binds the talk service and opens the tree browser.
        MultiChildMonitorListLibActivity tree = openTree();
        RecyclerView menu = tree.findViewById(R.id.recycler_view);
        // Top-level folders load first; 一楼 is absent until its parent is opened, because children
        // load on demand.
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "校门") != null));
        assertNull(row(menu, "一楼"));

        // a leaf: its folder and the folder's siblings on the left, the folder's cameras on the right, the leaf plays
        chooseFirstFloorCamera(menu);
        ListView left = tree.findViewById(R.id.lv_jiankong_left);
        ListView right = tree.findViewById(R.id.lv_jiankong_right);
        // The leaf's device login fails in the same way as in the two-level list.
        assertTrue(LoginTestSupport.waitFor(() ->
                tree.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));
        // The left side holds the leaf's folder and its sibling, and the right side holds the
        // folder's two cameras.
        assertEquals(2, left.getAdapter().getCount());
        assertEquals(2, right.getAdapter().getCount());
        assertEquals("一年级（1）班", ((TextView) tree.findViewById(R.id.title_monitor)).getText().toString());
        // The path line joins the names of the folder chain and the camera with slashes.
        assertEquals("教学楼/一楼/一年级（1）班", ((TextView) tree.findViewById(R.id.tv_path_text)).getText().toString());

        // the folder's dahua camera: its plain password from the tree reaches the device login, which fails
        ShadowToast.reset();
        // The folder's second camera, which has a plain password in the tree data.
        tapItem(right, 1);
        assertTrue(LoginTestSupport.waitFor(() ->
                tree.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));
        // No data-error toast means the password reached the device login instead of being
        // rejected first.
        assertFalse(ShadowToast.showedToast(tree.getString(R.string.monitor_toast_monitor_data_error)));
        assertEquals("一楼走廊", ((TextView) tree.findViewById(R.id.title_monitor)).getText().toString());
        // the login failed before the loading dialog was up: the dialog still goes away
        assertTrue(LoginTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
    }

    // ------------------------------------------------------------------ 3. web-stream preview, 4. stream playback

    @Test
    public void vipStreamPreviewThenStreamPlaybackPageForTheChosenTime() {
        // The bureau account opens school 10001 with all its cameras.
        NewMonitorListLibActivity list = openCameraList("nanshanjk", "jk2024", "10001");
        ListView left = list.findViewById(R.id.lv_jiankong_left);
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // Group 2's only camera is a web-stream camera.
        tapItem(left, 2);
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter().getCount() == 1));
        tapItem(right, 0);
        // Runs the work posted to the main looper, so the web view has loaded its first line.
        shadowOf(Looper.getMainLooper()).idle();
        X5WebView web = list.findViewById(R.id.webview_pre);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The first line's stream URL carries the camera id as a query parameter.
        assertEquals("http://stream.school-service.example/live/21.m3u8?cameraId=21", web.getUrl());
        // the second line from the line chooser plays that line
        SystemClock.sleep(1000);
        list.findViewById(R.id.optionBtn).performClick();
        // Item 1 of the line chooser is the second line.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://stream2.school-service.example/live/21.m3u8?cameraId=21", web.getUrl());
        // The button text is the jisu line label followed by the line's number, counted from 1, so
        // the second item reads 2.
        assertEquals(list.getString(R.string.monitor_line_jisu) + "2",
                ((TextView) list.findViewById(R.id.optionBtn)).getText().toString());
        // Stream playback is offered for this web-stream camera.
        View streamPlayback = list.findViewById(R.id.streamPlaybackBtn);
        assertEquals(View.VISIBLE, streamPlayback.getVisibility());

        streamPlayback.performClick();
        Intent playbackIntent = shadowOf(list).getNextStartedActivity();
        // The playback screen opens with a time-range dialog already shown.
        MonitorStreamPlayBackLibActivity playback = Robolectric.buildActivity(MonitorStreamPlayBackLibActivity.class, playbackIntent).setup().get();
        AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) window.findViewById(R.id.start_time)).setText("2026-12-16 08:00");
        ((TextView) window.findViewById(R.id.end_time)).setText("2026-12-16 09:30");
        // Confirming builds the history page address from the two times typed into the dialog.
        window.findViewById(R.id.btn_confirm).performClick();
        WebView page = playback.findViewById(R.id.is_webview);
        String schoolIp = ((ISApplication) RuntimeEnvironment.getApplication()).getLoginInfo().getSchoolIp();
        // The minute-precision input gains seconds, milliseconds and a +08:00 offset; the plus
        // sign is sent as %2B so it is not read as a space.
        assertEquals(schoolIp + "/data/commons/enumsinfo/showStreamHistory.view?cameraId=21"
                        + "&beginTime=2026-12-16T08:00:00.000%2B08:00&endTime=2026-12-16T09:30:00.000%2B08:00",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void fullScreenPreviewSwitchesToNextAndPreviousCamera() {
        NewMonitorListLibActivity list = openCameraList("nanshanjk", "jk2024", "10001");
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // Collects the group's cameras in list order, as the list screen passes them to full
        // screen.
        ArrayList<MonitorItemJsonBean.MonitorItem> cameras = new ArrayList<>();
        for (int i = 0; i < right.getAdapter().getCount(); i++) {
            cameras.add((MonitorItemJsonBean.MonitorItem) right.getAdapter().getItem(i));
        }
        // the intent the list builds for full screen (gotoFullPreviewActivity)
        Intent full = list.getFullPreViewIntent(list).putExtra("positions", 0).putExtra("which", "标清")
                .putExtra("monitorList", cameras);
        // The preview shows the camera at position 0 and tries its device login.
        NewMonitorPreviewLibActivity preview = Robolectric.buildActivity(NewMonitorPreviewLibActivity.class, full).setup().get();
        TextView name = preview.findViewById(R.id.lib_name);
        assertEquals("一年级（1）班", name.getText().toString());
        assertTrue(LoginTestSupport.waitFor(() ->
                preview.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));

        // Next moves from position 0 to position 1.
        preview.findViewById(R.id.btn_next_change).performClick();
        assertEquals("一楼走廊", name.getText().toString());
        // After switching, the refresh button shows the qingxi label.
        assertEquals(preview.getString(R.string.monitor_ming_refresh_qingxi),
                ((TextView) preview.findViewById(R.id.btn_refresh_new)).getText().toString());
        // Two steps back through this two-camera list; afterwards the name is again that of
        // position 1.
        preview.findViewById(R.id.btn_up_change).performClick();
        preview.findViewById(R.id.btn_up_change).performClick();
        assertEquals("一楼走廊", name.getText().toString());
    }

    @Test
    public void devicePlaybackOpensFromTheListAndFindsNoRecordsOnAnUnreachableCamera() {
        NewMonitorListLibActivity list = openCameraList("nanshanjk", "jk2024", "10001");
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // Tapping a camera is what makes the playback button visible.
        tapItem(right, 0);
        View playbackBtn = list.findViewById(R.id.playbackBtn);
        assertEquals(View.VISIBLE, playbackBtn.getVisibility());
        playbackBtn.performClick();
        Intent playbackIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(MonitorPlayBackLibActivity.class.getName(), playbackIntent.getComponent().getClassName());

        // The device playback screen is built from the intent that the list started.
        MonitorPlayBackLibActivity playback = Robolectric.buildActivity(MonitorPlayBackLibActivity.class, playbackIntent).setup().get();
        // a time range is chosen; the device is searched for records through the SDK stand-in
        playback.findViewById(R.id.playbackBtn).performClick();
        AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) window.findViewById(R.id.start_time)).setText("2026-12-16 08:00");
        ((TextView) window.findViewById(R.id.end_time)).setText("2026-12-16 09:30");
        // Confirming starts a record search on the device through the SDK, after its login.
        window.findViewById(R.id.btn_confirm).performClick();
        String noData = playback.getString(R.string.playback_no_data);
        // Each poll sleeps 200 ms on the clock, so the app's delayed toast gets posted before
        // appToast reads it.
        assertTrue(LoginTestSupport.waitFor(() -> {
            SystemClock.sleep(200); // the app's toasts show 200 ms after the call
            return noData.equals(appToast());
        }));
        // The device login failure was also reported before the search found no records.
        assertTrue(ShadowToast.showedToast(playback.getString(R.string.monitor_toast_dengrunot)));
        // with nothing played back, faster playback plays nothing
        playback.findViewById(R.id.speed_btn).performClick();
        assertEquals(playback.getString(R.string.icon_font_btn_play),
                ((TextView) playback.findViewById(R.id.play_btn)).getText().toString());
    }

    @Test
    public void playbackAfterChangingToASmallerGroupOpensNothing() {
        NewMonitorListLibActivity list = openCameraList("nanshanjk", "jk2024", "10001");
        ListView left = list.findViewById(R.id.lv_jiankong_left);
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // the group's second camera, then a group of one camera: the playback button stays
        tapItem(right, 1);
        View playbackBtn = list.findViewById(R.id.playbackBtn);
        // The new group has a single camera, but the button stays visible.
        tapItem(left, 2);
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, playbackBtn.getVisibility());
        playbackBtn.performClick();
        // Position 1 has no camera in a one-camera list, and the click starts no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ 6. voice talk to a camera

    @Test
    public void voiceTalkIsOfferedForATalkCameraAndRefusedWhileNothingPlays() {
        // Granted up front so the voice talk button does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewMonitorListLibActivity list = openCameraList("zhanglaoshi", "123456", null);
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // Camera 1 offers no talk, so the talk button is hidden.
        tapItem(right, 1);
        View talk = list.findViewById(R.id.voiceTalkBtn);
        assertEquals(View.GONE, talk.getVisibility());
        tapItem(right, 0);
        // Camera 0 offers talk and the button shows.
        assertEquals(View.VISIBLE, talk.getVisibility());
        assertTrue(LoginTestSupport.waitFor(() ->
                list.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));
        // Pressed after that camera's login failed, so nothing is playing and talk is refused with
        // the nonsupport_voice_talk toast.
        talk.performClick();
        assertTrue(LoginTestSupport.waitFor(() ->
                list.getString(R.string.nonsupport_voice_talk).equals(ShadowToast.getTextOfLatestToast())));
    }

    // ------------------------------------------------------------------ 6. talk to the group's PC over the websocket

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the javax.net.ssl.trustStore given here
    public void talkToTheGroupsPcSendsTheMicrophoneToItsSocket() throws Exception {
        // The key store goes in the temp directory with the process id in its name, so parallel
        // test processes do not share a file.
        File keyStore = new File(System.getProperty("java.io.tmpdir"), "ws-example-" + ProcessHandle.current().pid() + ".p12");
        // The server gets the key store file and its password; the same file and password become
        // the JVM trust store below.
        PcTalkServer pc = PcTalkServer.start(keyStore, "changeit");
        // the app's wss client trusts the stand-in's certificate, as a device trusts the real one
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the microphone: a steady tone, half a buffer each 20 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // half a buffer per read, as a microphone may give
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes / 2, (byte) 7);
                SystemClock.sleep(20);
                // With a 640-byte request, 320 bytes of 7 are filled and 320 is returned; the rest
                // of the range stays as it was.
                return sizeInBytes / 2;
            }
        });
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            // Recording permission is granted before the tree opens, so talk can record.
            MultiChildMonitorListLibActivity tree = openTree();
            // a camera of 一楼, the folder whose PC is online
            chooseFirstFloorCamera(tree.findViewById(R.id.recycler_view));
            assertTrue(LoginTestSupport.waitFor(() -> ((ListView) tree.findViewById(R.id.lv_jiankong_left)).getAdapter() != null));
            // An online PC shows the talk bar and the connection_successful state text.
            assertEquals(View.VISIBLE, tree.findViewById(R.id.layout_talk_to_brand).getVisibility());
            assertEquals(tree.getString(R.string.connection_successful),
                    ((TextView) tree.findViewById(R.id.tv_pc_state_text)).getText().toString());

            tree.findViewById(R.id.tv_talk_to_brand).performClick();
            // the camera's own login progress may show over it
            assertTrue(LoginTestSupport.waitFor(() -> talkDialog() != null));
            TalkToPcDialog dialog = talkDialog();
            // a tap shorter than the 500 ms wait starts no recording
            dialog.getTalkLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            dialog.getTalkLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // A second of looper time lets any delayed start run; the talking layout staying GONE
            // shows the short tap started nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, dialog.findViewById(R.id.layout_talking_btn).getVisibility());
            // Pressed and not released, so the 500 ms hold passes while the next wait polls.
            dialog.getTalkLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // The id under which the PC server stores audio from this sender.
            String socketId = "00-1A-2B-3C-4D-60sender";
            // Polls every 100 ms until some audio from this sender has arrived.
            assertTrue(LoginTestSupport.waitFor(Duration.ofMillis(100), () -> pc.audioFrom(socketId) != null && pc.audioFrom(socketId).length > 0));
            // Releasing stops the recording before the received bytes are read.
            dialog.getTalkLayout().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            byte[] heard = pc.audioFrom(socketId);
            // Every received byte must be 7; any zeros would come from the unfilled half of a read
            // buffer.
            byte[] tone = new byte[heard.length];
            Arrays.fill(tone, (byte) 7);
            assertArrayEquals(tone, heard);
        } finally {
            // Clears the trust-store settings, so later tests in the same JVM use the default
            // trust.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            pc.stop();
            // Removes the key store file, whatever the test's outcome.
            keyStore.delete();
        }
    }

    // ------------------------------------------------------------------ 5. VIP and trial limits

    @Test
    public void nonVipStreamPlayAsksForVipAndCountsTheDailyPlay() {
        NewMonitorListLibActivity list = openCameraList("zhanglaoshi", "123456", null);
        ListView left = list.findViewById(R.id.lv_jiankong_left);
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // monitor_is_vip_url said "not VIP, 3 tries": today's date, the tries and a zero count are stored
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The VIP check answers after the screen opens, so the test polls until today's date is
        // stored.
        assertTrue(LoginTestSupport.waitFor(() -> day.format(new Date()).equals(SPUtils.get(list, "playtime", ""))));
        // The three tries from the VIP answer are stored under trytime.
        assertEquals(3, SPUtils.get(list, "trytime", 0));

        tapItem(left, 2);
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter().getCount() == 1));
        // The web-stream camera, which needs VIP.
        tapItem(right, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ISAlertDialog alert = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.monitor_vip_jisu),
                ((TextView) alert.findViewById(R.id.dialogMessage)).getText().toString());
        // The refused play is still counted, so the day's count is 1 and the web view stays
        // hidden.
        assertEquals(1, SPUtils.get(list, "playTimesNow", 0));
        assertEquals(View.GONE, list.findViewById(R.id.webview_pre).getVisibility());

        // Accepting the dialog opens the VIP page in ISFirstWebviewActivity.
        alert.findViewById(R.id.PositiveBtn).performClick();
        Intent vipPage = shadowOf(list).getNextStartedActivity();
        assertEquals(ISFirstWebviewActivity.class.getName(), vipPage.getComponent().getClassName());
    }

    /**
     * The two-level camera list after the real login, its first group's two cameras loaded; a school id opens
     * that school's cameras, as the education bureau's school list does.
     */
    private static NewMonitorListLibActivity openCameraList(String user, String password, String schoolId) {
        LoginTestSupport.login(user, password);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewMonitorListLibActivity.class);
        // Without a school id, no extras are added and the list shows the logged-in account's own
        // cameras.
        if (schoolId != null) {
            open.putExtra("schoolid", schoolId).putExtra("monitortype", "all");
        }
        NewMonitorListLibActivity list = Robolectric.buildActivity(NewMonitorListLibActivity.class, open).setup().get();
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        // Every caller starts from the first group's two cameras on the right, so the helper waits
        // until both have loaded.
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() == 2));
        return list;
    }

    /** The tree browser after the real login, its talk service bound. */
    private static MultiChildMonitorListLibActivity openTree() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        // Bound before the activity is built, so the activity's bindService call gets the
        // service's binder.
        bindTalkService();
        return Robolectric.buildActivity(MultiChildMonitorListLibActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiChildMonitorListLibActivity.class)).setup().get();
    }

    /** Opens 教学楼 and 一楼 in the tree and chooses the camera 一年级（1）班. */
    private static void chooseFirstFloorCamera(RecyclerView menu) {
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "教学楼") != null));
        row(menu, "教学楼").performClick();
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "一楼") != null && row(menu, "二楼") != null));
        row(menu, "一楼").performClick();
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "一年级（1）班") != null));
        row(menu, "一年级（1）班").performClick();
    }

    /** What the system does for bindService: the talk service is created and hands over its binder. */
    private static void bindTalkService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), TalkWebSocketClientService.class);
        // create() runs the service's onCreate before its binder is handed over.
        TalkWebSocketClientService service = Robolectric.buildService(TalkWebSocketClientService.class, bind).create().get();
        // Makes the shadow application answer bindService for this component with that binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TalkWebSocketClientService.class), service.onBind(bind));
    }

    private static TalkToPcDialog talkDialog() {
        // The first showing TalkToPcDialog, or null while none is shown, so the helper can serve
        // as a waitFor condition.
        return (TalkToPcDialog) ShadowDialog.getShownDialogs().stream().filter(TalkToPcDialog.class::isInstance).findFirst().orElse(null);
    }

    /** The tree row showing this name (after its icon), after a layout pass. */
    private static View row(RecyclerView menu, String name) {
        // Measuring and laying out makes the RecyclerView create child views for its current data,
        // which it does not do unprompted in a test.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Only rows within the 2000-pixel height become children and can be found.
        menu.layout(0, 0, 480, 2000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            TextView text = child.findViewById(R.id.tvName);
            // The text starts with an icon and two spaces before the name, so a match on "  一楼"
            // does not also match a row named 教学楼一楼.
            if (text != null && text.getText().toString().endsWith("  " + name)) {
                return child;
            }
        }
        // Null while the row has not loaded, so callers poll with waitFor.
        return null;
    }

    /** The text of the latest toast, also when it is the app's own custom-view toast (ToastUtil). */
    private static String appToast() {
        // The latest toast, or null when none has been shown.
        Toast toast = ShadowToast.getLatestToast();
        TextView custom = toast == null || toast.getView() == null ? null
                : toast.getView().findViewById(com.obvalia.base.R.id.toast_message);
        // Falls back to the plain toast text when the toast has no custom view or no toast_message
        // field.
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void tapItem(ListView list, int position) {
        // A second on the clock before every tap, so the app's double-tap guard does not drop a
        // tap that follows another.
        SystemClock.sleep(Duration.ofSeconds(1).toMillis());
        // Fails early with a clear message if the list has not loaded yet.
        assertNotNull(list.getAdapter());
        // Clicks through the list's item-click listener, as a finger tap would.
        shadowOf(list).performItemClick(position);
    }
}
