package com.example.is.activities.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.schoolserver.SchoolServer;
import com.monitor.entity.MonitorGroupJsonBean;
import com.monitor.entity.MonitorItemJsonBean;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Camera monitoring, opened after the real login, against the school server stand-in and the camera SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MonitorJobsTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the app's static double-click guard starts unset (the fake clock restarts per test)
        Field last = FastDoubleClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
        System.out.println("[monitortest] logged in " + System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 2. two-level camera list

    @Test
    public void cameraListLoadsGroupsAndItemsAndHaikangLoginFails() {
        NewMonitorListLibActivity list = Robolectric.buildActivity(NewMonitorListLibActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMonitorListLibActivity.class)).setup().get();
        ListView left = list.findViewById(R.id.lv_jiankong_left);
        ListView right = list.findViewById(R.id.lv_jiankong_right);
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() == 2));
        ListAdapter groups = left.getAdapter();
        assertEquals(3, groups.getCount());
        assertEquals("教学楼一楼", ((MonitorGroupJsonBean.MonitorGroup) groups.getItem(0)).getDirName());
        MonitorItemJsonBean.MonitorItem first = (MonitorItemJsonBean.MonitorItem) right.getAdapter().getItem(0);
        assertEquals("一年级（1）班", first.getMonitorName());

        // the haikang camera: the password is decrypted, the SDK stand-in's login fails, the screen says so
        System.out.println("[monitortest] lists " + System.currentTimeMillis());
        tapItem(right, 0);
        assertTrue(LoginTestSupport.waitFor(() ->
                list.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("一年级（1）班", ((TextView) list.findViewById(R.id.title_monitor)).getText().toString());

        System.out.println("[monitortest] toast " + System.currentTimeMillis());
        // another group: its items replace the right list
        tapItem(left, 2);
        assertTrue(LoginTestSupport.waitFor(() -> right.getAdapter() != null && right.getAdapter().getCount() == 1
                && "校门口".equals(((MonitorItemJsonBean.MonitorItem) right.getAdapter().getItem(0)).getMonitorName())));
    }

    @Test
    public void treeBrowserLoadsOnDemandAndPlaysTheChosenLeaf() {
        MultiChildMonitorListLibActivity tree = Robolectric.buildActivity(MultiChildMonitorListLibActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MultiChildMonitorListLibActivity.class)).setup().get();
        RecyclerView menu = tree.findViewById(R.id.recycler_view);
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "校门") != null));
        assertNull(row(menu, "一楼"));

        row(menu, "教学楼").performClick();
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "一楼") != null && row(menu, "二楼") != null));
        row(menu, "一楼").performClick();
        assertTrue(LoginTestSupport.waitFor(() -> row(menu, "一年级（1）班") != null));

        // a leaf: its folder and the folder's siblings on the left, the folder's cameras on the right, the leaf plays
        row(menu, "一年级（1）班").performClick();
        ListView left = tree.findViewById(R.id.lv_jiankong_left);
        ListView right = tree.findViewById(R.id.lv_jiankong_right);
        assertTrue(LoginTestSupport.waitFor(() ->
                tree.getString(R.string.monitor_toast_dengrunot).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, left.getAdapter().getCount());
        assertEquals(2, right.getAdapter().getCount());
        assertEquals("一年级（1）班", ((TextView) tree.findViewById(R.id.title_monitor)).getText().toString());
        assertEquals("教学楼/一楼/一年级（1）班", ((TextView) tree.findViewById(R.id.tv_path_text)).getText().toString());
    }

    /** The tree row showing this name, after a layout pass. */
    private static View row(RecyclerView menu, String name) {
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 2000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            TextView text = child.findViewById(R.id.tvName);
            if (text != null && name.contentEquals(text.getText())) {
                return child;
            }
        }
        return null;
    }

    private static void tapItem(ListView list, int position) {
        SystemClock.sleep(Duration.ofSeconds(1).toMillis());
        assertNotNull(list.getAdapter());
        shadowOf(list).performItemClick(position);
    }
}
