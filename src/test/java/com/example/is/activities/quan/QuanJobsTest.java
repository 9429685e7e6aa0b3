/*
 * Robolectric tests that drive the quan screens end to end through real clicks and touch events,
 * with SchoolServer answering the app's HTTP calls. setUp starts a server and logs in before each
 * test, and tearDown stops it after. openFeed then builds the home TabActivity, taps its row and
 * builds the QuanActivity it starts. From there each test reaches the details, upload, user page
 * and event screens by reading the next started intent with started and building that activity by
 * hand. Server answers arrive asynchronously, so checks poll with until, which keeps the main
 * looper running, and tap idles 600 ms before each click so the app's double-click guard accepts
 * it.
 */
package com.example.is.activities.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.is.LoginTestSupport;
import com.example.is.MediaStoreProvider;
import com.example.is.R;
import com.example.is.StartScreens;
import com.example.is.activities.TabActivity;
import com.example.is.activities.pay.PayAllActivity;
import com.example.is.bean.jsonbean.DesktopThirdJsonBean;
import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanItem;
import com.example.schoolserver.SchoolServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvalia.base.Utils.ui.customView.EdittextWithFindBtn;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.fileselectorlibrary.activity.PhotoSelectActivity;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The "quan" feed, opened from the home screen after the real login, against the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuanJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server;
     * failedNewPostKeepsItsFilesAndAddCells stops it early to make the upload fail.
     */
    private SchoolServer server;
    /**
     * Intent that LoginTestSupport.login returns after logging in; openFeed builds the home
     * TabActivity from it.
     */
    private Intent home;
    /**
     * Set by openFeed to the intent that the home row click started, so
     * followIsKeptForAllTheAuthorsPosts can build a second, independent feed from the same intent.
     */
    private Intent feedIntent;

    /**
     * Runs before every test: the tap guard is reset first, then the server must be up before the
     * login request is sent.
     */
    @Before
    public void setUp() throws Exception {
        // a fresh process: the app's static double-click guard starts unset (the fake clock restarts per test)
        StartScreens.forgetLastTap();
        // Port 8084 is passed as is; the login below and every later request in the test go to
        // this server instance.
        server = SchoolServer.start(8084);
        // The login happens once per test, so every screen built later runs as this account, which
        // owns some posts and not others (see deleteOwnPost).
        home = LoginTestSupport.login("zhanglaoshi", "123456");
    }

    /**
     * Stops the server of this test so the next setUp can start a new one on the same port.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 1. feed

    @Test
    public void feedOpensFromHomeAndPagesByStartId() {
        // openFeed already waited for at least one row, so the first page is loaded when the
        // asserts run.
        QuanActivity feed = openFeed().get();
        assertEquals("本校", ((TextView) feed.findViewById(R.id.title)).getText().toString());
        // items unwraps the header adapter, so index 0 is the first post and the size counts posts
        // only, not the list's top row.
        List<QuanItem> page = items(feed);
        assertEquals(10, page.size());
        assertEquals("语文课的古诗朗诵比赛，同学们表现都很棒！", page.get(0).getContent());

        // The first pull from the end asks for the next page; the expected total of 12 means the
        // second page holds 2 posts after the first 10.
        pull(feed, true);
        assertTrue(until(() -> items(feed).size() == 12));
        assertEquals("数学组教研活动圆满结束，感谢各位老师的参与！", items(feed).get(11).getContent());

        // A third pull finds nothing more: the app only toasts no_more_data and the 12 loaded
        // items stay, so the list is neither cleared nor duplicated.
        pull(feed, true);
        assertTrue(until(() -> feed.getString(R.string.no_more_data).equals(toast())));
        assertEquals(12, items(feed).size());
    }

    @Test
    public void feedFiltersByAreaAndUserType() {
        // The title opens a popup list of areas and events; picking the all-schools entry reloads
        // the feed and the title shows that choice.
        QuanActivity feed = openFeed().get();
        tap();
        feed.findViewById(R.id.title).performClick();
        pick(popupList(), "全部学校");
        // Polls until the first post comes from another school, which can only happen after the
        // area filter reached the server.
        assertTrue(until(() -> "福田阳光中学".equals(items(feed).get(0).getSendUser().getSchoolName())));
        assertEquals("全部学校", ((TextView) feed.findViewById(R.id.title)).getText().toString());

        tap();
        // change_user_type opens a second popup of user types; picking the parent type reloads the
        // feed with only that type's posts.
        feed.findViewById(R.id.change_user_type).performClick();
        pick(popupList(), "家长");
        assertTrue(until(() -> items(feed).size() == 3));
        // Every sender id must carry the prefix the server uses for that user type; the id is the
        // assert message, so a failure names the offending sender.
        for (QuanItem item : items(feed)) {
            assertTrue(item.getSendUser().getUserId(), item.getSendUser().getUserId().startsWith("10001_P"));
        }
        assertEquals("家长", ((TextView) feed.findViewById(R.id.text_user_type)).getText().toString());
    }

    @Test
    public void feedItemsShowImagesBySize() {
        // One post with a single image and one with three are checked, since the row layout
        // switches between the single image view and the grid by image count.
        QuanActivity feed = openFeed().get();
        QuanItem one = item(feed, "我们班的植物角发芽了！");
        // The single image keeps the width and height the server sent (640 by 480), which the row
        // can use to size the one-image view.
        assertEquals(1, one.getImagePaths().size());
        assertEquals(640, one.getImagePaths().get(0).getWidth());
        assertEquals(480, one.getImagePaths().get(0).getHeight());
        View row = row(feed, one);
        assertEquals(View.VISIBLE, row.findViewById(R.id.shuoshuo_image_one).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.grid_shuoshuo_images).getVisibility());

        View three = row(feed, item(feed, "一年级的小朋友们参观了科技馆，收获满满。"));
        android.widget.GridView grid = three.findViewById(R.id.grid_shuoshuo_images);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // With three images the grid is shown and its adapter holds one cell per image, so the
        // count equals the image count.
        assertEquals(3, grid.getAdapter().getCount());
    }

    // ------------------------------------------------------------------ 2. comment, like, follow, delete, share

    @Test
    public void commentReplyAndDeleteComment() {
        // The chosen post starts with 2 comments, so each successful send raises the count by one:
        // 3 after the plain comment, 4 after the reply.
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        tap();
        // add_comment_btn opens the reply box for the post; send then types and sends, and the
        // count is polled because the new comment arrives with the server's answer.
        row(feed, item(feed, post)).findViewById(R.id.add_comment_btn).performClick();
        send(feed, "大家都很用心");
        assertTrue(until(() -> item(feed, post).getComments().size() == 3));

        // Tapping someone else's comment turns the next send into a reply: the box hint changes to
        // recover_someone with that commenter's name, and the reply's getToUser names them.
        tapComment(feed, post, "朗诵得真好！");
        assertEquals(feed.getString(R.string.recover_someone, "李小明家长"),
                ((TextView) feed.findViewById(R.id.et_comment)).getHint().toString());
        send(feed, "欢迎常来看看");
        assertTrue(until(() -> item(feed, post).getComments().size() == 4));

        // Tapping a comment of the logged-in user instead shows a popup whose content view is a
        // single TextView; clicking it deletes that comment.
        tapComment(feed, post, "谢谢家长的支持！");
        tap();
        ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performClick();

        // After a reload the list comes from the server, so it proves the delete and the reply
        // target were stored. The expected order is oldest first, and each reply is written as
        // content@name.
        reload(feed);
        List<String> texts = new ArrayList<>();
        for (QuanComment c : item(feed, post).getComments()) {
            texts.add(c.getContent() + (c.getToUser() == null ? "" : "@" + c.getToUser().getUserName()));
        }
        assertEquals(List.of("朗诵得真好！", "大家都很用心", "欢迎常来看看@李小明家长"), texts);
    }

    @Test
    public void likeAndUnlikeAreKeptByTheServer() {
        // The praise button toggles; each state is polled locally, then checked again after a
        // reload so the server's copy is compared.
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        tap();
        row(feed, item(feed, post)).findViewById(R.id.praise_btn).performClick();
        assertTrue(until(() -> item(feed, post).isiIsZan()));
        reload(feed);
        assertTrue(item(feed, post).isiIsZan());
        // The post starts with 2 entries in getPrasses; liking adds the logged-in user (3) and
        // unliking takes it away again (2).
        assertEquals(3, item(feed, post).getPrasses().size());

        tap();
        row(feed, item(feed, post)).findViewById(R.id.praise_btn).performClick();
        assertTrue(until(() -> !item(feed, post).isiIsZan()));
        reload(feed);
        assertFalse(item(feed, post).isiIsZan());
        assertEquals(2, item(feed, post).getPrasses().size());
    }

    @Test
    public void followIsKeptForAllTheAuthorsPosts() {
        QuanActivity feed = openFeed().get();
        // The follow button shows on a post by another author; a successful follow is confirmed by
        // a toast.
        View button = row(feed, item(feed, "我们班的植物角发芽了！")).findViewById(R.id.attention_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        tap();
        button.performClick();
        assertTrue(until(() -> "关注成功".equals(toast())));

        // A second feed built from the same intent reloads from the server, and a different post
        // by the same author now reports getIsAttention as "1", so the follow belongs to the
        // author, not to the post.
        QuanActivity again = Robolectric.buildActivity(QuanActivity.class, feedIntent).setup().get();
        assertTrue(until(() -> items(again).size() > 0));
        assertEquals("1", item(again, "今天的美术课画了一只小猫。").getIsAttention());
    }

    @Test
    public void deleteOwnPost() {
        // delete_quanzi is hidden on a post by another user and shown on one by the logged-in
        // user.
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        assertEquals(View.GONE, row(feed, item(feed, "提醒：明天上午第二节课调整为数学。"))
                .findViewById(R.id.delete_quanzi).getVisibility());
        tap();
        row(feed, item(feed, post)).findViewById(R.id.delete_quanzi).performClick();
        // Deleting asks for confirmation in a dialog; its PositiveBtn confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        // Checked at once without polling: the row leaves the local list right after the confirm,
        // and again after a reload, where the next post becomes the first.
        assertEquals(null, find(feed, post));
        reload(feed);
        assertEquals(null, find(feed, post));
        assertEquals("提醒：明天上午第二节课调整为数学。", items(feed).get(0).getContent());
    }

    @Test
    public void shareOffersOnlyWeChat() {
        QuanActivity feed = openFeed().get();
        tap();
        // The share button opens an alert dialog whose list holds the sharing platforms; the
        // dialog can appear later, so the test polls until it and its ListView exist.
        row(feed, items(feed).get(0)).findViewById(R.id.share_btn).performClick();
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        ListAdapter panel = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> platforms = new ArrayList<>();
        // Each entry's toString is compared, so the adapter's items must print as the labels
        // shown.
        for (int i = 0; i < panel.getCount(); i++) {
            platforms.add(panel.getItem(i).toString());
        }
        assertEquals(List.of("微信好友", "微信朋友圈"), platforms);
    }

    // ------------------------------------------------------------------ 3. gifts

    @Test
    public void giftGoesToPaymentAndNothingIsAddedUnpaid() {
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        // The post starts with one gift; the end of the test checks that this count has not
        // changed.
        assertEquals(1, item(feed, post).getGifts().size());
        tap();
        row(feed, item(feed, post)).findViewById(R.id.send_gift_btn).performClick();
        // Idled once so the gift bar popup, posted to the main looper, is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.AdapterView<?> gifts = bar.findViewById(R.id.gift_type_list);
        assertEquals(3, gifts.getAdapter().getCount());
        // Choosing the gift at position 1 replaces the latest popup with a count popup whose
        // edit_phone field holds the count.
        gifts.performItemClick(null, 1, 1);
        View count = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) count.findViewById(R.id.edit_phone)).setText("");     // cleared: the count is put back
        assertEquals("1", ((TextView) count.findViewById(R.id.edit_phone)).getText().toString());
        ((TextView) count.findViewById(R.id.edit_phone)).setText("3");
        // tv_sure starts PayAllActivity for a result; the extras carry the purpose, the total
        // price (6.0 for a count of 3 of this gift) and the line shown to the payer.
        count.findViewById(R.id.tv_sure).performClick();

        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(PayAllActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("GIFT", pay.intent.getStringExtra("pay_for"));
        assertEquals("6.0", pay.intent.getStringExtra("price_substr"));
        assertEquals("3个掌声充值", pay.intent.getStringExtra("content_str"));
        // The payment screen is built to check that it accepts the intent, and then a
        // RESULT_CANCELED is fed back to the feed as if payment had been abandoned.
        Robolectric.buildActivity(PayAllActivity.class, pay.intent).setup();
        shadowOf(feed).receiveResult(pay.intent, android.app.Activity.RESULT_CANCELED, null);
        // No gift is added without a successful payment result.
        assertEquals(1, item(feed, post).getGifts().size());
    }

    // ------------------------------------------------------------------ 4. post details

    @Test
    public void detailsShowThePostWithItsActionsAndCopyText() {
        QuanActivity feed = openFeed().get();
        String post = "语文课的古诗朗诵比赛，同学们表现都很棒！";
        // The details page is reached as the app reaches it: feed, then the author's user page,
        // then a post in that user's list.
        QuanConterActivity page = userPage(feed, post);
        tap();
        // Position 1 on the user list is its first post, since position 0 is the list's own top
        // row.
        userList(page).performItemClick(null, 1, 1);
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        QuanItemDeatilsActivity details = details(open);
        TextView content = details.findViewById(R.id.tv_content);
        // Details of this post show 2 comments and 1 gift, the same counts the feed item had.
        assertEquals(2, ((ListView) details.findViewById(R.id.lv_comment_list)).getAdapter().getCount());
        assertEquals(1, ((ListView) details.findViewById(R.id.listview_gifts)).getAdapter().getCount());

        // A long click on the text shows a popup whose TextView copies the whole post text to the
        // clipboard.
        content.performLongClick();
        ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(post, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The praise click and the comment below are followed by a reload of the same intent,
        // which must show 3 comments and 3 praise users.
        details.findViewById(R.id.praise_btn).performClick();
        tap();
        details.findViewById(R.id.add_comment_btn).performClick();
        ((TextView) details.findViewById(R.id.et_comment)).setText("我也来听");
        tap();
        details.findViewById(R.id.btn_send_comment).performClick();
        ListView comments = details.findViewById(R.id.lv_comment_list);
        assertTrue(until(() -> comments.getAdapter().getCount() == 3));

        // Each poll builds a new details activity from the same intent, so the counts come from
        // the server, not from the page that changed them.
        assertTrue("kept by the server", until(() -> {
            QuanItemDeatilsActivity again = details(open);
            return ((ListView) again.findViewById(R.id.lv_comment_list)).getAdapter().getCount() == 3
                    && ((android.widget.GridView) again.findViewById(R.id.lv_zan_users)).getAdapter().getCount() == 3;
        }));

        // A third details activity sends a comment and is destroyed at once, before the server
        // answers and before the app's 500 ms image delay runs.
        ActivityController<QuanItemDeatilsActivity> leaving = Robolectric.buildActivity(QuanItemDeatilsActivity.class, open).setup();
        assertTrue(until(() -> ((TextView) leaving.get().findViewById(R.id.tv_content)).length() > 0));
        tap();
        leaving.get().findViewById(R.id.add_comment_btn).performClick();
        ((TextView) leaving.get().findViewById(R.id.et_comment)).setText("先走了");
        tap();
        leaving.get().findViewById(R.id.btn_send_comment).performClick();
        leaving.pause().stop().destroy();             // left at once: before the answer and the image's 500 ms delay
        // Runs the looper for about a second of wall time so the pending answer and delayed tasks
        // of the destroyed activity run; the result of this poll is not checked.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        // The comment sent before leaving still reached the server: a fresh details page shows 4.
        assertTrue(until(() -> ((ListView) details(open).findViewById(R.id.lv_comment_list)).getAdapter().getCount() == 4));

        tap();
        // Deleting from the details finishes the page with RESULT_OK; the user page gets that
        // result and reloads. The author had only this post, so its list ends up empty.
        details.findViewById(R.id.delete_quanzi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        assertTrue(until(details::isFinishing));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(page).receiveResult(open, android.app.Activity.RESULT_OK, null);
        assertTrue(until(() -> userItems(page).isEmpty()));
    }

    // ------------------------------------------------------------------ 5. new post

    @Test
    public void newPostWithImagesShowsInTheFeed() throws Exception {
        // The controller is kept so the intent the upload starts can be delivered to this same
        // feed with newIntent.
        ActivityController<QuanActivity> controller = openFeed();
        QuanActivity feed = controller.get();
        // Two JPEGs with swapped sides, 800 by 600 and 600 by 800, let the later asserts tell them
        // apart by width and height.
        File a = image("a.jpg", 800, 600);
        File b = image("b.jpg", 600, 800);
        QuanUploadActivity upload = openUpload(feed);
        ((TextView) upload.findViewById(R.id.et_quan_content)).setText("春游照片");
        pickFromGallery(upload, a, b);
        // The grid lists the picked paths in order and then the two add cells, camera and gallery,
        // as plain strings.
        assertEquals(List.of(a.getPath(), b.getPath(), "add_camera_flag", "add_select_flag"), uploadGrid(upload));

        tap();
        // optionText sends the post; on success the upload page starts QuanActivity with isrefresh
        // true and finishes.
        upload.findViewById(R.id.optionText).performClick();
        Intent back = started(upload, QuanActivity.class);
        assertTrue(upload.isFinishing());
        assertTrue(back.getBooleanExtra("isrefresh", false));
        controller.newIntent(back);
        // The refresh puts the new post first, sent by the logged-in user. Its first image keeps
        // a's width of 800 and its second keeps b's height of 800.
        assertTrue(until(() -> "春游照片".equals(items(feed).get(0).getContent())));
        QuanItem mine = items(feed).get(0);
        assertEquals("10001_T1001", mine.getSendUser().getUserId());
        assertEquals(2, mine.getImagePaths().size());
        assertEquals(800, mine.getImagePaths().get(0).getWidth());
        assertEquals(800, mine.getImagePaths().get(1).getHeight());
    }

    @Test
    public void newPostWithOneVideoShowsInTheFeed() throws Exception {
        ActivityController<QuanActivity> controller = openFeed();
        QuanActivity feed = controller.get();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 4096 zero bytes are written because the gallery only needs a file with an .mp4 name;
        // Gallery offers it only to video queries.
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        QuanUploadActivity upload = openUpload(feed);
        pickFromGallery(upload, video);
        // After a video is picked the grid holds only that path, with neither add cell.
        assertEquals(List.of(video.getPath()), uploadGrid(upload));

        tap();
        upload.findViewById(R.id.optionText).performClick();
        controller.newIntent(started(upload, QuanActivity.class));
        // The feed's first item is polled until its file type reads 2; its row then shows the
        // flag_paly_video overlay.
        assertTrue(until(() -> items(feed).get(0).getFileType() == 2));
        assertEquals(View.VISIBLE, row(feed, items(feed).get(0)).findViewById(R.id.flag_paly_video).getVisibility());
    }

    @Test
    public void failedNewPostKeepsItsFilesAndAddCells() throws Exception {
        QuanUploadActivity upload = openUpload(openFeed().get());
        File a = image("a.jpg", 800, 600);
        pickFromGallery(upload, a);
        // The server is stopped after the image is picked, so the send request itself fails.
        server.stop();
        tap();
        upload.findViewById(R.id.optionText).performClick();
        assertTrue(until(() -> upload.getString(R.string.toast_upload_fail).equals(toast())));
        assertFalse(upload.isFinishing());
        // On failure the page stays open and the grid keeps the picked file and both add cells, so
        // the user can retry without picking again.
        assertEquals(List.of(a.getPath(), "add_camera_flag", "add_select_flag"), uploadGrid(upload));
    }

    @Test
    public void newPostTextStopsAt300Characters() {
        QuanUploadActivity upload = openUpload(openFeed().get());
        TextView text = upload.findViewById(R.id.et_quan_content);
        // 300 characters fill the limit; the one appended after is dropped, the counter reads
        // 300/300 and toast_long_out_quanzi is shown.
        text.setText("字".repeat(300));
        ((android.widget.EditText) text).getText().append("多");
        assertEquals(300, text.length());
        assertEquals("300/300", ((TextView) upload.findViewById(R.id.num_limit)).getText().toString());
        assertTrue(until(() -> upload.getString(R.string.toast_long_out_quanzi).equals(toast())));
    }

    @Test
    public void emptyNewPostIsRefused() {
        QuanUploadActivity upload = openUpload(openFeed().get());
        tap();
        // Sending with no text and no files only toasts toast_null_quanzi; the page stays open and
        // the grid still holds the two add cells.
        upload.findViewById(R.id.optionText).performClick();
        assertTrue(until(() -> upload.getString(R.string.toast_null_quanzi).equals(toast())));
        assertFalse(upload.isFinishing());
        assertEquals(List.of("add_camera_flag", "add_select_flag"), uploadGrid(upload));
    }

    @Test
    public void galleryTakesAtMostNineImages() throws Exception {
        QuanUploadActivity upload = openUpload(openFeed().get());
        // Ten small images are offered and all ten ticked; the gallery toasts select_max_tips, and
        // the grid ends with 9 entries and no gallery add cell.
        File[] ten = new File[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = image("p" + i + ".jpg", 64, 64);
        }
        pickFromGallery(upload, ten);
        assertTrue(until(() -> upload.getString(R.string.select_max_tips).equals(toast())));
        assertEquals(9, uploadGrid(upload).size());
        assertFalse(uploadGrid(upload).contains("add_select_flag"));
    }

    @Test
    public void videoOver20MBIsRefused() throws Exception {
        QuanUploadActivity upload = openUpload(openFeed().get());
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // 20 × 1024 × 1024 + 1 = 20,971,520 + 1 = 20,971,521 bytes, one byte past 20 MB.
            // setLength makes the size without writing data.
            f.setLength(20L * 1024 * 1024 + 1);
        }
        pickFromGallery(upload, video);
        assertTrue(until(() -> upload.getString(R.string.toast_long_out_file_quanzi).equals(toast())));
        // The refused video leaves the grid as it was: only the two add cells.
        assertEquals(List.of("add_camera_flag", "add_select_flag"), uploadGrid(upload));
    }

    // ------------------------------------------------------------------ 6. one user's posts

    @Test
    public void userPageListsTheUsersPostsAndCounts() {
        QuanActivity feed = openFeed().get();
        // Clicking a post's author name opens that user's page, whose title, post count and
        // comment count come from the server.
        QuanConterActivity page = userPage(feed, "周末亲子阅读：《小王子》。");
        assertEquals("李小明家长的圈子", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("3", ((TextView) page.findViewById(R.id.quan_content)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_content)).getText().toString());
        List<String> contents = new ArrayList<>();
        for (QuanItem item : userItems(page)) {
            contents.add(item.getContent());
        }
        // The three posts are listed newest first, and the chosen post is the middle one.
        assertEquals(List.of("运动会上的接力赛，太精彩了！", "周末亲子阅读：《小王子》。", "孩子今天第一次自己做早餐，给他点个赞！"),
                contents);
    }

    // ------------------------------------------------------------------ 7. events

    @Test
    public void eventSearchOpensTheEventFeed() {
        QuanActivity feed = openFeed().get();
        QuanActivityFindActivity find = openFind(feed);
        // The search field is an EdittextWithFindBtn; the search is started by a touch on its
        // right end, not by a key.
        EdittextWithFindBtn input = find.findViewById(R.id.input_filter_edit);
        input.setText("运动会");
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at one pixel left of the right padding and at half the
        // height.
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
                input.getWidth() - input.getPaddingRight() - 1, input.getHeight() / 2f, 0));
        QuanActivitiesListActivity events = Robolectric.buildActivity(QuanActivitiesListActivity.class,
                started(find, QuanActivitiesListActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) events.findViewById(R.id.list_quan_activity)).getRefreshableView();
        // A count of 2 is the list's top row plus one event, so getItem(1) is the first event.
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        assertEquals("春季运动会摄影展", ((QuanActivitiesJsonBean.QuanActivityBean) list.getAdapter().getItem(1)).getActivity_title());

        list.performItemClick(null, 1, 1);
        // Clicking the event opens QuanActivity scoped to it: 2 posts, the event title as page
        // title, and the post button (optionBtn) visible.
        QuanActivity event = Robolectric.buildActivity(QuanActivity.class, started(events, QuanActivity.class)).setup().get();
        assertTrue(until(() -> items(event).size() == 2));
        assertEquals("春季运动会摄影展", ((TextView) event.findViewById(R.id.title)).getText().toString());
        assertEquals("跳远比赛的一瞬间。", items(event).get(0).getContent());
        assertEquals(View.VISIBLE, event.findViewById(R.id.optionBtn).getVisibility());
    }

    @Test
    public void postFromAnEventFeedGoesIntoTheEvent() {
        ActivityController<QuanActivity> controller = openFeed();
        QuanActivity feed = controller.get();
        tap();
        feed.findViewById(R.id.title).performClick();
        // Picking an event from the title popup scopes the feed to it and hides the user type
        // switch.
        pick(popupList(), "春季运动会摄影展");
        assertTrue(until(() -> items(feed).size() == 2));
        assertEquals(View.GONE, feed.findViewById(R.id.change_user_type).getVisibility());

        QuanUploadActivity upload = openUpload(feed);
        ((TextView) upload.findViewById(R.id.et_quan_content)).setText("跳高决赛");
        tap();
        upload.findViewById(R.id.optionText).performClick();
        // The new post is sent while the feed shows the event, so it lands in the event, which
        // grows from 2 to 3 posts.
        controller.newIntent(started(upload, QuanActivity.class));
        assertTrue(until(() -> items(feed).size() == 3));
        assertEquals("跳高决赛", items(feed).get(0).getContent());

        tap();
        feed.findViewById(R.id.title).performClick();
        // Back on the own school feed the first page has 10 posts and the event post is not among
        // them.
        pick(popupList(), "本校");
        assertTrue(until(() -> items(feed).size() == 10));
        assertEquals(null, find(feed, "跳高决赛"));
    }

    @Test
    public void eventShortcutsListOwnSchoolOrAllSchools() {
        QuanActivity feed = openFeed().get();
        QuanActivityFindActivity find = openFind(feed);
        // layout_school_activity lists only the own school's events and layout_all_activity lists
        // those of all schools; each click starts a new list, read by eventTitles.
        find.findViewById(R.id.layout_school_activity).performClick();
        assertEquals(List.of("春季运动会摄影展"), eventTitles(started(find, QuanActivitiesListActivity.class)));
        find.findViewById(R.id.layout_all_activity).performClick();
        assertEquals(List.of("春季运动会摄影展", "读书月好书分享", "全区科技节作品展"),
                eventTitles(started(find, QuanActivitiesListActivity.class)));
    }

    @Test
    public void eventListReloadsAndPagesWhenPulled() {
        QuanActivityFindActivity find = openFind(openFeed().get());
        find.findViewById(R.id.layout_all_activity).performClick();
        QuanActivitiesListActivity events = Robolectric.buildActivity(QuanActivitiesListActivity.class,
                started(find, QuanActivitiesListActivity.class)).setup().get();
        PullToRefreshListView view = events.findViewById(R.id.list_quan_activity);
        // 4 is the top row plus the three events that the all-schools list shows.
        assertTrue(until(() -> view.getRefreshableView().getAdapter().getCount() == 4));
        // A pull from the start reloads; the header hides again once the answer is in.
        pull(view, false);
        assertTrue("reloaded", until(() -> !view.isHeaderShown()));
        // A pull from the end finds no next page: a toast, the footer hides, the page stays open
        // and the count is unchanged.
        pull(view, true);
        assertTrue(until(() -> events.getString(R.string.no_more_data).equals(toast())));
        assertTrue("no next page", until(() -> !view.isFooterShown()));
        assertFalse(events.isFinishing());
        assertEquals(4, view.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void eventSearchWithoutResultAlertsAndCloses() {
        QuanActivity feed = openFeed().get();
        // The list is started directly with a title and a range as extras; a title with no
        // matching event makes the page alert and finish.
        QuanActivitiesListActivity events = Robolectric.buildActivity(QuanActivitiesListActivity.class,
                new Intent(feed, QuanActivitiesListActivity.class).putExtra("activity_title", "围棋").putExtra("range", "1"))
                .setup().get();
        // The alert is an ISAlertDialog showing alert_have_not_activity; its positive button
        // closes the list page.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof ISAlertDialog));
        ISAlertDialog alert = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(events.getString(R.string.alert_have_not_activity), alert.getMessage());
        alert.findViewById(R.id.PositiveBtn).performClick();
        assertTrue(events.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Home screen (TabActivity) after the login, its "圈子" row tapped: the feed that it starts. */
    private ActivityController<QuanActivity> openFeed() {
        // A new TabActivity is built per call, so every feed this opens starts from the home
        // screen's own intent.
        TabActivity tab = Robolectric.buildActivity(TabActivity.class, home).setup().get();
        ListView tips = tab.findViewById(R.id.thirdly_list);
        // One-element array because the lambda below may only write to an effectively final
        // variable; it stays -1 if the row never shows.
        int[] position = {-1};
        assertTrue("home rows", until(() -> {
            ListAdapter adapter = tips.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // The home list is filled from the server, so the loop is polled until an entry
                // titled 圈子 appears and its position is kept.
                if ("圈子".equals(((DesktopThirdJsonBean) adapter.getItem(i)).getTitle())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        }));
        tap();
        // The clicked view is built from the adapter because the row may not be laid out; position
        // and id are both the adapter index.
        tips.performItemClick(tips.getAdapter().getView(position[0], null, tips), position[0], position[0]);
        // Stored in the field so later code can rebuild the feed from the same intent.
        feedIntent = started(tab, QuanActivity.class);
        ActivityController<QuanActivity> feed = Robolectric.buildActivity(QuanActivity.class, feedIntent).setup();
        // Returns only once the first page shows, so callers can read items without waiting.
        assertTrue("feed rows", until(() -> items(feed.get()).size() > 0));
        return feed;
    }

    /**
     * Like find, but a missing post fails the test with the searched text as message.
     */
    private static QuanItem item(QuanActivity feed, String content) {
        QuanItem item = find(feed, content);
        assertNotNull(content, item);
        return item;
    }

    /**
     * Linear search of the current items by exact content; null when no item matches, as the
     * delete tests check.
     */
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
        // Positions count header rows: an item at index 3 behind 1 header is position 4, and
        // getChildAt then takes that minus the first visible position.
        ListView list = list(feed);
        int position = items(feed).indexOf(item) + list.getHeaderViewsCount();
        list.setSelection(position);
        // Laid out by hand so the selection takes effect and the child exists before the next main
        // looper frame.
        relayout(list);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Types into the reply box and sends. */
    private static void send(QuanActivity feed, String text) {
        // The reply box is shown by a posted task, so the looper is idled before checking that it
        // is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.articleReplyBox).getVisibility());
        ((TextView) feed.findViewById(R.id.et_comment)).setText(text);
        tap();
        feed.findViewById(R.id.btn_send_comment).performClick();
    }

    /** Taps a comment line of a row past its names (the comment itself, not a user link). */
    private static void tapComment(QuanActivity feed, String post, String comment) {
        // Only laid out children are searched, so the comment must be among the rows' visible
        // lines.
        ListView comments = row(feed, item(feed, post)).findViewById(R.id.list_comment);
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView line = comments.getChildAt(i).findViewById(R.id.comment_text);
            // Matched by the end of the line, since the line starts with the names of the
            // commenter and any reply target.
            if (line.getText().toString().endsWith(comment)) {
                long t = SystemClock.uptimeMillis();
                // The touch lands at the right end of the first line, past the name links at its
                // start, so it hits the comment and not a user link.
                line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, line.getWidth() - 1, 1, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    /** Pulls the feed down and waits until the reload is in. */
    private static void reload(QuanActivity feed) {
        // Pulls from the start and waits until the header hides, meaning the reload finished.
        pull(feed, false);
        PullToRefreshListView view = feed.findViewById(R.id.list_quanzi);
        assertTrue(until(() -> !view.isHeaderShown()));
    }

    private static ListView popupList() {
        // The popup is shown from a posted task, so the looper is idled first; the newest popup
        // window must be showing, and its content view is the list.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /** Clicks the entry of a popup list whose text is the given one. */
    private static void pick(ListView list, String text) {
        // Each entry is built anew from the adapter rather than read from the screen, so entries
        // outside the visible area are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View entry = list.getAdapter().getView(i, null, list);
            ArrayList<View> hits = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT also matches parts of a text, so only a view whose whole text
            // equals the wanted one counts.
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

    private QuanConterActivity userPage(QuanActivity feed, String post) {
        tap();
        // Clicking the author name starts QuanConterActivity, which is built and polled until its
        // list has posts.
        row(feed, item(feed, post)).findViewById(R.id.user_name).performClick();
        QuanConterActivity page = Robolectric.buildActivity(QuanConterActivity.class,
                started(feed, QuanConterActivity.class)).setup().get();
        assertTrue("user page rows", until(() -> !userItems(page).isEmpty()));
        return page;
    }

    private static ListView userList(QuanConterActivity page) {
        // The refreshable view, so positions here include the list's own top row.
        return ((PullToRefreshListView) page.findViewById(R.id.user_quan_list)).getRefreshableView();
    }

    private static List<QuanItem> userItems(QuanConterActivity page) {
        // Unwrapped from the header adapter, so the result holds posts only.
        ListAdapter adapter = ((HeaderViewListAdapter) userList(page).getAdapter()).getWrappedAdapter();
        List<QuanItem> result = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            result.add((QuanItem) adapter.getItem(i));
        }
        return result;
    }

    /** Post details from the intent that the user page starts, once loaded. */
    private static QuanItemDeatilsActivity details(Intent open) {
        // Each call builds a new activity from the intent, so repeated calls reload from the
        // server.
        QuanItemDeatilsActivity details = Robolectric.buildActivity(QuanItemDeatilsActivity.class, open).setup().get();
        TextView content = details.findViewById(R.id.tv_content);
        assertTrue("details", until(() -> content.getText().length() > 0));
        return details;
    }

    private static QuanUploadActivity openUpload(QuanActivity feed) {
        tap();
        // optionBtn on the feed starts the upload page.
        feed.findViewById(R.id.optionBtn).performClick();
        return Robolectric.buildActivity(QuanUploadActivity.class, started(feed, QuanUploadActivity.class)).setup().get();
    }

    private static List<String> uploadGrid(QuanUploadActivity upload) {
        // Entries are strings: file paths plus the add cell markers.
        ListAdapter adapter = ((android.widget.GridView) upload.findViewById(R.id.gd_quan_images)).getAdapter();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            paths.add((String) adapter.getItem(i));
        }
        return paths;
    }

    /** The add cell of the new-post grid, then the app's gallery (its media store holds these files): all ticked, done. */
    private static void pickFromGallery(QuanUploadActivity upload, File... files) {
        // Set before the provider is registered, so the gallery's first query sees these files.
        Gallery.files = List.of(files);
        // Registers Gallery under the "media" authority, the one MediaStore queries use, and
        // grants read storage so the gallery may query.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.widget.GridView grid = upload.findViewById(R.id.gd_quan_images);
        // The gallery add cell is found by its marker, so it is hit wherever it sits after earlier
        // picks.
        int add = uploadGrid(upload).indexOf("add_select_flag");
        grid.performItemClick(null, add, add);
        // The gallery is started from the application context, so its intent is read from the
        // application's queue.
        Intent open = started(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class);
        PhotoSelectActivity gallery = Robolectric.buildActivity(PhotoSelectActivity.class, open).setup().get();
        android.widget.GridView photos = gallery.findViewById(R.id.gv_photo_list);
        // Waits until the gallery lists one photo per file offered, images and videos alike.
        assertTrue("gallery", until(() -> photos.getAdapter().getCount() == files.length));
        for (int i = 0; i < files.length; i++) {
            // Each check is followed by 300 ms of idling so the selection's posted work finishes
            // before the next tick.
            photos.getAdapter().getView(i, null, photos).findViewById(R.id.iv_check).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // fab_ok returns the ticked files to the upload page, and the final idle lets the grid
        // update.
        gallery.findViewById(R.id.fab_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A JPEG of the given size in the app's cache directory. */
    private static File image(String name, int width, int height) throws Exception {
        // Written into the cache dir so the same path the Gallery returns can be read by the app.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An all-black RGB image; only its size matters to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static QuanActivityFindActivity openFind(QuanActivity feed) {
        tap();
        feed.findViewById(R.id.title).performClick();
        // The title popup's find-events entry starts QuanActivityFindActivity.
        pick(popupList(), "查找活动");
        return Robolectric.buildActivity(QuanActivityFindActivity.class,
                started(feed, QuanActivityFindActivity.class)).setup().get();
    }

    private static List<String> eventTitles(Intent open) {
        QuanActivitiesListActivity events = Robolectric.buildActivity(QuanActivitiesListActivity.class, open).setup().get();
        ListView list = ((PullToRefreshListView) events.findViewById(R.id.list_quan_activity)).getRefreshableView();
        // At least one event beyond the top row must load before the titles are read.
        assertTrue(until(() -> list.getAdapter().getCount() > 1));
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the list's top row, so only event rows are read.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            titles.add(((QuanActivitiesJsonBean.QuanActivityBean) list.getAdapter().getItem(i)).getActivity_title());
        }
        return titles;
    }

    /** The media store that the app's gallery reads: the given files, newest first. */
    public static class Gallery extends MediaStoreProvider {
        /**
         * Static because Robolectric creates the provider itself; pickFromGallery sets it before
         * each registration.
         */
        static List<File> files = List.of();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One provider serves both image and video queries; a path containing /video/ asks for
            // videos only.
            boolean videos = uri.getPath().contains("/video/");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // .mp4 files go only to video queries and all other files only to image queries.
                if (f.getName().endsWith(".mp4") != videos) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        // Ids start at 1 (file i gets i + 1); DATE_MODIFIED is 1000 - i, so file 0
                        // gets 1000 and file 1 gets 999, which makes the given order the
                        // newest-first order.
                        case MediaStore.MediaColumns._ID: row[c] = i + 1; break;
                        case MediaStore.MediaColumns.DATA: row[c] = f.getPath(); break;
                        case MediaStore.MediaColumns.DATE_MODIFIED: row[c] = 1000 - i; break;
                        // Every row is in the same bucket, so the gallery shows all files in one
                        // album.
                        case MediaStore.Images.ImageColumns.BUCKET_ID: row[c] = "camera"; break;
                        default: row[c] = "Camera"; break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    private static ListView list(QuanActivity feed) {
        return ((PullToRefreshListView) feed.findViewById(R.id.list_quanzi)).getRefreshableView();
    }

    private static List<QuanItem> items(QuanActivity feed) {
        // The feed list is wrapped in a HeaderViewListAdapter; the inner adapter holds the posts
        // without the header rows.
        ListAdapter adapter = ((HeaderViewListAdapter) list(feed).getAdapter()).getWrappedAdapter();
        List<QuanItem> result = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            result.add((QuanItem) adapter.getItem(i));
        }
        return result;
    }

    /** Pulls the list from its end (next page) or its start (reload). */
    private static void pull(QuanActivity feed, boolean fromEnd) {
        pull((PullToRefreshListView) feed.findViewById(R.id.list_quanzi), fromEnd);
    }

    private static void pull(PullToRefreshListView view, boolean fromEnd) {
        ListView list = view.getRefreshableView();
        // The list is moved to the wanted end first, since the pull is only taken as a refresh
        // when the list sits at that end.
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
        // From the end the drag starts at 80% of the height and goes up 400 px (a height of 1000
        // gives 800 to 400); from the start it begins 5 px from the top and goes down 400 px.
        float x = view.getWidth() / 2f;
        float from = fromEnd ? view.getHeight() * 0.8f : 5;
        float to = fromEnd ? from - 400 : from + 400;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Two moves to the same point followed by an up; the assert after checks that the gesture
        // started a refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
        assertTrue("pull started no refresh", fromEnd ? view.isFooterShown() : view.isHeaderShown());
    }

    private static void relayout(View view) {
        // Measured with EXACTLY at the current size and laid out at the same bounds, so the list
        // lays its children out again without a frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The next started activity of the given class (HTTP answers may start it later). */
    private static Intent started(android.content.ContextWrapper from, Class<?> type) {
        // Array because the lambda below sets the result.
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            // Started intents are taken off the queue one by one and those of other classes are
            // dropped, so a later call finds only activities started after this one.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // until returns false on timeout, so a missing start ends in this assert with the class
        // name.
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** Lets the 500 ms double-click guard pass before a tap. */
    private static void tap() {
        // Idling 600 ms runs any tasks due in that time and moves the fake clock past the guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, 15 s at most. */
    private static boolean until(BooleanSupplier condition) {
        // Polls every 50 ms of looper time.
        return LoginTestSupport.waitFor(Duration.ofMillis(50), condition);
    }

    /** Text of the latest toast (ToastUtil shows a custom view, the gallery a plain one). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet, which the until calls treat as not matching.
        if (toast == null) {
            return null;
        }
        // A toast with no view was made with plain text, so its text is read from the shadow.
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(com.obvalia.base.R.id.toast_message)).getText().toString();
    }
}
