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
import android.widget.ListView;
import android.provider.Settings;
import android.widget.TextView;

import com.example.is.LoginTestSupport;
import com.example.is.R;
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
 * Attendance (issue 9), after the real login as zhanglaoshi (member of group 1 "教师考勤组", not an admin),
 * against the school server stand-in's KaoqinHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class KaoqinJobsTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        System.setProperty("schoolserver.verbose", "true");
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
        KaoqinGroupListActivity list = openGroups(KaoqinGroupListActivity.JumpTarget.TARGET_DAKA);
        Intent next = bindPhoneAndWaitFor(list, KaoqinHistoryActivity.class);
        assertEquals("1", next.getStringExtra("groupid"));
        assertTrue(list.isFinishing());
    }

    /** First time: the phone-ID check asks to bind this phone, then to send it; then the groups load. */
    static Intent bindPhoneAndWaitFor(KaoqinGroupListActivity list, Class<?> target) {
        clickPositive(waitForDialog("绑定"));
        clickPositive(waitForDialog(list.getString(R.string.alert_phone_only)));
        return waitForStarted(list, target);
    }

    // ------------------------------------------------------------------ 2. check in on the map

    @Test
    public void checkInInsideThePlaceFence() throws Exception {
        MapDakaActivity map = openMapFromHistory();
        AmapDriver.dump(map);
    }

    static MapDakaActivity openMapFromHistory() {
        Intent h = bindPhoneAndWaitFor(openGroups(KaoqinGroupListActivity.JumpTarget.TARGET_DAKA), KaoqinHistoryActivity.class);
        KaoqinHistoryActivity history = Robolectric.buildActivity(KaoqinHistoryActivity.class, h).setup().get();
        ListView list = history.findViewById(R.id.history_list);
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // the last row is the check-in button
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.btn_goto_map).performClick();
        Intent next = waitForStarted(history, MapDakaActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(MapDakaActivity.class, next).setup().get();
    }

    // ------------------------------------------------------------------ support

    static KaoqinGroupListActivity openGroups(int target) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KaoqinGroupListActivity.class);
        intent.putExtra("target", target);
        return Robolectric.buildActivity(KaoqinGroupListActivity.class, intent).setup().get();
    }

    static ISAlertDialog waitForDialog(String text) {
        ISAlertDialog[] found = new ISAlertDialog[1];
        LoginTestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof ISAlertDialog && d.isShowing()
                    && ((TextView) d.findViewById(R.id.dialogMessage)).getText().toString().contains(text)) {
                found[0] = (ISAlertDialog) d;
            }
            return found[0] != null;
        });
        Dialog last = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog saying " + text + "; last: " + (last == null ? null
                : last.getClass() + " " + (last.findViewById(R.id.dialogMessage) == null ? "" : ((TextView) last.findViewById(R.id.dialogMessage)).getText())), found[0]);
        return found[0];
    }

    static void clickPositive(ISAlertDialog dialog) {
        dialog.findViewById(R.id.PositiveBtn).performClick();
    }

    static Intent waitForStarted(Activity from, Class<?> target) {
        Intent[] started = new Intent[1];
        LoginTestSupport.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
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
