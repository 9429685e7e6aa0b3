/*
 * Tests TabActivity after a real login against a local SchoolServer on port 8084: the tab bar,
 * what each tab shows, the home grid, red dots, reminders, the chat badge and the back key. The
 * slot and name ID arrays run in parallel, index for index. tabNames reads only the visible slots,
 * while openTab clicks a slot by its fixed index and then idles the main looper. shownWebPage
 * walks the view tree depth first and returns the last loaded address of the first shown WebView.
 * setUp clears StartScreens' static last-tap time, because the screens ignore taps within 500 ms
 * of the last one.
 */
package com.example.is.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.StartScreens;
import com.example.is.activities.TabActivity;
import com.example.is.activities.monitor.MultiChildMonitorListLibActivity;
import com.example.is.activities.myis.ISBackWebviewActivity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.tool.kaoqin.KaoqinGroupListActivity;
import com.example.is.utils.ui.ISHomeAlertDialog;
import com.example.schoolserver.SchoolServer;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** TabActivity's tabs and what each one shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTabsTest {

    /**
     * Six slots, in the same order as TAB_NAMES. openTab uses these fixed indexes, so a slot keeps
     * its index even when slots before it are hidden.
     */
    private static final int[] TAB_SLOTS = {R.id.first_layout, R.id.second_layout, R.id.third_layout,
            R.id.fourth_layout, R.id.fifth_layout, R.id.six_layout};
    private static final int[] TAB_NAMES = {R.id.first_text, R.id.second_text, R.id.third_text,
            R.id.fourth_text, R.id.fifth_text, R.id.six_text};

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(8084);
        StartScreens.forgetLastTap();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The Intent returned by the login is the one that starts the tabs.
     */
    private static TabActivity tabs(String user, String password) {
        return Robolectric.buildActivity(TabActivity.class, LoginTestSupport.login(user, password)).setup().get();
    }

    /** The names of the tabs shown on the tab bar, in order. */
    private static List<String> tabNames(TabActivity tabs) {
        // Hidden slots are skipped. The list then holds only the shown tab names, left to right.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < TAB_SLOTS.length; i++) {
            if (tabs.findViewById(TAB_SLOTS[i]).getVisibility() == View.VISIBLE) {
                names.add(((TextView) tabs.findViewById(TAB_NAMES[i])).getText().toString());
            }
        }
        return names;
    }

    /** The address that the shown web view (of the shown tab, or the dialog) loaded last. */
    private static String shownWebPage(View root) {
        // A hidden subtree yields null, so pages in tabs that are not shown are never reported.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof WebView) {
            return shadowOf((WebView) root).getLastLoadedUrl();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The first shown WebView found in child order wins.
                String url = shownWebPage(((ViewGroup) root).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    private static void openTab(TabActivity tabs, int slot) {
        tabs.findViewById(TAB_SLOTS[slot]).performClick();
        // Idling runs the work the click posted, such as the fragment switch, before the caller
        // checks the tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabBarFollowsTheTabListAndEachTabShowsItsContent() {
        TabActivity tabs = tabs("zhanglaoshi", "123456");
        // For this teacher all six tabs are shown, in this order.
        assertEquals(List.of("首页", "消息", "发现", "通讯录", "我的", "辅导"), tabNames(tabs));

        List<String> home = List.of("张伟", "语文教师", "南山实验小学", "未绑定微信", "08:00-08:40", "语文",
                "课表", "通知", "作业", "定位考勤", "视频监控", "编辑", "校园新闻", "春季运动会将于下周三举行", "通知公告", "关于清明节放假的通知");
        boolean shown = StartScreens.waitFor(() -> StartScreens.visibleTexts(tabs).containsAll(home));
        // The visible texts are the failure message, so a failed wait shows what was on screen.
        assertTrue(String.valueOf(StartScreens.visibleTexts(tabs)), shown);

        openTab(tabs, 1);
        assertTrue(StartScreens.waitFor(() -> tabs.findViewById(R.id.layout_chat) != null && tabs.findViewById(R.id.layout_chat).isShown()));
        openTab(tabs, 2);
        // Slot 2 is a web tab. Its page is found by address, searching the whole window.
        assertTrue(shownWebPage(tabs.getWindow().getDecorView()).contains("message/messageListAll.view"));
        openTab(tabs, 3);
        assertTrue(StartScreens.waitFor(() -> StartScreens.visibleTexts(tabs).contains("李小红家长")));
        openTab(tabs, 4);
        assertTrue(shownWebPage(tabs.getWindow().getDecorView()).contains("myis.view"));
        openTab(tabs, 5);
        assertTrue(shownWebPage(tabs.getWindow().getDecorView()).contains("tutoring.view"));
    }

    @Test
    public void messageTabThatFailsToLoadShowsTheErrorPageThatRetriesIt() {
        TabActivity tabs = tabs("zhanglaoshi", "123456");
        openTab(tabs, 2);
        // The message tab's own view is taken from ThirdFragment, because the same IDs could exist
        // in other fragments.
        View tab = tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ThirdFragment).findFirst().get().getView();
        WebView page = tab.findViewById(R.id.message_news);
        String address = shadowOf(page).getLastLoadedUrl();
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Reports an offline error to the page's own WebViewClient by hand.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", address); // offline
        String error = shadowOf(page).getLastLoadedUrl();
        // The client loads the asset error page with the failed address in url_new, so the page
        // knows what to retry.
        assertEquals("file:///android_asset/error.html?url_new=" + address, error);
        // Finishing the error page leaves the back arrow invisible.
        client.onPageStarted(page, error, null);
        client.onPageFinished(page, error);
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.titleBack).getVisibility());
    }

    @Test
    public void teacherIsRemindedOfNewLearningAndGoesToStudy() {
        TabActivity tabs = tabs("zhanglaoshi", "123456");
        // The learning reminder pops up by itself after the login.
        assertTrue(StartScreens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ISHomeAlertDialog));
        ISHomeAlertDialog reminder = (ISHomeAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.getMessage().contains("新课标解读（第一讲）"));
        reminder.findViewById(R.id.PositiveBtn).performClick();
        Intent detail = StartScreens.waitForStarted(tabs, ISFirstWebviewActivity.class);
        assertTrue(detail.getStringExtra("url").endsWith("/phone/teacherLearningDetail.view"));
        // The detail page gets the item's id in param, after the fixed detail address in url.
        assertEquals("&id=1", detail.getStringExtra("param"));
    }

    @Test
    public void eachModuleOfTheHomeGridOpensTheScreenItNames() {
        TabActivity tabs = tabs("zhanglaoshi", "123456");
        AdapterView<?> grid = tabs.findViewById(R.id.first_grid);
        // Six modules. Each index i below pairs a module with the class it should open and, for
        // web screens, its viewname.
        assertTrue(StartScreens.waitFor(() -> grid.getAdapter().getCount() == 6));
        Class<?>[] opens = {ISFirstWebviewActivity.class, ISBackWebviewActivity.class, ISFirstWebviewActivity.class,
                KaoqinGroupListActivity.class, MultiChildMonitorListLibActivity.class, ISFirstWebviewActivity.class};
        String[] viewNames = {"curriculum.view", "news.view", "uploadhomework.view", null, null, "selfModule.view"};
        for (int i = 0; i < opens.length; i++) {
            // 600 ms of simulated time passes before each tap, more than the 500 ms during which
            // the grid ignores taps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the grid ignores taps 500 ms apart
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(tabs).getNextStartedActivity();
            // Unrelated started Intents are skipped until one for the expected class appears.
            // Running out leaves null and fails the assertion.
            while (started != null && !opens[i].getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(tabs).getNextStartedActivity();
            }
            assertNotNull("module " + i, started);
            // null marks native screens, which carry no viewname.
            if (viewNames[i] != null) {
                assertEquals(viewNames[i], started.getStringExtra("viewname"));
            }
        }
    }

    @Test
    public void tappingAListEntryClearsItsRedDotAndOpensItsScreen() {
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class,
                LoginTestSupport.login("zhanglaoshi", "123456")).setup();
        TabActivity tabs = controller.get();
        ListView list = tabs.findViewById(R.id.thirdly_list);
        assertTrue(StartScreens.waitFor(() -> list.getAdapter().getCount() == 3));
        // populateItems creates the row views, without which getChildAt returns nothing.
        shadowOf(list).populateItems();
        // The first entry starts with a red dot showing 2.
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.badge_num)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(list).performItemClick(0);
        Intent news = StartScreens.waitForStarted(tabs, ISBackWebviewActivity.class);
        assertEquals("news.view", news.getStringExtra("viewname"));

        controller.pause().resume(); // back from the news: the home list is fetched again
        // Rows are created again on each poll, because the refetched list can replace them.
        assertTrue(StartScreens.waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildAt(0).findViewById(R.id.badge_num).getVisibility() == View.GONE;
        }));
    }

    @Test
    public void homePageAddressAddsTheHomeTabAndTheSchoolDropsChatAndContacts() {
        // This parent's school has a home page address, so the tab bar gains 主页 and loses 消息 and
        // 通讯录.
        TabActivity tabs = tabs("chenjiazhang", "cj2024");
        assertEquals(List.of("主页", "首页", "发现", "我的", "辅导"), tabNames(tabs));
        // Everything after the "?" is dropped, so only the page address is compared.
        assertEquals("http://app.school-service.example:8084/isschool/phone/schoolHome.view",
                shownWebPage(tabs.findViewById(R.id.home_webview)).split("\\?")[0]);
        // VIP check for a parent who is not a member: the membership page pops up
        assertTrue(StartScreens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pop_webview) != null));
        WebView vip = ShadowDialog.getLatestDialog().findViewById(R.id.pop_webview);
        assertTrue(shadowOf(vip).getLastLoadedUrl().endsWith("/phone/vipinfo.view"));
    }

    @Test
    public void parentSeesTheHomeAlertAndOpensIt() {
        TabActivity tabs = tabs("chenjiazhang", "cj2024");
        // For this parent, slot 1 is 首页, since slot 0 holds 主页.
        openTab(tabs, 1);
        assertTrue(StartScreens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ISHomeAlertDialog));
        ISHomeAlertDialog alert = (ISHomeAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本周五下午三点在各班教室召开家长会，请准时参加。", alert.getMessage());
        alert.findViewById(R.id.PositiveBtn).performClick();
        Intent page = StartScreens.waitForStarted(tabs, ISFirstWebviewActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("/isschool/phone/news.view"));
    }

    @Test
    public void unreadChatMessagesShowOnTheChatTab() {
        TabActivity tabs = tabs("zhanglaoshi", "123456");
        // The message is delivered from another account to the logged-in teacher's account.
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new EMTextMessageBody("张老师，明天的课调到下午。"));
        m.setTo("10001_t1001");
        EMChatServer.getInstance().deliver("10001_t1002", m);
        // This broadcast makes the tabs recount unread messages. The badge then has to show 1.
        tabs.sendBroadcast(new Intent("action.update.unread"));
        TextView badge = tabs.findViewById(R.id.second_msg_num_tips);
        assertTrue(StartScreens.waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString())));
    }

    @Test
    public void backKeyGoesToTheHomeScreenAndKeepsTheTabs() {
        TabActivity tabs = tabs("zhanglaoshi", "123456");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher";
        launcher.activityInfo.name = "Launcher";
        // The package manager is given a launcher, so the home Intent can resolve.
        shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(home, launcher);
        // Back is handled and consumed: the activity starts the home screen and does not finish.
        assertTrue(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(tabs.isFinishing());
    }
}
