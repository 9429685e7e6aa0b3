/*
 * Drives the attendance screens end to end under Robolectric, after a real login, against a local
 * SchoolServer on port 8084 and its KaoqinHandler records. Each test opens the group list with a
 * jump target and answers the two phone-binding dialogs. It then takes the Intent the list started
 * and builds the next activity (history, map or place setting) from it by hand. Location fixes are
 * pushed into the screens' AMap clients through AmapDriver. Results are checked both on screen and
 * in the server's stored places and check-ins. The static helpers are package-visible and share
 * one rule: tap clears StartScreens' static last-tap time before each click.
 */
package com.example.is.activities.tool.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.schoolserver.KaoqinHandler;
import android.provider.Settings;
import android.widget.TextView;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.StartScreens;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Attendance, after the real login as zhanglaoshi (member of group 1 "教师考勤组", not an admin),
 * against the school server stand-in's KaoqinHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class KaoqinJobsTest {

    /**
     * Each test gets its own server, started in setUp and stopped in tearDown, so no server
     * outlives a test.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Started before the login, so the login and every screen after it run against this
        // server.
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
        // the device's own ID (a real phone has one; Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9a3f0c2b7d1e4456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 1. groups

    @Test
    public void oneGroupNonAdminBindsPhoneThenGoesToCheckIn() {
        // With TARGET_DAKA and a single group, the list moves on by itself. The test expects it to
        // start the history for group "1" and finish itself.
        KaoqinGroupListActivity list = openGroups(KaoqinGroupListActivity.JumpTarget.TARGET_DAKA);
        Intent next = bindPhoneAndWaitFor(list, KaoqinHistoryActivity.class);
        assertEquals("1", next.getStringExtra("groupid"));
        assertTrue(list.isFinishing());
    }

    /** First time: the phone-ID check asks to bind this phone, then to send it; then the groups load. */
    static Intent bindPhoneAndWaitFor(KaoqinGroupListActivity list, Class<?> target) {
        // The first dialog is matched on the substring "绑定" of its message. Both dialogs must be
        // confirmed in this order before the groups load and the target screen is started.
        clickPositive(waitForDialog("绑定"));
        clickPositive(waitForDialog(list.getString(R.string.alert_phone_only)));
        return waitForStarted(list, target);
    }

    // ------------------------------------------------------------------ 3. set a place

    @Test
    public void adminSetsAPlaceWhereTheMapPoints() throws Exception {
        // Makes user T1001 an admin of group 1, so the TARGET_SET list offers the group for
        // editing.
        server.kaoqin().addAdmin("1", "T1001");
        KaoqinGroupListActivity groups = openGroups(KaoqinGroupListActivity.JumpTarget.TARGET_SET);
        ListView list = groups.findViewById(R.id.monitorList);
        // Exactly one group row is expected. The null check guards against the adapter not being
        // set yet while the list is still loading.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        shadowOf(list).performItemClick(0);
        Intent next = waitForStarted(groups, SetKaoqinPlaceActivity.class);
        // Location permissions and GPS are set up before the activity is built, so its start
        // already sees them granted.
        allowLocation();
        SetKaoqinPlaceActivity set = Robolectric.buildActivity(SetKaoqinPlaceActivity.class, next).setup().get();
        ((EditText) set.findViewById(R.id.et_kaoqin_mingcheng)).setText("操场");
        ((EditText) set.findViewById(R.id.et_kaoqin_fenwei)).setText("120");
        // Reads the activity's private location client by reflection, so that a fix can be
        // delivered into it directly.
        AMapLocationClient client = (AMapLocationClient) AmapDriver.field(set, "mLocationClient");
        AmapDriver.deliver(client, AmapDriver.fix(39.9140, 116.3990, "学校操场"));
        // the fix redraws the point and asks the geocoder for its address; the service answers
        assertTrue(LoginTestSupport.waitFor(() -> {
            // The reflective read throws checked exceptions, which the waitFor predicate cannot
            // throw, so they are rethrown as AssertionError. The wait ends when placeInfo equals
            // "", which the test takes as the point where the fix has been handled.
            try {
                return "".equals(AmapDriver.field(set, "placeInfo"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // The geocode answer is built by hand and passed straight to the activity's callback, in
        // place of a real geocoder reply.
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市东城区学校操场");
        set.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        tap(set.findViewById(R.id.btn_set_kaoqin_place));
        assertTrue(LoginTestSupport.waitFor(set::isFinishing));
        // Index 2 is the third place of group 1, so this expects two places to exist before the
        // added one.
        KaoqinHandler.Place added = server.kaoqin().places("1").get(2);
        assertEquals("操场", added.name);
        // Delta 0 means the radius typed as "120" must come through as exactly 120.
        assertEquals(120, added.scope, 0);
        assertEquals("北京市东城区学校操场", added.site);
        // Only the latitude of the fix is checked, with a tolerance of 1e-6 degrees.
        assertEquals(39.9140, added.latitude, 1e-6);
    }

    // ------------------------------------------------------------------ 2. check in on the map

    @Test
    public void checkInInsideThePlaceFence() throws Exception {
        // Phone binding, then history, then map: the same path a user takes before checking in.
        MapDakaActivity map = openMap(openHistory());
        checkInAtGate(map);
        // waitForDialog asserts on its own, so reaching the next line means the success dialog was
        // shown.
        waitForDialog(map.getString(R.string.kaoqin_daka_succ));
        // One stored check-in, at place "1", recorded as 上班, the first clock-in of the day.
        assertEquals(1, server.kaoqin().dakas().size());
        assertEquals("1", server.kaoqin().dakas().get(0).placeId);
        assertEquals("上班", server.kaoqin().dakas().get(0).clock);
    }

    @Test
    public void outsideEveryFenceNoCheckInAndLeavingCountsToo() throws Exception {
        // The out-of-place bar is read before and after each move to tell whether the geofences
        // count the fix as inside or outside.
        MapDakaActivity map = openMap(openHistory());
        View outOfPlace = map.findViewById(R.id.layout_out_of_kaoqin_place);
        // 1 km north of the gate: the geofences report out, the button only warns
        AmapDriver.moveTo(map, AmapDriver.fix(39.9255, 116.397128, "景山公园"));
        // Tapping outside every fence only shows the not-in-place dialog. The last assertion of
        // this test expects no stored check-in.
        tap(map.findViewById(R.id.daka_btn));
        waitForDialog(map.getString(R.string.kaoqin_isnot_in_place));
        // The out-of-place bar is shown while the position is outside every fence.
        assertEquals(View.VISIBLE, outOfPlace.getVisibility());
        // in, then out again
        AmapDriver.moveTo(map, AmapDriver.fix(39.91689, 116.397128, "学校正门北侧"));
        // Entering the gate's fence hides the bar. Moving 1 km north again must show it again, so
        // leaving a fence is handled as well.
        assertTrue(LoginTestSupport.waitFor(() -> outOfPlace.getVisibility() != View.VISIBLE));
        AmapDriver.moveTo(map, AmapDriver.fix(39.9255, 116.397128, "景山公园"));
        assertTrue(LoginTestSupport.waitFor(() -> outOfPlace.getVisibility() == View.VISIBLE));
        // Neither the warned tap nor the moves in and out stored a check-in.
        assertTrue(server.kaoqin().dakas().isEmpty());
    }

    // ------------------------------------------------------------------ 4. history

    @Test
    public void historyShowsTodaysCheckInWhenTheMapReturns() throws Exception {
        // The history is kept, because the map's result is handed back to it later in this test.
        KaoqinHistoryActivity history = openHistory();
        MapDakaActivity map = openMap(history);
        checkInAtGate(map);
        // Confirming the success dialog closes the map.
        clickPositive(waitForDialog(map.getString(R.string.kaoqin_daka_succ)));
        assertTrue(map.isFinishing());
        // Robolectric does not deliver activity results by itself. The map's RESULT_OK is handed
        // to the history by hand, and the history reloads its list. openMap only peeked at this
        // Intent, which is why it is still queued here.
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView list = history.findViewById(R.id.history_list);
        // header, one record, the button row
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getCount() == 3));
        // getView(1, ...) builds the record row straight from the adapter, so no layout pass is
        // needed.
        View record = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) record.findViewById(R.id.daka_location_view)).getText().toString().contains("学校正门北侧"));
        assertEquals("上班", ((TextView) record.findViewById(R.id.daka_badge_view)).getText().toString());
        View button = list.getAdapter().getView(2, null, list);
        // With a 上班 record for today, the button row now offers 下班打卡.
        assertEquals("下班打卡", ((TextView) button.findViewById(R.id.daka_btn_view)).getText().toString());
    }

    /** At the gate (radius 200 m): about 40 m north of it, 600 m from the teaching building; then the button. */
    private static void checkInAtGate(MapDakaActivity map) throws Exception {
        // The button reads 上班打卡 once the map has loaded today's state. Moving before then could be
        // handled too early.
        TextView button = map.findViewById(R.id.daka_btn);
        assertTrue(LoginTestSupport.waitFor(() -> "上班打卡".equals(button.getText().toString())));
        // After the move, the out-of-place bar must be hidden before the tap, or the tap would
        // only warn.
        View outOfPlace = map.findViewById(R.id.layout_out_of_kaoqin_place);
        AmapDriver.moveTo(map, AmapDriver.fix(39.91689, 116.397128, "学校正门北侧"));
        assertTrue(LoginTestSupport.waitFor(() -> outOfPlace.getVisibility() != View.VISIBLE));
        tap(button);
    }

    /** The way into the attendance history: the group list (phone bound first) opens the history of the one group. */
    static KaoqinHistoryActivity openHistory() {
        // Starts the history from the Intent that the group list started, because the list's own
        // startActivity does not open a new activity here.
        Intent h = bindPhoneAndWaitFor(openGroups(KaoqinGroupListActivity.JumpTarget.TARGET_DAKA), KaoqinHistoryActivity.class);
        return Robolectric.buildActivity(KaoqinHistoryActivity.class, h).setup().get();
    }

    /** The history's check-in button (its last row) opens the map; location allowed and GPS on. */
    static MapDakaActivity openMap(KaoqinHistoryActivity history) {
        // Waits for at least one row, since the button row is the last one and the adapter fills
        // in only after loading.
        ListView list = history.findViewById(R.id.history_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // The last row holds the map button. Its view is built from the adapter and clicked
        // directly.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.btn_goto_map).performClick();
        // peek, not get, leaves the Intent queued, so a test can still take it later to hand a
        // result back to the history.
        Intent next = shadowOf(history).peekNextStartedActivityForResult().intent;
        assertEquals(MapDakaActivity.class.getName(), next.getComponent().getClassName());
        allowLocation();
        // The map is built from the captured Intent after location has been allowed.
        return Robolectric.buildActivity(MapDakaActivity.class, next).setup().get();
    }

    /**
     * Grants both location permissions and external storage to the whole application, then turns
     * the GPS provider on.
     */
    static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    // ------------------------------------------------------------------ support

    static KaoqinGroupListActivity openGroups(int target) {
        // The jump target travels as the int extra "target"; the list reads it to decide which
        // screen follows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaoqinGroupListActivity.class);
        intent.putExtra("target", target);
        return Robolectric.buildActivity(KaoqinGroupListActivity.class, intent).setup().get();
    }

    /**
     * A one-element array lets the lambda store its find. waitFor's result is ignored, so
     * assertNotNull reports a timeout with the text that was looked for.
     */
    static ISAlertDialog waitForDialog(String text) {
        ISAlertDialog[] found = new ISAlertDialog[1];
        LoginTestSupport.waitFor(() -> {
            // All shown dialogs are scanned. The last showing ISAlertDialog whose message contains
            // the text is kept; dismissed ones are skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ISAlertDialog && d.isShowing()
                        && ((TextView) d.findViewById(R.id.dialogMessage)).getText().toString().contains(text)) {
                    found[0] = (ISAlertDialog) d;
                }
            }
            return found[0] != null;
        });
        assertNotNull("no dialog saying " + text, found[0]);
        return found[0];
    }

    /**
     * A tap a while after the last one (the screens ignore taps closer than 500 ms). Each test is a new
     * app start, but the clock restarts while the static last-tap time stays: clear it as a new process would.
     */
    static void tap(View view) {
        StartScreens.forgetLastTap();
        view.performClick();
    }

    static void clickPositive(ISAlertDialog dialog) {
        dialog.findViewById(R.id.PositiveBtn).performClick();
    }

    /**
     * Drains every started Intent while waiting and keeps the last one for the target class. Other
     * Intents are consumed and discarded, so a later call will not see them.
     */
    static Intent waitForStarted(Activity from, Class<?> target) {
        Intent[] started = new Intent[1];
        LoginTestSupport.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents without a component are skipped, so implicit Intents never match.
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        assertNotNull(target.getSimpleName() + " not started", started[0]);
        return started[0];
    }
}
