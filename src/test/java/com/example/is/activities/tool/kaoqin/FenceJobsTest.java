/*
 * Drives the home-school route screens (the fence list, the circle-fence map and the polygon-fence
 * map) after a login against a school server on port 8084. Each test reads the saved fences back
 * from the server's kaoqin record for "10001". openRoutes builds the list screen and returns only
 * once at least one fence row shows beyond the header and footer rows, so each test starts from a
 * list the server loaded. Positions and geocoder answers are handed to the screens directly:
 * AmapDriver reaches the SDK's listeners and fields by reflection, and the tests call
 * onGetInputtips and onRegeocodeSearched on the activities. The dialog, tap and
 * location-permission helpers come from KaoqinJobsTest.
 */
package com.example.is.activities.tool.kaoqin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.interfaces.IMarker;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.example.is.activities.tool.fence.HomeSchoolRoutePolygonMapActivity;
import com.google.gson.JsonArray;
import androidx.appcompat.widget.SearchView;

import java.util.Arrays;
import java.util.List;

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
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home-school routes after the real login, against the stand-in's KaoqinHandler fences. */
@RunWith(RobolectricTestRunner.class)
public class FenceJobsTest {

    /**
     * A new server is started for each test, so every test begins with the server's own fences for
     * "10001".
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the login asks it.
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
        // Only confirming the dialog sends the delete request.
        KaoqinJobsTest.clickPositive(KaoqinJobsTest.waitForDialog(routes.getString(R.string.delete_fence_confirm)));
        // The server no longer holds any fence for "10001".
        assertTrue(LoginTestSupport.waitFor(() -> server.kaoqin().fences("10001").isEmpty()));
        // When only the header and footer rows are left, the list holds no fence rows.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }

    @Test
    public void circleFenceMovesToAPlaceSuggestion() throws Exception {
        HomeSchoolRouteListActivity routes = openRoutes();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) routes.findViewById(R.id.fence_List)).getRefreshableView();
        // Position 1 is the first fence below the header, and clicking it opens the map for a
        // result.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(routes).getNextStartedActivityForResult().intent;
        // Location is allowed before the map is built, so no permission dialog appears.
        KaoqinJobsTest.allowLocation();
        // location allowed before asks nothing, and the fence is loaded again after a rotation
        HomeSchoolRouteMapActivity map = Robolectric.buildActivity(HomeSchoolRouteMapActivity.class, open).setup().recreate().get();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(ISAlertDialog.class::isInstance));
        EditText name = map.findViewById(R.id.et_kaoqin_mingcheng);
        // The name field fills with the saved fence's name after the recreate, which shows the
        // fence was loaded again.
        assertTrue(LoginTestSupport.waitFor(() -> "学校".equals(name.getText().toString())));
        name.setText("学校东门");
        // the place suggestions (code 32860): typing asks the input-tips service, which answers with tips
        map.findViewById(R.id.search_btn).performClick();
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(InputTipsActivity.class.getName(), search.getComponent().getClassName());
        InputTipsActivity tips = Robolectric.buildActivity(InputTipsActivity.class, search).setup().get();
        ((SearchView) tips.findViewById(R.id.keyWord)).setQuery("学校东门", false);
        Tip east = new Tip();
        east.setName("学校东门");
        east.setAddress("东华门街道");
        east.setPostion(new LatLonPoint(39.9160, 116.4000));
        Tip noAddress = new Tip();
        noAddress.setName("学校东门公交站");
        // The tip that has no address or position is dropped, so the list keeps only the tip with
        // a point.
        tips.onGetInputtips(Arrays.asList(noAddress, east), 1000);
        ListView tipList = tips.findViewById(R.id.inputtip_list);
        assertEquals(1, tipList.getAdapter().getCount());
        shadowOf(tipList).performItemClick(0);
        // Choosing a tip finishes the tips screen with a result.
        assertTrue(tips.isFinishing());
        // The map only gets the chosen point when that result is handed back to it.
        shadowOf(map).receiveResult(search, shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
        // redrawing asks the geocoder for the point's address; the service answers
        assertTrue(LoginTestSupport.waitFor(() -> {
            try {
                // The wait is for placeInfo to be cleared to "", which happens while the map waits
                // for the geocoder's address of the new point.
                return "".equals(AmapDriver.field(map, "placeInfo"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市东城区学校东门");
        // This geocoder answer becomes the fence's areaSite.
        map.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        KaoqinJobsTest.tap(map.findViewById(R.id.btn_set_kaoqin_place));
        assertTrue(LoginTestSupport.waitFor(map::isFinishing));
        JsonObject fence = server.kaoqin().fences("10001").get(0);
        assertEquals("学校东门", fence.get("areaName").getAsString());
        assertEquals("北京市东城区学校东门", fence.get("areaSite").getAsString());
        // The saved latitude "39.916" is the tip's 39.9160, which shows the fence moved to the
        // chosen place.
        assertEquals("39.916", fence.getAsJsonArray("areaLocationVOS").get(0).getAsJsonObject().get("latitude").getAsString());
    }

    @Test
    public void polygonFenceFromAFixWithADraggedCorner() throws Exception {
        HomeSchoolRouteListActivity routes = openRoutes();
        // The option text opens the popup for choosing a fence shape.
        routes.findViewById(R.id.optionText).performClick();
        PopupWindow shapes = (PopupWindow) AmapDriver.field(routes, "mRouteShaPePop");
        // The assertion below confirms that this button opens the polygon map.
        shapes.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent open = shadowOf(routes).getNextStartedActivityForResult().intent;
        assertEquals(HomeSchoolRoutePolygonMapActivity.class.getName(), open.getComponent().getClassName());
        KaoqinJobsTest.allowLocation();
        HomeSchoolRoutePolygonMapActivity map = Robolectric.buildActivity(HomeSchoolRoutePolygonMapActivity.class, open).setup().get();
        // the first fix puts a triangle around the position
        AmapDriver.deliver((AMapLocationClient) AmapDriver.field(map, "mLocationClient"), AmapDriver.fix(39.9160, 116.4000, "学校东门"));
        // Idling the main looper runs the drawing that the fix posted.
        shadowOf(Looper.getMainLooper()).idle();
        AMap aMap = (AMap) AmapDriver.field(map, "aMap");
        AMap.OnMarkerDragListener drag = (AMap.OnMarkerDragListener) AmapDriver.field(map, "markerDragListener");
        // drag the midpoint of the first edge out: it becomes a fourth corner
        Marker mid = null;
        // the map's own markers, as its touch handling hands them to the drag listener
        List<?> drawn = (List<?>) AmapDriver.field(AmapDriver.field(AmapDriver.field(aMap, "a"), "j"), "d");
        // A marker with snippet "0" that is not titled "peak" is a midpoint of the first edge; if
        // several match, the last one wins.
        for (Object d : drawn) {
            Marker m = new Marker((IMarker) d);
            if ("0".equals(m.getSnippet()) && !"peak".equals(m.getTitle())) {
                mid = m;
            }
        }
        assertNotNull(mid);
        // Start, move and end are called in the order the map's touch handling calls them.
        drag.onMarkerDragStart(mid);
        mid.setPosition(new LatLng(39.9180, 116.3980));
        drag.onMarkerDrag(mid);
        drag.onMarkerDragEnd(mid);
        ((EditText) map.findViewById(R.id.et_kaoqin_mingcheng)).setText("家附近");
        KaoqinJobsTest.tap(map.findViewById(R.id.btn_set_kaoqin_place));
        // The new fence is saved next to the one the server already held, so the count becomes 2.
        assertTrue(LoginTestSupport.waitFor(() -> server.kaoqin().fences("10001").size() == 2));
        JsonObject fence = server.kaoqin().fences("10001").get(1);
        assertEquals("家附近", fence.get("areaName").getAsString());
        assertEquals("1", fence.get("areaStatus").getAsString());
        JsonArray corners = fence.getAsJsonArray("areaLocationVOS");
        // The triangle's 3 corners plus the dragged midpoint make 4.
        assertEquals(4, corners.size());
        // The dragged corner sits at index 1, between the first two corners, at latitude 39.918.
        assertEquals("39.918", corners.get(1).getAsJsonObject().get("latitude").getAsString());
    }

    /**
     * Shared by every test in this class: it waits until the server's fences have filled the list.
     */
    static HomeSchoolRouteListActivity openRoutes() {
        HomeSchoolRouteListActivity routes = Robolectric.buildActivity(HomeSchoolRouteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeSchoolRouteListActivity.class)).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) routes.findViewById(R.id.fence_List)).getRefreshableView();
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        return routes;
    }
}
