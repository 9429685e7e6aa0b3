package com.example.is.activities.tool.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.tool.fence.HomeSchoolRouteListActivity;
import com.example.is.activities.tool.fence.HomeSchoolRouteMapActivity;
import com.example.is.activities.tool.fence.InputTipsActivity;
import com.example.schoolserver.SchoolServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home-school routes (issue 9, job 5) after the real login, against the stand-in's KaoqinHandler fences. */
@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void routeListShowsAndDeletesAFence() throws Exception {
        HomeSchoolRouteListActivity routes = openRoutes();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) routes.findViewById(R.id.fence_List)).getRefreshableView();
        // the header row, then the fences
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        KaoqinJobsTest.clickPositive(KaoqinJobsTest.waitForDialog(routes.getString(R.string.delete_fence_confirm)));
        assertTrue(LoginTestSupport.waitFor(() -> server.kaoqin().fences("10001").isEmpty()));
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }

    @Test
    public void circleFenceMovesToAPlaceSuggestion() throws Exception {
        HomeSchoolRouteListActivity routes = openRoutes();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) routes.findViewById(R.id.fence_List)).getRefreshableView();
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(routes).getNextStartedActivityForResult().intent;
        KaoqinJobsTest.allowLocation();
        HomeSchoolRouteMapActivity map = Robolectric.buildActivity(HomeSchoolRouteMapActivity.class, open).setup().get();
        EditText name = map.findViewById(R.id.et_kaoqin_mingcheng);
        assertTrue(LoginTestSupport.waitFor(() -> "学校".equals(name.getText().toString())));
        name.setText("学校东门");
        // the place suggestion screen answers with a tip (code 32860)
        Tip tip = new Tip();
        tip.setName("学校东门");
        tip.setPostion(new LatLonPoint(39.9160, 116.4000));
        Intent answer = new Intent().putExtra("tip", tip);
        map.findViewById(R.id.search_btn).performClick();
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(InputTipsActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(map).receiveResult(search, Activity.RESULT_OK, answer);
        // redrawing asks the geocoder for the point's address; the service answers
        assertTrue(LoginTestSupport.waitFor(() -> {
            try {
                return "".equals(AmapDriver.field(map, "placeInfo"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市东城区学校东门");
        map.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        KaoqinJobsTest.tap(map.findViewById(R.id.btn_set_kaoqin_place));
        assertTrue(LoginTestSupport.waitFor(map::isFinishing));
        JsonObject fence = server.kaoqin().fences("10001").get(0);
        assertEquals("学校东门", fence.get("areaName").getAsString());
        assertEquals("北京市东城区学校东门", fence.get("areaSite").getAsString());
        assertEquals("39.916", fence.getAsJsonArray("areaLocationVOS").get(0).getAsJsonObject().get("latitude").getAsString());
    }

    static HomeSchoolRouteListActivity openRoutes() {
        HomeSchoolRouteListActivity routes = Robolectric.buildActivity(HomeSchoolRouteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeSchoolRouteListActivity.class)).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) routes.findViewById(R.id.fence_List)).getRefreshableView();
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return routes;
    }
}
