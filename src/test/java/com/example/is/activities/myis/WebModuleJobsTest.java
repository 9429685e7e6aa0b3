/*
 * Robolectric tests that drive the app's H5 web containers against a local SchoolServer, which is
 * started on port 8084 before each test and stopped after it. Most tests log in through
 * LoginTestSupport and build a container activity. They then act on it the way a page or a user
 * would: through the "isphone" JavaScript interface, the WebViewClient and WebChromeClient, option
 * menus and ISAlertDialogs. They check what the shadow WebView last loaded or evaluated and which
 * activities were started. Screens opened for a result are answered with receiveResult, and
 * asynchronous work such as uploads, downloads and server calls is awaited with
 * LoginTestSupport.waitFor. Other apps on the device are simulated by registering intent filters
 * with the shadow package manager.
 */
package com.example.is.activities.myis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.is.LoginTestSupport;
import com.example.is.MediaStoreProvider;
import com.example.is.R;
import com.example.is.StartScreens;
import com.example.is.activities.TabActivity;
import com.example.is.activities.chat.ChatActivity;
import com.example.is.activities.login.TacticsAgreeActvity;
import com.example.is.activities.media.AudioRecordActivity;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.activities.tool.BigPhotoViewActivity;
import com.example.is.activities.tool.FileFavoritesActivity;
import com.example.is.activities.tool.LatelyFileListActivity;
import com.example.is.fragments.MySwitchFragment;
import com.example.is.fragments.PhoneContactFragment;
import com.example.is.fragments.TeacherFragments;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.thirdparty.zbar.lib.ScanQrcodeActivity;
import com.example.is.utils.tool.WebviewInterfaceUtil;
import com.example.schoolserver.SchoolServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.BaseApplication;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.tool.BroadcastUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.activities.CameraActivity;
import com.obvalia.base.bean.dbbean.DBDownloadFile;
import com.obvalia.base.db.DBHelper;
import com.obvalia.base.db.DownloadFileDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Web modules: opening H5 modules in the containers, the "isphone" bridge, URL schemes, phone ID, file preview. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleJobsTest {

    /**
     * Module page on the local server, on the same port that startServer binds; most bridge and
     * URL tests open this page.
     */
    private static final String PAGE = "http://app.school-service.example:8084/isschool/phone/demo.view";

    private SchoolServer server;
    /**
     * Kept so that backToPage and newIntent can drive the lifecycle of the last page opened by
     * openPage or openAttendancePage.
     */
    private ActivityController<ISFirstWebviewActivity> pageController;

    @Before
    public void startServer() throws Exception {
        // The port must match the host used in PAGE, FILE_URL and the expected URLs, or the pages
        // and uploads would reach nothing.
        server = SchoolServer.start(8084);
        // a freshly installed app: no click yet (Robolectric's clock starts again for each test, the class stays loaded)
        StartScreens.forgetLastTap();
        // ... and no file downloaded yet (the app's database session is static as well)
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAllDownloadFile();
    }

    @After
    public void stopServer() {
        // Stopping after every test frees the port for the next test's start.
        server.stop();
    }

    // ------------------------------------------------------------------ support

    /** Logs in and opens the home tab; returns TabActivity once the home grid has its modules. */
    private static TabActivity home(String user, String password) {
        Intent tab = LoginTestSupport.login(user, password);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, tab).setup().get();
        // The home modules come in asynchronously; waitFor polls until the grid's adapter has at
        // least one item, and the assert fails the test if that never happens.
        assertTrue(LoginTestSupport.waitFor(() -> {
            GridView grid = activity.findViewById(R.id.first_grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        }));
        return activity;
    }

    /** Logged in as zhanglaoshi, a module page opened by url with param. */
    private ISFirstWebviewActivity openPage(String url, String param) {
        // Logging in first sets the session whose school and user ids the container appends to the
        // page URL.
        LoginTestSupport.login("zhanglaoshi", "123456");
        pageController = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                ISFirstWebviewActivity.getIntentWithUrl(RuntimeEnvironment.getApplication(), url, param, "1")).setup();
        return pageController.get();
    }

    /** The user comes back to the page from another screen. */
    private void backToPage() {
        // Pausing and then resuming is what the tests use to see whether the page reloads, or
        // finishes, when the user comes back to it.
        pageController.pause().resume();
    }

    private static WebviewInterfaceUtil bridge(ISFirstWebviewActivity page) {
        // The object the page's script reaches as "isphone"; tests call its methods directly, as a
        // page would.
        return (WebviewInterfaceUtil) shadowOf(page.mWebView).getJavascriptInterface("isphone");
    }

    private static String lastUrl(ISFirstWebviewActivity page) {
        // This includes javascript: URLs, so the callbacks the app pushes into the page show up
        // here.
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    /** The text of the app's toast (ToastUtil shows its own view 200 ms after the call). */
    private static String lastToast() {
        // Idling the main looper for 250 ms lets the 200 ms delay run out before the toast is
        // read; the text comes from the app's own toast view, not from the toast's default text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView().findViewById(R.id.toast_message)).getText());
    }

    /**
     * Drains the queue of started activities and throws away entries for other classes, so each
     * intent can be taken only once; it returns null when nothing matches.
     */
    private static Intent nextStarted(Activity activity, Class<?> target) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Another app on the device that handles the action for the scheme (a browser, the dialer, WeChat ...). */
    private static void installHandler(String action, String scheme) {
        Application app = RuntimeEnvironment.getApplication();
        // Package name taken from the scheme, or "camera" when there is no scheme, so each
        // simulated app gets its own component.
        String name = "other.app." + (scheme == null ? "camera" : scheme);
        ComponentName c = new ComponentName(name, name + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(action);
        // An implicit startActivity only matches filters that have CATEGORY_DEFAULT; BROWSABLE
        // also lets links with the scheme resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // A null scheme leaves the filter without data, which is needed for data-less actions such
        // as image capture.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(c, filter);
    }

    private static File writeFile(String name, String content) throws Exception {
        // Written into the cache dir, replacing any earlier file with the same name; empty content
        // gives the zero-length file the failed-upload test relies on.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    // ------------------------------------------------------------------ 1. opening a module

    @Test
    public void homeModuleOpensWithTeacherViewnameAndTokenHeaders() throws Exception {
        TabActivity tab = home("zhanglaoshi", "123456");
        GridView grid = tab.findViewById(R.id.first_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // 课表 (curriculum.view)
        ISFirstWebviewActivity web = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                nextStarted(tab, ISFirstWebviewActivity.class)).setup().get();

        ShadowWebView shadow = shadowOf(web.mWebView);
        // For a teacher, the module's view name is expected to become teachercurriculum.view,
        // followed by the school and user ids.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(
                "http://app.school-service.example:8084/isschool/phone/teachercurriculum.view?sl_id=10001&userid=T1001&"));
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        // The token key is the first 16 characters of the MD5 of "isphone" plus the timestamp
        // header. The token decrypted with it is JSON holding the same school and user ids as the
        // URL.
        String key = MDCodingUtil.md5Coding("isphone" + headers.get("isapp-timestamp")).substring(0, 16);
        JSONObject token = new JSONObject(AESCodingUtils.aES128Decrypt(headers.get("isapp-token"), key));
        assertEquals("10001", token.getString("sl_id"));
        assertEquals("T1001", token.getString("userid"));
        assertEquals("1", headers.get("isapp-proversion"));
    }

    @Test
    public void homeFeedbackOpensThePlainContainerWithTokenHeaders() {
        TabActivity tab = home("zhanglaoshi", "123456");
        // The feedback entry opens the plain container, not the first one, but still sends the
        // token header.
        tab.findViewById(R.id.rl_contact_feedback).performClick();
        ISNormalWebviewActivity web = Robolectric.buildActivity(ISNormalWebviewActivity.class,
                nextStarted(tab, ISNormalWebviewActivity.class)).setup().get();
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.is_webview));
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(
                "http://app.school-service.example:8084/isschool/phone/feedback.view?sl_id=10001&userid=T1001&"));
        assertNotNull(shadow.getLastAdditionalHttpHeaders().get("isapp-token"));
    }

    @Test
    public void urlAndParturlGetUserAndAppParameters() {
        ISFirstWebviewActivity byUrl = openPage("http://school.example/h5/list.html#top", "a=1");
        // The app's parameters are inserted before the fragment "#top", while the caller's param
        // and an empty type come after it.
        assertTrue(lastUrl(byUrl), lastUrl(byUrl).matches(
                "http://school\\.example/h5/list\\.html\\?sl_id=10001&userid=T1001&t=.*&sys=android&.*#top&a=1&type="));
        // A parturl is joined to the server's base path; a param that already starts with "&" is
        // appended as is, followed by "&type=".
        ISFirstWebviewActivity byPart = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ISFirstWebviewActivity.class)
                        .putExtra("parturl", "/phone/notice.view").putExtra("param", "&id=7")).setup().get();
        assertTrue(lastUrl(byPart), lastUrl(byPart).startsWith(
                "http://app.school-service.example:8084/isschool/phone/notice.view?sl_id=10001&userid=T1001&"));
        assertTrue(lastUrl(byPart).endsWith("&id=7&type="));
    }

    @Test
    public void linkWithoutLoginGoesToTermsAndOpensAfterLogin() {
        // Terms are agreed but there is no login. The deep link carries the page URL encoded as
        // its url query parameter.
        LoginTestSupport.agreeTermsAndInitSDK();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("isapp://webview?url=" + Uri.encode(PAGE)));
        ISFirstWebviewActivity web = Robolectric.buildActivity(ISFirstWebviewActivity.class, link).setup().get();
        // Without a session, the page closes itself and starts the terms screen; the link is kept,
        // because after login TabActivity opens the page with the same URL.
        assertTrue(web.isFinishing());
        assertNotNull(nextStarted(web, TacticsAgreeActvity.class));

        Intent tabIntent = LoginTestSupport.login("zhanglaoshi", "123456");
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, tabIntent).setup().get();
        Intent open = nextStarted(tab, ISFirstWebviewActivity.class);
        assertEquals(PAGE, open.getStringExtra("url"));
    }

    @Test
    public void linkToAPageOutsideTheSchoolServerOpensNothing() {
        LoginTestSupport.agreeTermsAndInitSDK();
        // A page on another host: after login nothing is opened, and even while logged in, both
        // the first and the back container close at once for such a link.
        String other = Uri.encode("http://elsewhere.example/h5/a.html");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("isapp://webview?url=" + other));
        Robolectric.buildActivity(ISFirstWebviewActivity.class, link).setup();
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, LoginTestSupport.login("zhanglaoshi", "123456")).setup().get();
        assertNull(nextStarted(tab, ISFirstWebviewActivity.class));

        assertTrue(Robolectric.buildActivity(ISFirstWebviewActivity.class, link).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ISBackWebviewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("isapp://backwebview?url=" + other))).setup().get().isFinishing());
    }

    // ------------------------------------------------------------------ 2. the isphone bridge

    @Test
    public void scanResultGoesBackToThePageThroughISCallback() {
        ISFirstWebviewActivity page = openPage(PAGE, "a=1");
        // scanQRCode opens ScanQrcodeActivity for result; its scan_extra, when it is JSON, goes
        // into ISCallback unquoted.
        bridge(page).scanQRCode("{}");
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ScanQrcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(10598, scan.requestCode);
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scan_extra", "{\"a\":1}"));
        assertEquals("javascript:ISCallback({\"a\":1})", lastUrl(page));
    }

    @Test
    public void scannedPlainTextReachesThePagesAsAString() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        // Plain text is expected to come back as a JSON string in quotes.
        bridge(page).scanQRCode("{}");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("scan_extra", "class-3-2"));
        assertEquals("javascript:ISCallback(\"class-3-2\")", lastUrl(page));

        ISBackWebviewActivity back = Robolectric.buildActivity(ISBackWebviewActivity.class,
                ISBackWebviewActivity.getIntentWithUrl(page, PAGE, "", "1")).setup().get();
        // The back container keeps its pages as WebViews inside layout_webview, and the first
        // child is the opening page.
        WebView web = (WebView) ((ViewGroup) back.findViewById(R.id.layout_webview)).getChildAt(0);
        ((WebviewInterfaceUtil) shadowOf(web).getJavascriptInterface("isphone")).scanQRCode("{}");
        shadowOf(back).receiveResult(shadowOf(back).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("scan_extra", "class-3-2"));
        // The back container is expected to use evaluateJavascript without the javascript: prefix,
        // while the first container loads a javascript: URL.
        assertEquals("ISCallback(\"class-3-2\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void eachDownloadOfThePageGetsItsOwnFile() {
        // Write permission is granted so that the download is not held back by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).downloadShare(FILE_URL, "校历.pdf");
        // The second download asks for an id the server lacks; both show their own confirm dialog,
        // so the test picks the one naming the first file rather than the latest dialog.
        bridge(page).downloadShare(FILE_URL.replace("calendar", "gone"), "gone.pdf");
        Dialog first = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ISAlertDialog
                && ((ISAlertDialog) d).getMessage().contains("校历.pdf")).findFirst().get();
        first.findViewById(R.id.PositiveBtn).performClick();
        File saved = new File(page.getExternalFilesDir(null).getAbsolutePath() + ISConstant.FILE_SAVE_DIR_USER + "/file/校历.pdf");
        // The download runs asynchronously, so the test polls until the saved file has content.
        assertTrue(LoginTestSupport.waitFor(() -> saved.length() > 0));
    }

    @Test
    public void pageOptionButtonsOpenAMenuWhoseChoiceReloadsThePage() throws Exception {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        Object bridge = bridge(page);
        // getOptBtn is fetched by reflection and called as the page would call it. Its argument is
        // a comma-separated list of label, value pairs, so "全部,0,未读,1" gives two menu entries.
        Method getOptBtn = bridge.getClass().getMethod("getOptBtn", String.class);
        getOptBtn.setAccessible(true);
        getOptBtn.invoke(bridge, "全部,0,未读,1");
        // Idling lets the posted task that shows the option button run before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        View opt = page.findViewById(R.id.optionBtn);
        assertEquals(View.VISIBLE, opt.getVisibility());
        opt.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Choosing entry 1 takes the value "1": the page is replaced with its own URL plus fresh
        // parameters ending in type=1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:;window.location.replace('" + PAGE + "?"));
        assertTrue(lastUrl(page), lastUrl(page).endsWith("&type=1');"));
    }

    @Test
    public void alertFromThePageClosesItOnConfirm() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).showAlert("x");
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the app's not_dutyTeacher text, not the string the page passed, and
        // confirming finishes the page.
        assertEquals(page.getString(R.string.not_dutyTeacher), dialog.getMessage());
        dialog.findViewById(R.id.PositiveBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bigImageAndBrowserAreOpenedForThePage() {
        // A handler for http links is needed, because openBrowser's ACTION_VIEW must resolve to
        // another app.
        installHandler(Intent.ACTION_VIEW, "http");
        ISFirstWebviewActivity page = openPage(PAGE, "");
        // The urllist array and the position are expected to reach the viewer as its urllist and
        // position extras.
        bridge(page).showBigImage("{\"urllist\":[\"http://school.example/a.png\",\"http://school.example/b.png\"],\"position\":1}");
        Intent big = nextStarted(page, BigPhotoViewActivity.class);
        assertEquals(2, big.getStringArrayListExtra("urllist").size());
        assertEquals(1, big.getIntExtra("position", 0));

        bridge(page).openBrowser("http://school.example/x.html");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("http://school.example/x.html"), browser.getData());
        // After returning from the browser, the page is expected to be finishing.
        backToPage();
        assertTrue(page.isFinishing());
    }

    @Test
    public void photoTakenForThePageIsUploadedAndShown() throws Exception {
        // Camera and storage permissions are granted so that takePhoto does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).takePhoto("u-1");
        // The camera is started asynchronously, so the test waits with peek, which leaves the
        // entry in the queue for the get that follows.
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = writeFile("photo.jpg", "jpeg");
        // camera_extra echoes the id given to takePhoto; file_type 1 marks a photo. The upload
        // goes to the local server, and showZp then gets the name, the local absolute path and the
        // server URL.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent()
                .putExtra("file_type", 1).putExtra("file_path", photo.getPath()).putExtra("camera_extra", "u-1"));
        assertTrue(LoginTestSupport.waitFor(() -> lastUrl(page).startsWith("javascript:showZp")));
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:showZp('photo.jpg','" + photo.getAbsolutePath() + "','http://"));
    }

    @Test
    public void payResultCallsReturnShowOnThePage() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).pay("{\"content\":\"课程\",\"price\":\"0.01\",\"payfor\":\"STUDY\",\"attach\":{\"productUUid\":\"p-9\"}}");
        // The pay JSON opens PayAllActivity with request code 58285; a result with payfor STUDY
        // has its productUUid passed to returnShow.
        ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PayAllActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(58285, pay.requestCode);
        shadowOf(page).receiveResult(pay.intent, Activity.RESULT_OK,
                new Intent().putExtra("payfor", "STUDY").putExtra("productUUid", "p-9"));
        assertEquals("javascript:;returnShow('p-9')", lastUrl(page));
    }

    @Test
    public void recordedAudioIsShownOnThePage() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).recordAudio("u-2", "");
        ShadowActivity.IntentForResult rec = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AudioRecordActivity.class.getName(), rec.intent.getComponent().getClassName());
        // The result list holds, in order, a JSON string with fileName, localUrl and url, the
        // length as a Long, and the size text.
        ArrayList<Object> result = new ArrayList<>();
        result.add("{\"fileName\":\"a.mp3\",\"localUrl\":\"/sd/a.mp3\",\"url\":\"http://s/a.mp3\"}");
        result.add(12L);
        result.add("1.00KB");
        shadowOf(page).receiveResult(rec.intent, Activity.RESULT_OK, new Intent().putExtra("result", result).putExtra("type", 1));
        // The expected call, traced: name a.mp3, local path, URL, type 1 as the fourth argument,
        // an empty fifth, size 1.00KB, then the length 12 last.
        assertEquals("javascript:showZp('a.mp3','/sd/a.mp3','http://s/a.mp3','1','','1.00KB','12')", lastUrl(page));
    }

    @Test
    public void pickedMp3IsUploadedAndShownOnThePage() throws Exception {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).selectAudio("u-3", "");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // selectAudio uses the activity's SELECT_AUDIO request code; the chosen file comes back as
        // the path extra and is uploaded before showZp is called.
        assertEquals(ISFirstWebviewActivity.SELECT_AUDIO, pick.requestCode);
        File mp3 = writeFile("song.mp3", "ID3 audio");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", mp3.getPath()));
        assertTrue(LoginTestSupport.waitFor(() -> lastUrl(page).startsWith("javascript:showZp")));
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:showZp('song.mp3','" + mp3.getAbsolutePath() + "','http://"));
    }

    @Test
    public void refreshReloadsThePage() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).refresh();
        // Exactly one reload per refresh call.
        assertEquals(1, shadowOf(page.mWebView).getReloadInvocations());
    }

    /** What AliPay broadcasts after Alipay's answer (here: paid, as a test may set it). */
    private static Intent alipayAnswer(String status, String tradeNo, String payFrom, String payId) {
        HashMap<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // The trade number sits inside alipay_trade_app_pay_response in the JSON result string.
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"trade_no\":\"" + tradeNo + "\"}}");
        result.put("memo", "");
        return new Intent("com.is.pay").putExtra("aliresult", "").putExtra("payname", "课程").putExtra("payid", payId)
                .putExtra("payuserid", "u-1").putExtra("price", "0.01").putExtra("paytype", "支付宝")
                .putExtra("payFrom", payFrom).putExtra("addressId", "").putExtra("payresult", result);
    }

    @Test
    public void alipayPaymentIsRegisteredAndThePageToldOfIt() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        // Status 9000 with payFrom pay_from_is_learn is expected to call returnShow with the
        // payid; pay_from_jifen is expected to call paySuccess instead.
        BroadcastUtil.sendIsBroadcast(page, alipayAnswer("9000", "2024T1", "pay_from_is_learn", "course-1"));
        assertTrue(LoginTestSupport.waitFor(() -> "javascript:;returnShow('course-1')".equals(lastUrl(page))));
        BroadcastUtil.sendIsBroadcast(page, alipayAnswer("9000", "2024T2", "pay_from_jifen", "goods-2"));
        assertTrue(LoginTestSupport.waitFor(() -> "javascript:;paySuccess()".equals(lastUrl(page))));
    }

    @Test
    public void pickedMp4IsUploadedAndShownOnThePage() throws Exception {
        // A picker for content URIs is installed so that selectVideo's ACTION_PICK resolves; the
        // result hands back a file URI as its data.
        installHandler(Intent.ACTION_PICK, "content");
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).selectVideo("u-4", "");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ISFirstWebviewActivity.SELECT_VIDEO, pick.requestCode);
        File mp4 = writeFile("clip.mp4", "video");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        assertTrue(LoginTestSupport.waitFor(() -> lastUrl(page).startsWith("javascript:showZp")));
        assertTrue(lastUrl(page), lastUrl(page).startsWith("javascript:showZp('clip.mp4','" + mp4.getAbsolutePath() + "','http://"));
    }

    // ------------------------------------------------------------------ 3. URL schemes and flags

    @Test
    public void newtabOpensImagesInTheViewerAndPagesInANewContainer() {
        ISFirstWebviewActivity page = openPage(PAGE, "a=1");
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // A link with the newtab: prefix is handled by the app and not loaded by the WebView: an
        // image goes to BigPhotoViewActivity, and any other page opens in a new first container
        // with the prefix removed.
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "newtab:http://h/a.png"));
        assertNotNull(nextStarted(page, BigPhotoViewActivity.class));
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "newtab:http://h/b.html"));
        assertEquals("http://h/b.html", nextStarted(page, ISFirstWebviewActivity.class).getStringExtra("url"));
    }

    @Test
    public void telWeixinAndAlipayLinksAreHandedToOtherApps() {
        // tel links are expected as ACTION_CALL, which needs CALL_PHONE; weixin and alipays links
        // are handed on as ACTION_VIEW with their own scheme.
        installHandler(Intent.ACTION_CALL, "tel");
        installHandler(Intent.ACTION_VIEW, "weixin");
        installHandler(Intent.ACTION_VIEW, "alipays");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ISFirstWebviewActivity page = openPage(PAGE, "");
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "tel:13800000001"));
        assertEquals(Intent.ACTION_CALL, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(page.mWebView, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin", shadowOf(page).getNextStartedActivity().getData().getScheme());
        client.shouldOverrideUrlLoading(page.mWebView, "alipays://platformapi/startApp?appId=1");
        assertEquals("alipays", shadowOf(page).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void pageFlagsShowButtonsHideTheTitleAndSkipRefresh() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // Query flags: optbtn=1 and editbtn=1 show the buttons, navi=0 hides the title bar, and
        // refresh=false stops the reload when the page resumes.
        String url = PAGE + "?optbtn=1&editbtn=1&navi=0&refresh=false";
        client.onPageStarted(page.mWebView, url, null);
        client.onPageFinished(page.mWebView, url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.optionBtn).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.editBtn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.web_title_layout).getVisibility());
        backToPage();
        assertEquals(0, shadowOf(page.mWebView).getReloadInvocations());

        // navi=1 brings the title back, and without refresh=false the next resume reloads, so the
        // count goes from 0 to 1.
        String navi = PAGE + "?navi=1";
        client.onPageStarted(page.mWebView, navi, null);
        client.onPageFinished(page.mWebView, navi);
        assertEquals(View.VISIBLE, page.findViewById(R.id.web_title_layout).getVisibility());
        backToPage();
        assertEquals(1, shadowOf(page.mWebView).getReloadInvocations());
    }

    @Test
    public void fileInputOfThePageGetsTheChosenFile() throws Exception {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        // A holder array so the callback lambda can store the URIs it is given.
        Uri[][] chosen = new Uri[1][];
        shadowOf(page.mWebView).getWebChromeClient().onShowFileChooser(page.mWebView, uris -> chosen[0] = uris,
                chooser("file/*", false));
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.obvalia.fileSelector", pick.intent.getAction());
        File doc = writeFile("plan.pdf", "%PDF");
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", doc.getPath()));
        assertEquals(1, chosen[0].length);
        assertTrue(chosen[0][0].toString(), chosen[0][0].toString().endsWith("plan.pdf"));
    }

    @Test
    public void landscapePageFileInputIsAnsweredAgainAfterAChosenFile() throws Exception {
        LoginTestSupport.login("zhanglaoshi", "123456");
        ISLandscapeWebviewActivity page = Robolectric.buildActivity(ISLandscapeWebviewActivity.class,
                ISLandscapeWebviewActivity.getIntentWithUrl(RuntimeEnvironment.getApplication(), PAGE, "")).setup().get();
        WebChromeClient chrome = shadowOf(page.mWebView).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(page.mWebView, uris -> chosen[0] = uris, chooser("file/*", false));
        // In the landscape container, the chooser first shows a popup, and its pick-file button
        // starts the selector.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_file).performClick();
        File doc = writeFile("plan.pdf", "%PDF");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", doc.getPath()));
        assertEquals(1, chosen[0].length);

        // the next time the user closes the menu without choosing
        chrome.onShowFileChooser(page.mWebView, uris -> chosen[0] = uris, chooser("file/*", false));
        // Dismissing the popup without a choice must still answer the callback, with null, so the
        // page can ask again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(null, chosen[0]);
    }

    private static WebChromeClient.FileChooserParams chooser(String type, boolean capture) {
        // Minimal chooser parameters: one accept type, MODE_OPEN and the capture flag; title,
        // filename hint and createIntent are null.
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return capture;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void cameraInputOfThePageGetsTheTakenPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera app handling image capture with no data scheme; external storage is reported as
        // mounted for the photo file.
        installHandler(MediaStore.ACTION_IMAGE_CAPTURE, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ISFirstWebviewActivity page = openPage(PAGE, "");
        Uri[][] chosen = new Uri[1][];
        shadowOf(page.mWebView).getWebChromeClient().onShowFileChooser(page.mWebView, uris -> chosen[0] = uris, chooser("image/*", true));
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture intent names the output file through EXTRA_OUTPUT; the test writes a 40×30
        // JPEG into FILE_PATH_SYSTEM_IMAGE under that URI's last path segment.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo to the file that the FileProvider uri names
        try (OutputStream out = new FileOutputStream(new File(ISConstant.FILE_PATH_SYSTEM_IMAGE, output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The provider is registered under MediaStore.AUTHORITY before the result arrives, so the
        // app's insert lands here.
        DeviceMediaStore gallery = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // The camera result carries no data; the app must find the photo from the output it chose
        // itself.
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(LoginTestSupport.waitFor(() -> chosen[0] != null));
        assertEquals(1, chosen[0].length);
        assertEquals("image/jpeg", gallery.inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    /**
     * The device's media store as an app targeting API 29 sees it (it takes the file path; Robolectric's own fake
     * refuses _data as for apps under scoped storage); the photo taken for the page is announced to it.
     */
    public static class DeviceMediaStore extends MediaStoreProvider {
        /**
         * The values from the last insert, or null if insert was never called.
         */
        ContentValues inserted;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String type = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
            // A missing or wildcard MIME type is refused, so the app must give a concrete type
            // such as image/jpeg.
            if (type == null || type.contains("*")) {
                throw new IllegalArgumentException("Unsupported MIME type " + type);
            }
            inserted = values;
            // The returned URI gets id 1 appended to the given URI.
            return ContentUris.withAppendedId(uri, 1);
        }
    }

    @Test
    public void backContainerStacksLinkedPagesAndBackRemovesThem() {
        TabActivity tab = home("zhanglaoshi", "123456");
        GridView grid = tab.findViewById(R.id.first_grid);
        // The second home item opens the back container, which starts with one WebView.
        grid.performItemClick(grid.getChildAt(1), 1, 1); // 通知 (news.view)
        ISBackWebviewActivity back = Robolectric.buildActivity(ISBackWebviewActivity.class,
                nextStarted(tab, ISBackWebviewActivity.class)).setup().get();
        ViewGroup stack = back.findViewById(R.id.layout_webview);
        assertEquals(1, stack.getChildCount());
        WebView first = (WebView) stack.getChildAt(0);
        assertTrue(shadowOf(first).getLastLoadedUrl().contains("/phone/news.view?sl_id=10001&userid=T1001&"));

        String detail = "http://app.school-service.example:8084/isschool/phone/newsDetail.view?id=3";
        // A link to the school server is intercepted and opened as a new WebView stacked on top.
        assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, detail));
        assertEquals(2, stack.getChildCount());
        assertEquals(detail, shadowOf((WebView) stack.getChildAt(1)).getLastLoadedUrl());

        // Back removes the top WebView first; only when one is left does it finish the activity.
        back.findViewById(R.id.titleBack).performClick();
        assertEquals(1, stack.getChildCount());
        assertFalse(back.isFinishing());
        back.findViewById(R.id.titleBack).performClick();
        assertTrue(back.isFinishing());
    }

    @Test
    public void backContainerHandsPhoneLinksOnAndOpensLinkedPagesWithTokenHeaders() {
        // In the back container, tel links go out as ACTION_VIEW rather than ACTION_CALL, and add
        // no WebView to the stack.
        installHandler(Intent.ACTION_VIEW, "tel");
        LoginTestSupport.login("zhanglaoshi", "123456");
        ISBackWebviewActivity back = Robolectric.buildActivity(ISBackWebviewActivity.class,
                ISBackWebviewActivity.getIntentWithUrl(RuntimeEnvironment.getApplication(), PAGE, "", "1")).setup().get();
        ViewGroup stack = back.findViewById(R.id.layout_webview);
        WebView first = (WebView) stack.getChildAt(0);
        WebViewClient client = shadowOf(first).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(first, "tel:13800000001"));
        assertEquals(Uri.parse("tel:13800000001"), shadowOf(back).getNextStartedActivity().getData());
        assertEquals(1, stack.getChildCount());

        assertTrue(client.shouldOverrideUrlLoading(first, "http://app.school-service.example:8084/isschool/phone/newsDetail.view?id=3"));
        // The stacked page gets its own token header.
        Map<String, String> headers = shadowOf((WebView) stack.getChildAt(1)).getLastAdditionalHttpHeaders();
        assertTrue(String.valueOf(headers), headers != null && headers.containsKey("isapp-token"));
    }

    // ------------------------------------------------------------------ 4. attendance pages: phone ID and Wi-Fi

    private static void setPhoneId(String id) {
        // Sets ANDROID_ID, the value the send dialog shows as this phone's identifier.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private ISFirstWebviewActivity openAttendancePage() {
        // Opens the attendance view by its view name and keeps the controller for later lifecycle
        // calls.
        pageController = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                ISFirstWebviewActivity.getIntentWithViewName(RuntimeEnvironment.getApplication(), "dkkqNew.view", "", "1")).setup();
        return pageController.get();
    }

    /**
     * Waits for a showing ISAlertDialog other than before; passing null accepts any dialog, and
     * passing the previous one keeps a stale dialog from being returned.
     */
    private static ISAlertDialog waitForDialog(ISAlertDialog before) {
        assertTrue(LoginTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof ISAlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        return (ISAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void attendancePageBindsThisPhoneThenAnotherPhoneAsksTheAdmin() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        setPhoneId("PHONEA01");
        // The first open with an unbound phone asks to bind it; confirming leads to a send dialog
        // that ends with the phone id.
        ISFirstWebviewActivity page = openAttendancePage();
        ISAlertDialog check = waitForDialog(null);
        assertTrue(check.getMessage(), check.getMessage().contains("还没有绑定考勤手机"));
        check.findViewById(R.id.PositiveBtn).performClick();
        ISAlertDialog send = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(send.getMessage().endsWith("PHONEA01"));
        send.findViewById(R.id.PositiveBtn).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> "绑定成功，本机已是您的考勤手机".equals(lastToast())));
        assertFalse(page.isFinishing());

        // A second phone id for the same user is expected to be refused, with an offer to ask the
        // admin; the server keeps the request for the third open.
        setPhoneId("PHONEB02");
        openAttendancePage();
        ISAlertDialog other = waitForDialog(send);
        assertTrue(other.getMessage(), other.getMessage().contains("不是您绑定的考勤手机"));
        other.findViewById(R.id.PositiveBtn).performClick();
        ISAlertDialog toAdmin = (ISAlertDialog) ShadowDialog.getLatestDialog();
        toAdmin.findViewById(R.id.PositiveBtn).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> "本机标识已发给管理员，请等待审核".equals(lastToast())));

        // Reopening with the same second phone id now only reports the pending request.
        openAttendancePage();
        ISAlertDialog pending = waitForDialog(toAdmin);
        assertEquals("本机的更换申请已发给管理员，请等待审核。", pending.getMessage());
    }

    @Test
    public void attendanceMenuSendsTheConnectedWifiToTheAdmin() throws Exception {
        LoginTestSupport.login("zhanglaoshi", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions, a connected Wi-Fi network and a WifiInfo with BSSID and quoted
        // SSID are set up, which is what the Wi-Fi entry reads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf(wifi).setSSID("\"school-wifi\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        setPhoneId("");
        ISFirstWebviewActivity page = openAttendancePage();
        Object bridge = bridge(page);
        Method getOptBtn = bridge.getClass().getMethod("getOptBtn", String.class);
        getOptBtn.setAccessible(true);
        // Two menu entries; position 1 is the Wi-Fi one, and its dialog asks for a place name
        // before sending.
        getOptBtn.invoke(bridge, "发送本机标识,0,发送Wi-Fi,1");
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.optionBtn).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getEditView().setText("三楼办公室");
        dialog.findViewById(R.id.PositiveBtn).performClick();
        assertTrue(LoginTestSupport.waitFor(() -> "Wi-Fi 信息已发给管理员".equals(lastToast())));
    }

    // ------------------------------------------------------------------ 5. file preview, recent and favourite files

    private static final String FILE_URL = "http://app.school-service.example:8084/isschool/data/phone/file/download.do?id=calendar";

    /**
     * Preview screen for the calendar file, with an online preview URL and an empty local path.
     */
    private static ISFilePreviewWebviewActivity preview() {
        return Robolectric.buildActivity(ISFilePreviewWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ISFilePreviewWebviewActivity.class)
                        .putExtra("url", "https://preview.example/onlinePreview?url=x")
                        .putExtra("fileName", "校历.pdf").putExtra("fileUrl", FILE_URL).putExtra("filePath", "")).setup().get();
    }

    /**
     * Opens the preview's option menu and clicks the entry at position; the tests note the entry
     * each position opens.
     */
    private static void chooseOption(ISFilePreviewWebviewActivity preview, int position) {
        preview.findViewById(R.id.optionBtn).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void previewDownloadsTheFileOnceAndOpensItInAnotherApp() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        // A handler for content URIs so the open-externally entry can hand the file to another
        // app.
        installHandler(Intent.ACTION_VIEW, "content");
        ISFilePreviewWebviewActivity preview = preview();
        assertEquals("https://preview.example/onlinePreview?url=x", shadowOf((WebView) preview.findViewById(R.id.is_webview)).getLastLoadedUrl());
        chooseOption(preview, 4); // 外部查看
        Intent[] open = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (open[0] = shadowOf(preview).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        // The saved file is expected in a subfolder named after the current year and month,
        // formatted yyyy_MM.
        String month = new SimpleDateFormat("yyyy_MM").format(new Date());
        File saved = new File(preview.getExternalFilesDir(null).getAbsolutePath() + ISConstant.FILE_SAVE_DIR_USER + "/file/" + month + "/校历.pdf");
        assertTrue(saved.getPath(), saved.isFile());

        // Stamping the modified time and checking it after a second open proves the file is
        // reused, not downloaded again.
        saved.setLastModified(1000);
        chooseOption(preview, 4);
        assertNotNull(shadowOf(preview).getNextStartedActivity());
        assertEquals(1000, saved.lastModified());
    }

    @Test
    public void fileAddedToFavouritesUnderItsNameIsListedAndPicked() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        ISFilePreviewWebviewActivity preview = preview();
        chooseOption(preview, 3); // 添加收藏
        ISAlertDialog name = waitForDialog(null);
        // The name dialog starts with the file's own name; the favourite is saved under the edited
        // name.
        assertEquals("校历.pdf", name.getEditView().getText().toString());
        name.getEditView().setText("2024校历.pdf");
        name.findViewById(R.id.PositiveBtn).performClick();
        ISAlertDialog done = waitForDialog(name);
        assertEquals("收藏成功", done.getMessage());

        FileFavoritesActivity favourites = Robolectric.buildActivity(FileFavoritesActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.rv_file)).getRefreshableView();
        // The list counts one extra entry ahead of the data (an empty list counts 1, as the
        // empty-favourites test shows), so the first file is at position 1.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter().getCount() > 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Picking a favourite returns its name, type pdf and server download path as the result
        // and finishes the screen.
        Intent picked = shadowOf(favourites).getResultIntent();
        assertEquals("2024校历.pdf", picked.getStringExtra("fileName"));
        assertEquals("pdf", picked.getStringExtra("fileType"));
        assertTrue(picked.getStringExtra("filePath").contains("/data/phone/file/download.do?id="));
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void recentFilesListEachOpenedFileOnceAndReopenIt() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        // Opening the same file twice must still list it only once.
        preview();
        ISFilePreviewWebviewActivity preview = preview();
        chooseOption(preview, 0); // 最近打开
        LatelyFileListActivity lately = Robolectric.buildActivity(LatelyFileListActivity.class,
                nextStarted(preview, LatelyFileListActivity.class)).setup().get();
        ListView list = lately.findViewById(R.id.list_file);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent reopen = nextStarted(lately, ISFilePreviewWebviewActivity.class);
        assertEquals(FILE_URL, reopen.getStringExtra("fileUrl"));
        assertEquals("校历.pdf", reopen.getStringExtra("fileName"));
    }

    @Test
    public void recentFileWithAChineseNameOpensThePreviewOfThatFile() throws Exception {
        LoginTestSupport.login("zhanglaoshi", "123456");
        String file = "http://app.school-service.example:8084/isschool/upload/课程表.docx";
        // fileLately holds records that each begin with a newline, with URL, time and name
        // separated by tabs.
        com.obvalia.base.Utils.SPUtils.put(RuntimeEnvironment.getApplication(), "fileLately", "\n" + file + "\t2024-04-01 08:00\t课程表.docx");
        LatelyFileListActivity lately = Robolectric.buildActivity(LatelyFileListActivity.class).setup().get();
        ListView list = lately.findViewById(R.id.list_file);
        list.performItemClick(list.getChildAt(0), 0, 0);
        String url = nextStarted(lately, ISFilePreviewWebviewActivity.class).getStringExtra("url");
        // The preview URL's url parameter is URL-encoded Base64 of the UTF-8 file URL; decoding
        // both layers must give back the Chinese-named URL unchanged.
        String param = java.net.URLDecoder.decode(url.substring(url.indexOf("?url=") + 5), "UTF-8");
        assertEquals(file, new String(java.util.Base64.getMimeDecoder().decode(param), "UTF-8"));
    }

    @Test
    public void fileForwardedToChatOpensTheChatWithTheFile() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        ISFilePreviewWebviewActivity preview = preview();
        chooseOption(preview, 1); // 文件转发
        Intent[] chat = new Intent[1];
        assertTrue(LoginTestSupport.waitFor(() -> (chat[0] = nextStarted(preview, ChatActivity.class)) != null));
        // Forwarding leaves its request in ChatShareUtil's static fields, which the chat screen
        // reads: the flag, the fileMsg type and data ending with the file name.
        assertTrue(ChatShareUtil.NEED_SEND_TO_CHAT);
        assertEquals("fileMsg", ChatShareUtil.MSG_TYPE_NEED_SEND);
        assertTrue(ChatShareUtil.MSG_DATA_NEED_SEND.endsWith("校历.pdf"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void favouritesWithNothingSavedSayThereIsNoMore() {
        // A user with no saved files; the toast reports that there is no more data, and the list
        // holds only its extra entry.
        LoginTestSupport.login("lixiaoming_jz", "li8888");
        FileFavoritesActivity favourites = Robolectric.buildActivity(FileFavoritesActivity.class).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> "没有更多数据了".equals(lastToast())));
        assertEquals(0, ((PullToRefreshListView) favourites.findViewById(R.id.rv_file)).getRefreshableView().getAdapter().getCount() - 1);
    }

    @Test
    public void missingFileIsReportedAndNothingIsSaved() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        ISFilePreviewWebviewActivity preview = Robolectric.buildActivity(ISFilePreviewWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ISFilePreviewWebviewActivity.class)
                        .putExtra("url", "https://preview.example/onlinePreview?url=y")
                        .putExtra("fileName", "gone.pdf").putExtra("fileUrl", FILE_URL.replace("calendar", "gone"))).setup().get();
        chooseOption(preview, 3);
        assertTrue(LoginTestSupport.waitFor(() -> "文件不存在".equals(lastToast())));
        // startServer clears the download table, so any row for the missing URL would have come
        // from this test.
        assertEquals(0, BaseApplication.getDaoSession(preview).queryBuilder(DBDownloadFile.class)
                .where(DownloadFileDao.Properties.url.eq(FILE_URL.replace("calendar", "gone"))).list().size());
    }

    // ------------------------------------------------------------------ 6. contacts and switch screens

    @Test
    public void homeContactsOpenThePhoneContactScreen() {
        TabActivity tab = home("zhanglaoshi", "123456");
        GridView grid = tab.findViewById(R.id.first_grid);
        // Contacts is the last item in the home grid.
        int contacts = grid.getAdapter().getCount() - 1; // 通讯录 (MailListViewController)
        grid.performItemClick(grid.getChildAt(contacts), contacts, contacts);
        PhonePersonMVPActivity person = Robolectric.buildActivity(PhonePersonMVPActivity.class,
                nextStarted(tab, PhonePersonMVPActivity.class)).setup().get();
        // The contact screen hides the web title and hosts PhoneContactFragment with needBack set.
        assertEquals(View.GONE, person.findViewById(R.id.web_title_layout).getVisibility());
        Fragment fragment = person.getSupportFragmentManager().findFragmentById(R.id.frame_chat_friend);
        assertTrue(fragment instanceof PhoneContactFragment);
        assertTrue(fragment.getArguments().getBoolean("needBack"));
    }

    @Test
    public void phoneContactScreenKeepsOneListWhenRecreatedAndTitlesTheChosenGroup() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        ActivityController<PhonePersonMVPActivity> controller = Robolectric.buildActivity(PhonePersonMVPActivity.class).setup();
        controller.recreate(); // e.g. after rotation
        PhonePersonMVPActivity person = controller.get();
        // After recreate there must be exactly one PhoneContactFragment; adding a new one on top
        // of the restored one would give two.
        long lists = person.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PhoneContactFragment).count();
        assertEquals(1, lists);
        View page = person.getSupportFragmentManager().findFragmentById(R.id.frame_chat_friend).getView();
        // The group selector gets its click listener only after data loads, so the test waits for
        // it.
        assertTrue(LoginTestSupport.waitFor(() -> page.findViewById(R.id.groupSelect).hasOnClickListeners()));
        page.findViewById(R.id.groupSelect).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_data)).performItemClick(1); // 教师
        assertEquals("教师", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void switchScreenShowsMineThenTeacherAndStudentPages() {
        TabActivity tab = home("zhanglaoshi", "123456");
        // With checkActivities on, startActivity fails for activities the manifest does not
        // declare, so this also checks that SwitchActivity is declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SwitchActivity.startActivity(tab);
        SwitchActivity sw = Robolectric.buildActivity(SwitchActivity.class, nextStarted(tab, SwitchActivity.class)).setup().get();
        assertTrue(sw.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MySwitchFragment);
        sw.findViewById(R.id.btn_teacher).performClick();
        // Fragment transactions commit asynchronously; idling applies them before the tags are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.getSupportFragmentManager().findFragmentByTag("wenda") instanceof TeacherFragments);
        assertTrue(sw.getSupportFragmentManager().findFragmentByTag("mydatas").isHidden());
        sw.findViewById(R.id.btn_student).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sw.getSupportFragmentManager().findFragmentByTag("wenda").isHidden());
        assertFalse(sw.getSupportFragmentManager().findFragmentByTag("zhishi").isHidden());
        sw.findViewById(R.id.titleBack).performClick();
        assertTrue(sw.isFinishing());
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void viewnamesAreRewrittenForTheirPages() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        installHandler(Intent.ACTION_VIEW, "http");
        Application app = RuntimeEnvironment.getApplication();
        String site = "http://app.school-service.example:8084/isschool/phone/";
        // booth.view is expected to open add.view, with rffid=phone appended after the param and
        // type.
        ISFirstWebviewActivity booth = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                ISFirstWebviewActivity.getIntentWithViewName(app, "booth.view", "b=1", "1")).setup().get();
        assertTrue(lastUrl(booth).startsWith(site + "add.view?"));
        assertTrue(lastUrl(booth).endsWith("&b=1&type=&rffid=phone"));
        // classlog2.view becomes classlog.view with type=2.
        ISFirstWebviewActivity log = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                ISFirstWebviewActivity.getIntentWithViewName(app, "classlog2.view", "", "1")).setup().get();
        assertTrue(lastUrl(log).startsWith(site + "classlog.view?"));
        assertTrue(lastUrl(log).endsWith("&type=2"));
        // pageonline.view is handed to a browser with the full URL, and the container finishes.
        ISFirstWebviewActivity online = Robolectric.buildActivity(ISFirstWebviewActivity.class,
                ISFirstWebviewActivity.getIntentWithViewName(app, "pageonline.view", "", "1")).setup().get();
        assertTrue(online.isFinishing());
        assertTrue(shadowOf(online).getNextStartedActivity().getData().toString().startsWith(site + "pageonline.view?"));
    }

    @Test
    public void anotherOpenOfTheTopPageLoadsTheNewAddress() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        // A new intent for the page already open makes it load the new address, with fresh user
        // parameters and the new param.
        pageController.newIntent(ISFirstWebviewActivity.getIntentWithUrl(page, "http://school.example/h5/b.html", "b=2", "1"));
        assertTrue(lastUrl(page), lastUrl(page).startsWith("http://school.example/h5/b.html?sl_id=10001&userid=T1001&"));
        assertTrue(lastUrl(page).endsWith("&b=2&type="));
    }

    @Test
    public void refusingToBindThePhoneClosesTheAttendancePage() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        setPhoneId("PHONEC03");
        ISFirstWebviewActivity page = openAttendancePage();
        // Declining the bind dialog finishes the attendance page.
        waitForDialog(null).findViewById(R.id.NegativeBtn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedUploadOfAPhotoIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ISFirstWebviewActivity page = openPage(PAGE, "");
        bridge(page).takePhoto("u-5");
        assertTrue(LoginTestSupport.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null));
        // An empty photo file makes the upload fail; the app shows a toast and does not call
        // showZp.
        File empty = writeFile("empty.jpg", "");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("file_type", 1).putExtra("file_path", empty.getPath()).putExtra("camera_extra", "u-5"));
        assertTrue(LoginTestSupport.waitFor(() -> "上传失败".equals(lastToast())));
        assertFalse(lastUrl(page).startsWith("javascript:showZp"));
    }

    @Test
    public void cancelledAlipayPaymentIsOnlyReported() {
        ISFirstWebviewActivity page = openPage(PAGE, "");
        // Status 6001 is expected to show the cancel toast only, leaving the last loaded URL
        // unchanged.
        String before = lastUrl(page);
        BroadcastUtil.sendIsBroadcast(page, alipayAnswer("6001", "", "pay_from_is_learn", "course-1"));
        assertTrue(LoginTestSupport.waitFor(() -> "支付已取消".equals(lastToast())));
        assertEquals(before, lastUrl(page));
    }
}
