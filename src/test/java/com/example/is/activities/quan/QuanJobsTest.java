package com.example.is.activities.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.is.bean.jsonbean.DesktopThirdJsonBean;
import com.example.schoolserver.SchoolServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The "quan" feed, opened from the home screen after the real login, against the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuanJobsTest {

    private SchoolServer server;
    private Intent home;
    private Intent feedIntent;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the app's static double-click guard starts unset (the fake clock restarts per test)
        Field last = FastDoubleClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1);
        server = SchoolServer.start(8084);
        home = LoginTestSupport.login("zhanglaoshi", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 1. feed

    @Test
    public void feedOpensFromHomeAndPagesByStartId() {
        QuanActivity feed = openFeed().get();
        assertEquals("本校", ((TextView) feed.findViewById(R.id.title)).getText().toString());
        List<QuanItem> page = items(feed);
        assertEquals(10, page.size());
        assertEquals("语文课的古诗朗诵比赛，同学们表现都很棒！", page.get(0).getContent());

        pull(feed, true);
        assertTrue(until(() -> items(feed).size() == 12));
        assertEquals("数学组教研活动圆满结束，感谢各位老师的参与！", items(feed).get(11).getContent());

        pull(feed, true);
        assertTrue(until(() -> feed.getString(R.string.no_more_data).equals(toast())));
        assertEquals(12, items(feed).size());
    }

    @Test
    public void feedFiltersByAreaAndUserType() {
        ActivityController<QuanActivity> controller = openFeed();
        QuanActivity feed = controller.get();
        tap();
        feed.findViewById(R.id.title).performClick();
        pick(popupList(), "全部学校");
        assertTrue(until(() -> "福田阳光中学".equals(items(feed).get(0).getSendUser().getSchoolName())));
        assertEquals("全部学校", ((TextView) feed.findViewById(R.id.title)).getText().toString());

        tap();
        feed.findViewById(R.id.change_user_type).performClick();
        pick(popupList(), "家长");
        assertTrue(until(() -> items(feed).size() == 3));
        for (QuanItem item : items(feed)) {
            assertTrue(item.getSendUser().getUserId(), item.getSendUser().getUserId().startsWith("10001_P"));
        }
        assertEquals("家长", ((TextView) feed.findViewById(R.id.text_user_type)).getText().toString());
    }

    @Test
    public void feedItemsShowImagesBySize() {
        QuanActivity feed = openFeed().get();
        QuanItem one = item(feed, "我们班的植物角发芽了！");
        assertEquals(1, one.getImagePaths().size());
        assertEquals(640, one.getImagePaths().get(0).getWidth());
        assertEquals(480, one.getImagePaths().get(0).getHeight());
        View row = row(feed, one);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shuoshuo_image_one).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.grid_shuoshuo_images).getVisibility());

        View three = row(feed, item(feed, "一年级的小朋友们参观了科技馆，收获满满。"));
        android.widget.GridView grid = three.findViewById(R.id.grid_shuoshuo_images);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ 2. comment, like, follow, delete, share

    @Test
    public void commentReplyAndDeleteComment() {
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        tap();
        row(feed, item(feed, post)).findViewById(R.id.add_comment_btn).performClick();
        send(feed, "大家都很用心");
        assertTrue(until(() -> item(feed, post).getComments().size() == 3));

        tapComment(feed, post, "朗诵得真好！");
        assertEquals(feed.getString(R.string.recover_someone, "李小明家长"),
                ((TextView) feed.findViewById(R.id.et_comment)).getHint().toString());
        send(feed, "欢迎常来看看");
        assertTrue(until(() -> item(feed, post).getComments().size() == 4));

        tapComment(feed, post, "谢谢家长的支持！");
        ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performClick();

        reload(feed);
        List<String> texts = new ArrayList<>();
        for (QuanComment c : item(feed, post).getComments()) {
            texts.add(c.getContent() + (c.getToUser() == null ? "" : "@" + c.getToUser().getUserName()));
        }
        assertEquals(List.of("朗诵得真好！", "大家都很用心", "欢迎常来看看@李小明家长"), texts);
    }

    @Test
    public void likeAndUnlikeAreKeptByTheServer() {
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        tap();
        row(feed, item(feed, post)).findViewById(R.id.praise_btn).performClick();
        assertTrue(until(() -> item(feed, post).isiIsZan()));
        reload(feed);
        assertTrue(item(feed, post).isiIsZan());
        assertEquals(3, item(feed, post).getPrasses().size());

        tap();
        row(feed, item(feed, post)).findViewById(R.id.praise_btn).performClick();
        assertTrue(until(() -> !item(feed, post).isiIsZan()));
        reload(feed);
        assertFalse(item(feed, post).isiIsZan());
        assertEquals(2, item(feed, post).getPrasses().size());
    }

    @Test
    public void followHidesTheButtonForAllTheAuthorsPosts() {
        ActivityController<QuanActivity> controller = openFeed();
        QuanActivity feed = controller.get();
        View button = row(feed, item(feed, "我们班的植物角发芽了！")).findViewById(R.id.attention_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        tap();
        button.performClick();
        assertTrue(until(() -> "关注成功".equals(toast())));

        QuanActivity again = Robolectric.buildActivity(QuanActivity.class, feedIntent).setup().get();
        assertTrue(until(() -> items(again).size() > 0));
        assertEquals("1", item(again, "今天的美术课画了一只小猫。").getIsAttention());
    }

    @Test
    public void deleteOwnPost() {
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        assertEquals(View.GONE, row(feed, item(feed, "提醒：明天上午第二节课调整为数学。"))
                .findViewById(R.id.delete_quanzi).getVisibility());
        tap();
        row(feed, item(feed, post)).findViewById(R.id.delete_quanzi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        assertEquals(null, find(feed, post));
        reload(feed);
        assertEquals(null, find(feed, post));
        assertEquals("提醒：明天上午第二节课调整为数学。", items(feed).get(0).getContent());
    }

    @Test
    public void shareOffersOnlyWeChat() {
        QuanActivity feed = openFeed().get();
        tap();
        row(feed, items(feed).get(0)).findViewById(R.id.share_btn).performClick();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ListAdapter panel = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> platforms = new ArrayList<>();
        for (int i = 0; i < panel.getCount(); i++) {
            platforms.add(panel.getItem(i).toString());
        }
        assertEquals(List.of("微信好友", "微信朋友圈"), platforms);
    }

    // ------------------------------------------------------------------ 3. gifts

    @Test
    public void giftGoesToPaymentAndStaysUnpaid() {
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        assertEquals(1, item(feed, post).getGifts().size());
        tap();
        row(feed, item(feed, post)).findViewById(R.id.send_gift_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.AdapterView<?> gifts = bar.findViewById(R.id.gift_type_list);
        assertEquals(3, gifts.getAdapter().getCount());
        gifts.performItemClick(null, 1, 1);
        View count = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) count.findViewById(R.id.edit_phone)).setText("3");
        count.findViewById(R.id.tv_sure).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(PayAllActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("GIFT", pay.intent.getStringExtra("pay_for"));
        assertEquals("6.0", pay.intent.getStringExtra("price_substr"));
        assertEquals("3个掌声充值", pay.intent.getStringExtra("content_str"));
        Robolectric.buildActivity(PayAllActivity.class, pay.intent).setup();
        shadowOf(feed).receiveResult(pay.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, item(feed, post).getGifts().size());
    }

    // ------------------------------------------------------------------ helpers

    /** Home screen (TabActivity) after the login, its "圈子" row tapped: the feed that it starts. */
    private ActivityController<QuanActivity> openFeed() {
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, home).setup().get();
        ListView tips = tab.findViewById(R.id.thirdly_list);
        int[] position = {-1};
        assertTrue("home rows", until(() -> {
            ListAdapter adapter = tips.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if ("圈子".equals(((DesktopThirdJsonBean) adapter.getItem(i)).getTitle())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }));
        tap();
        tips.performItemClick(tips.getAdapter().getView(position[0], null, tips), position[0], position[0]);
        feedIntent = started(tab, QuanActivity.class);
        ActivityController<QuanActivity> feed = Robolectric.buildActivity(QuanActivity.class, feedIntent).setup();
        assertTrue("feed rows", until(() -> items(feed.get()).size() > 0));
        return feed;
    }

    private static QuanItem item(QuanActivity feed, String content) {
        QuanItem item = find(feed, content);
        assertNotNull(content, item);
        return item;
    }

    private static QuanItem find(QuanActivity feed, String content) {
        for (QuanItem item : items(feed)) {
            if (content.equals(item.getContent())) {
                return item;
            }
        }
        return null;
    }

    /** The feed row of an item, scrolled into the list and laid out. */
    private static View row(QuanActivity feed, QuanItem item) {
        ListView list = list(feed);
        int position = items(feed).indexOf(item) + list.getHeaderViewsCount();
        list.setSelection(position);
        relayout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Types into the reply box and sends. */
    private static void send(QuanActivity feed, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.articleReplyBox).getVisibility());
        ((TextView) feed.findViewById(R.id.et_comment)).setText(text);
        tap();
        feed.findViewById(R.id.btn_send_comment).performClick();
    }

    /** Taps a comment line of a row past its names (the comment itself, not a user link). */
    private static void tapComment(QuanActivity feed, String post, String comment) {
        ListView comments = row(feed, item(feed, post)).findViewById(R.id.list_comment);
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView line = comments.getChildAt(i).findViewById(R.id.comment_text);
            if (line.getText().toString().endsWith(comment)) {
                long t = SystemClock.uptimeMillis();
                line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, line.getWidth() - 1, 1, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    /** Pulls the feed down and waits until the reload is in. */
    private static void reload(QuanActivity feed) {
        pull(feed, false);
        PullToRefreshListView view = feed.findViewById(R.id.list_quanzi);
        assertTrue(until(() -> !view.isHeaderShown()));
    }

    private static ListView popupList() {
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /** Clicks the entry of a popup list whose text is the given one. */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View entry = list.getAdapter().getView(i, null, list);
            ArrayList<View> hits = new ArrayList<>();
            entry.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            for (View hit : hits) {
                if (text.equals(((TextView) hit).getText().toString())) {
                    list.performItemClick(entry, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static ListView list(QuanActivity feed) {
        return ((PullToRefreshListView) feed.findViewById(R.id.list_quanzi)).getRefreshableView();
    }

    private static List<QuanItem> items(QuanActivity feed) {
        ListAdapter adapter = ((HeaderViewListAdapter) list(feed).getAdapter()).getWrappedAdapter();
        List<QuanItem> result = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            result.add((QuanItem) adapter.getItem(i));
        }
        return result;
    }

    /** Pulls the list from its end (next page) or its start (reload). */
    private static void pull(QuanActivity feed, boolean fromEnd) {
        PullToRefreshListView view = feed.findViewById(R.id.list_quanzi);
        ListView list = view.getRefreshableView();
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        relayout(list);
        if (!fromEnd) {
            // setSelection skips the list's own (unselectable) top row: scroll it into view
            list.scrollListBy(-list.getHeight());
        } else {
            // rows may be taller than the list: bring the last row's bottom to the list's bottom
            View last = list.getChildAt(list.getChildCount() - 1);
            list.setSelectionFromTop(list.getCount() - 1, list.getHeight() - last.getHeight());
            relayout(list);
        }
        float x = view.getWidth() / 2f;
        float from = fromEnd ? view.getHeight() * 0.8f : 5;
        float to = fromEnd ? from - 400 : from + 400;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
        assertTrue("pull started no refresh", fromEnd ? view.isFooterShown() : view.isHeaderShown());
    }

    private static void relayout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The next started activity of the given class (HTTP answers may start it later). */
    private static Intent started(android.app.Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** Lets the 500 ms double-click guard pass before a tap. */
    private static void tap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, 15 s at most. */
    private static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Text of the latest toast (ToastUtil shows a custom view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(com.obvalia.base.R.id.toast_message)).getText().toString();
    }
}
