/*
 * Drives each payment screen under Robolectric the way its opener starts it, then checks the order
 * stored at the local school server and what the screen hands back. The `open` helper logs in once
 * per test and lets the opener's static starter fire an intent for result from a plain host
 * activity. It then checks that intent's component and request code and builds the screen from it.
 * `weChatAnswers` plays WeChat's reply by building a WXPayEntryActivity from a PayResp bundle.
 * `until` keeps the main looper running while toasts and server calls land, and `onlyOrder`
 * demands exactly one stored order.
 */
package com.example.is.activities.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.schoolserver.PayHandler;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.tencent.mm.opensdk.modelpay.PayResp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Payments: the checkout screens as their openers start them (request codes 58285, 49587, 12475), the order
 * at the school server stand-in, the real WeChat OpenSDK and Alipay SDK answering unpaid (WeChat not
 * installed, Alipay refusing), and the paid branch as WeChat would answer it through WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Toast text the checkouts show when the WeChat branch reaches the SDK and it refuses; tests
     * that pay by WeChat wait for it before reading the order or sending WeChat's answer.
     */
    private static final String INSTALL_WECHAT = "请先安装微信";

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own running server.
     */
    private SchoolServer server;
    /**
     * Null at the start of every test, because JUnit makes a new instance per test; the first open
     * of a test logs in and creates it, and later opens in the same test reuse it.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is built, because PayGoneActivity sends its order while being
        // opened.
        server = SchoolServer.start(8084);
        // the pay screens' onPause reads the running task ("window hijacked" check)
        Context app = RuntimeEnvironment.getApplication();
        // One task whose top activity belongs to this app's package, so the pause check in every
        // test sees the app's own screen on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app.getPackageName(), PayAllActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ------------------------------------------------------------------ 1. checkout and order

    @Test
    public void giftCheckoutWithWeChatStoresTheOrderAndAsksForWeChat() throws Exception {
        // Gift checkout with price "3.0"; the price view shows it with the 元 suffix appended.
        PayAllActivity pay = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "2个鲜花充值", "3.0", "", "", "永久有效", "GIFT", gift()));
        assertEquals("3.0元", text(pay, R.id.product_price));
        // No pay method is picked, so the default applies, and the stored paytype shows it is
        // "wx".
        pay.findViewById(R.id.btn_sure_pay).performClick();

        assertTrue(until(() -> INSTALL_WECHAT.equals(toast())));
        PayHandler.Order order = onlyOrder();
        assertEquals("GIFT", order.payfor);
        assertEquals("wx", order.paytype);
        assertEquals("3.0", order.money);
        assertEquals("10001", order.sl_id);
        assertEquals("T1001", order.userid);
        // The gift map reaches the server as a JSON string with renamed keys: pg_id g1 becomes
        // giftId, talkid q7 becomes talkId, and bg_num 2 becomes the integer giftcount.
        JSONObject attach = new JSONObject(order.attach);
        assertEquals("g1", attach.getString("giftId"));
        assertEquals("q7", attach.getString("talkId"));
        assertEquals(2, attach.getInt("giftcount"));
        assertFalse("unpaid: the screen stays", pay.isFinishing());
    }

    @Test
    public void checkoutWithAlipayGetsTheRealSdksUnpaidAnswer() {
        PayAllActivity pay = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "课程", "0.01", "", "", "", "STUDY", study()));
        // Switches the method to Alipay before paying; the stored paytype becomes "ali".
        pay.findViewById(R.id.ali_pay).performClick();
        pay.findViewById(R.id.btn_sure_pay).performClick();

        // "支付失败" is the payment-failed toast, shown when the SDK answers unpaid.
        assertTrue(until(() -> "支付失败".equals(toast())));
        assertEquals("ali", onlyOrder().paytype);
        assertFalse(pay.isFinishing());
        // The screen never set a result, so the code is still RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void hiddenCheckoutCreatesTheOrderAtOnceAndReturnsUnpaid() {
        // The hidden checkout takes its pay type ("alih5") and a callback URL as arguments and
        // orders without any click.
        PayGoneActivity pay = open(PayGoneActivity.class, 58285,
                () -> PayGoneActivity.startPayActivity(host, "微课", "0.5", "", "", "http://school.example/back.view",
                        "VIDEO", "{\"v_id\":\"v1\"}", "alih5"));

        PayHandler.Order order = onlyOrder();
        assertEquals("alih5", order.paytype);
        assertEquals("0.5", order.money);
        // Here the attach string is passed through as given, unlike the gift map, which is rebuilt
        // as JSON.
        assertEquals("{\"v_id\":\"v1\"}", order.attach);
        // Polled because the Alipay answer arrives on the looper after the order is stored.
        assertTrue("Alipay answers unpaid: the hidden screen closes", until(pay::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void pointsCheckoutOfTenYuanOrdersAThousandPoints() throws Exception {
        // The points checkout receives only the user's uuid, which comes back in attach as u_uuid.
        PayJifenActivity pay = open(PayJifenActivity.class, 49587, () -> PayJifenActivity.startPayActivity(host, "u-77"));
        pay.findViewById(R.id.chong_10).performClick();
        // Preset of 10 yuan shows 1000.0 points, so 100 points per yuan, printed with one decimal.
        assertEquals("1000.0", text(pay, R.id.jifen_num));
        pay.findViewById(R.id.btn_sure_pay).performClick();

        assertTrue(until(() -> INSTALL_WECHAT.equals(toast())));
        PayHandler.Order order = onlyOrder();
        assertEquals("JIFEN", order.payfor);
        // Money is sent as the preset's whole number "10", while payname reuses the one-decimal
        // points figure.
        assertEquals("10", order.money);
        assertEquals("充值1000.0积分", order.payname);
        assertEquals("u-77", new JSONObject(order.attach).getString("u_uuid"));
    }

    @Test
    public void redPacketCheckoutOrdersTheAmountWithItsCount() throws Exception {
        PayRedPacketActivity pay = open(PayRedPacketActivity.class, 12475,
                () -> PayRedPacketActivity.startPayActivity(host, "group-1"));
        View send = pay.findViewById(R.id.btn_pay_to_send_rp);
        // Sending stays disabled until both the amount and the packet count are filled in.
        assertFalse(send.isEnabled());
        type(pay, R.id.edit_money_num, "5");
        type(pay, R.id.edit_rp_num, "3");
        // Total for amount "5" is shown with a currency sign and two decimals: "￥5.00".
        assertEquals("￥5.00", text(pay, R.id.all_money_text));
        assertTrue(send.isEnabled());
        send.performClick();

        assertTrue(until(() -> INSTALL_WECHAT.equals(toast())));
        PayHandler.Order order = onlyOrder();
        assertEquals("REDPACKET", order.payfor);
        assertEquals("5", order.money);
        // The count goes into attach as an integer, 3, while money stays the typed "5".
        assertEquals(3, new JSONObject(order.attach).getInt("rpcount"));
    }

    // ------------------------------------------------------------------ 2. WeChat's answer

    @Test
    public void weChatPaidGiftReturnsTheGiftToTheFeed() {
        PayAllActivity pay = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "2个鲜花充值", "3.0", "", "", "永久有效", "GIFT", gift()));
        pay.findViewById(R.id.btn_sure_pay).performClick();
        // Waits until the order is stored and the WeChat branch has ended, so the answer below
        // meets a checkout that has already ordered.
        assertTrue(until(() -> INSTALL_WECHAT.equals(toast())));

        // errCode 0 is WeChat's success code; extData "GIFT" tells the entry activity which kind
        // of payment is being answered.
        com.obvalia.chaozhou.wxapi.WXPayEntryActivity entry = weChatAnswers(
                com.obvalia.chaozhou.wxapi.WXPayEntryActivity.class, 0, "GIFT");
        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());
        // On success the checkout finishes with RESULT_OK and returns the gift fields as strings:
        // the Integer 2 under bg_num comes back as "2".
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent gift = shadowOf(pay).getResultIntent();
        assertEquals("2", gift.getStringExtra("bg_num"));
        assertEquals("g1", gift.getStringExtra("pg_id"));
        assertEquals("q7", gift.getStringExtra("talkid"));
        assertEquals("鲜花", gift.getStringExtra("pg_name"));
        // userid T1001 is not in the gift map; it matches the stored order's userid.
        assertEquals("T1001", gift.getStringExtra("userid"));
    }

    @Test
    public void weChatPaidAnswersReturnWhatEachOpenerReads() {
        // No pay click here: a success answer alone is enough for the screen to set its result.
        PayAllActivity study = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "课程", "0.01", "", "", "", "STUDY", study()));
        // Uses the other package's entry activity; gift and red-packet answers above go through
        // the first one.
        weChatAnswers(com.obvalia.lenovo.wxapi.WXPayEntryActivity.class, 0, "STUDY");
        assertEquals(Activity.RESULT_OK, shadowOf(study).getResultCode());
        // productUUid p-9 is taken back from the study map passed by the opener.
        assertEquals("p-9", shadowOf(study).getResultIntent().getStringExtra("productUUid"));

        // Second screen in the same test: the host and the login from the first open are reused.
        PayGoneActivity hidden = open(PayGoneActivity.class, 58285,
                () -> PayGoneActivity.startPayActivity(host, "会员", "1", "", "", "http://school.example/back.view",
                        "CHAT", "", "wx"));
        weChatAnswers(com.obvalia.lenovo.wxapi.WXPayEntryActivity.class, 0, "CHAT");
        assertEquals(Activity.RESULT_OK, shadowOf(hidden).getResultCode());
        // The hidden checkout hands back the callback URL it was started with.
        assertEquals("http://school.example/back.view", shadowOf(hidden).getResultIntent().getStringExtra("callbackurl"));

        // Points checkout answered without an order; only the result code is checked.
        PayJifenActivity points = open(PayJifenActivity.class, 49587, () -> PayJifenActivity.startPayActivity(host, "u-77"));
        weChatAnswers(com.obvalia.lenovo.wxapi.WXPayEntryActivity.class, 0, "JIFEN");
        assertEquals(Activity.RESULT_OK, shadowOf(points).getResultCode());
    }

    @Test
    public void weChatPaidRedPacketReturnsTheOrderAsThePacket() {
        PayRedPacketActivity pay = open(PayRedPacketActivity.class, 12475,
                () -> PayRedPacketActivity.startPayActivity(host, "group-1"));
        type(pay, R.id.edit_money_num, "5");
        type(pay, R.id.edit_rp_num, "3");
        pay.findViewById(R.id.btn_pay_to_send_rp).performClick();
        assertTrue(until(() -> INSTALL_WECHAT.equals(toast())));

        // Answered after the order exists, so the returned packet can carry the order's trade
        // number.
        weChatAnswers(com.obvalia.chaozhou.wxapi.WXPayEntryActivity.class, 0, "REDPACKET");
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent packet = shadowOf(pay).getResultIntent();
        // rp_id is the server's tradeno; money, count and chatroom come back as strings.
        assertEquals(onlyOrder().tradeno, packet.getStringExtra("rp_id"));
        assertEquals("5", packet.getStringExtra("money"));
        assertEquals("3", packet.getStringExtra("count"));
        assertEquals("group-1", packet.getStringExtra("chatroomid"));
    }

    @Test
    public void weChatPaidVipMakesTheParentAVip() {
        // A parent account logs in here; because host is null at the start of the test, these
        // credentials are the ones used.
        PayAllActivity pay = open("lixiaoming_jz", "li8888", PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "会员", "30", "", "", "一年", "VIP", new HashMap<>()));
        ISApplication app = (ISApplication) pay.getApplication();
        // Before paying, the login info reports isVip 1.
        assertEquals(1, app.getLoginInfo().getIsVip());

        com.obvalia.lenovo.wxapi.WXPayEntryActivity entry = weChatAnswers(
                com.obvalia.lenovo.wxapi.WXPayEntryActivity.class, 0, "VIP");
        // After the VIP answer both the login info and the stored "vipFlag" read 0; the preference
        // default is 1, so 0 shows it was written.
        assertEquals(0, app.getLoginInfo().getIsVip());
        assertEquals(0, SPUtils.get(app, "vipFlag", 1));
        assertTrue(pay.isFinishing());
        assertTrue(entry.isFinishing());
        // "您已成为会员" is the you-are-now-a-member toast.
        assertTrue(until(() -> "您已成为会员".equals(toast())));
    }

    @Test
    public void weChatCancelledOrFailedLeavesTheCheckoutUnpaid() {
        PayAllActivity pay = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "2个鲜花充值", "3.0", "", "", "永久有效", "GIFT", gift()));

        // errCode -2, WeChat's user-cancel code, closes the entry activity and toasts "支付已取消"
        // (payment cancelled).
        com.obvalia.chaozhou.wxapi.WXPayEntryActivity cancelled = weChatAnswers(
                com.obvalia.chaozhou.wxapi.WXPayEntryActivity.class, -2, "GIFT");
        assertTrue(cancelled.isFinishing());
        assertTrue(until(() -> "支付已取消".equals(toast())));
        // errCode -1, the general error code, through the other entry activity; neither answer
        // touches the checkout's result.
        com.obvalia.lenovo.wxapi.WXPayEntryActivity failed = weChatAnswers(
                com.obvalia.lenovo.wxapi.WXPayEntryActivity.class, -1, "GIFT");
        assertTrue(failed.isFinishing());
        assertFalse(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    // ------------------------------------------------------------------ 3. rules

    @Test
    public void checkoutRefusesAMissingOrBadPriceAndTheServersRefusal() {
        // An empty price makes the screen close itself while opening, with a could-not-get-price
        // toast.
        PayAllActivity noPrice = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "课程", "", "", "", "", "STUDY", study()));
        assertTrue(noPrice.isFinishing());
        assertTrue(until(() -> "未获取到价格，暂时无法支付".equals(toast())));

        // "abc" opens the screen, but the click is refused with the enter-a-correct-amount toast,
        // and no order is made.
        PayAllActivity badPrice = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "课程", "abc", "", "", "", "STUDY", study()));
        badPrice.findViewById(R.id.btn_sure_pay).performClick();
        assertTrue(until(() -> "请输入正确的金额".equals(toast())));
        assertTrue(server.pay().orders().isEmpty());

        // three decimals pass the screen's check; the server refuses the order, WeChat is never asked
        PayAllActivity refused = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "课程", "0.001", "", "", "", "STUDY", study()));
        // "0.001" gets past the screen, but the server stores no order and the failure toast
        // appears.
        refused.findViewById(R.id.btn_sure_pay).performClick();
        assertTrue(until(() -> "支付失败".equals(toast())));
        assertTrue(server.pay().orders().isEmpty());
    }

    @Test
    public void pointsTypedAmountTakesTwoDecimalsAtMost() throws Exception {
        PayJifenActivity pay = open(PayJifenActivity.class, 49587, () -> PayJifenActivity.startPayActivity(host, "u-77"));
        View sure = pay.findViewById(R.id.btn_sure_pay);
        // The custom-amount option shows the input row and resets the points to "0.0".
        pay.findViewById(R.id.chong_edit).performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.edit_num_layout).getVisibility());
        assertEquals("0.0", text(pay, R.id.jifen_num));
        // With nothing typed, the click only toasts.
        sure.performClick();                                 // nothing typed: no order
        assertTrue(until(() -> "请输入正确的金额".equals(toast())));

        type(pay, R.id.edit_num, ".5");
        // A leading dot is rewritten to "0.5", and the points switch to two decimals: 0.5 × 100 =
        // "50.00".
        assertEquals("0.5", text(pay, R.id.edit_num));
        assertEquals("50.00", text(pay, R.id.jifen_num));

        type(pay, R.id.edit_num, "12.345");
        // A third decimal disables the pay button instead of being trimmed.
        assertFalse(sure.isEnabled());

        type(pay, R.id.edit_num, "12.34");
        assertTrue(sure.isEnabled());
        // 12.34 yuan gives "1234.00" points, and the order carries the typed "12.34" unchanged.
        assertEquals("1234.00", text(pay, R.id.jifen_num));
        sure.performClick();
        assertEquals("12.34", onlyOrder().money);
    }

    @Test
    public void pointsPresetAfterABadTypedAmountCanBePaid() {
        PayJifenActivity pay = open(PayJifenActivity.class, 49587, () -> PayJifenActivity.startPayActivity(host, "u-77"));
        View sure = pay.findViewById(R.id.btn_sure_pay);
        pay.findViewById(R.id.chong_edit).performClick();
        type(pay, R.id.edit_num, "12.345");
        assertFalse(sure.isEnabled());
        // Picking a preset enables the button again even though the typed text is still invalid.
        pay.findViewById(R.id.chong_50).performClick();
        assertTrue(sure.isEnabled());
        sure.performClick();
        // The preset's "50" is ordered, not the leftover typed amount.
        assertEquals("50", onlyOrder().money);
    }

    @Test
    public void checkoutsPausedUnderTheAppsOwnScreenStayOpen() {
        // setUp puts the app's own screen on top of the running task, as when a screen of the app opens over them
        PayAllActivity all = open(PayAllActivity.class, 58285,
                () -> PayAllActivity.startPayActivity(host, "课程", "0.01", "", "", "", "STUDY", study()));
        PayJifenActivity points = open(PayJifenActivity.class, 49587, () -> PayJifenActivity.startPayActivity(host, "u-77"));
        // Pauses both screens directly; the idle below runs whatever the pause posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(all);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(points);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest dialog is checked, so this assertion covers whichever screen showed a
        // dialog last.
        assertFalse("no \"window hijacked\" alert", ShadowDialog.getLatestDialog() instanceof ISAlertDialog);
    }

    @Test
    public void redPacketKeepsAmountAndCountWithinLimits() {
        PayRedPacketActivity pay = open(PayRedPacketActivity.class, 12475,
                () -> PayRedPacketActivity.startPayActivity(host, "group-1"));
        View send = pay.findViewById(R.id.btn_pay_to_send_rp);
        EditText money = pay.findViewById(R.id.edit_money_num);

        type(pay, R.id.edit_money_num, "5.67");
        // Appending goes through the field's input handling, so "5.678" is refused as typed and
        // "5.67" stays.
        money.append("8");                                   // a third decimal is dropped as typed
        assertEquals("5.67", money.getText().toString());
        // Set in one go, a three-decimal value is cleared completely rather than trimmed.
        type(pay, R.id.edit_money_num, "5.678");             // pasted with three decimals: dropped
        assertEquals("", money.getText().toString());
        type(pay, R.id.edit_money_num, "9000000");
        // One more digit would give 90000001, so it is refused and 9000000 stays.
        money.append("1");                                   // the amount stops at 9000000
        assertEquals("9000000", money.getText().toString());

        // 1001 is above the 1..1000 range: sending is disabled and the range toast appears.
        type(pay, R.id.edit_rp_num, "1001");
        assertFalse(send.isEnabled());
        assertTrue(until(() -> "红包个数须是1到1000之间的整数".equals(toast())));
        type(pay, R.id.edit_rp_num, "0");
        assertFalse(send.isEnabled());
        // 1000 is the highest allowed count and enables sending.
        type(pay, R.id.edit_rp_num, "1000");
        assertTrue(send.isEnabled());

        // each packet must hold at least 0.01
        type(pay, R.id.edit_money_num, "5");
        // 0.05 over 10 packets is 0.005 each, under 0.01, so the click below is refused and
        // nothing is ordered.
        type(pay, R.id.edit_money_num, "0.05");
        type(pay, R.id.edit_rp_num, "10");
        send.performClick();
        assertTrue(until(() -> "请输入正确的金额".equals(toast())));
        assertTrue(server.pay().orders().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T open(Class<T> screen, int requestCode, Runnable starter) {
        // Default account for most tests; weChatPaidVipMakesTheParentAVip passes its own.
        return open("zhanglaoshi", "123456", screen, requestCode, starter);
    }

    /** Logs in (first time), lets the opener's starter start the screen and builds the screen from that intent. */
    private <T extends Activity> T open(String user, String pwd, Class<T> screen, int requestCode, Runnable starter) {
        // Logs in only for the first screen of a test, so later calls ignore their user and
        // password.
        if (host == null) {
            LoginTestSupport.login(user, pwd);
            // A bare Activity serves as the opener, so the starters' startActivityForResult calls
            // are recorded on its shadow.
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        starter.run();
        // Pops the oldest recorded start; each starter is expected to start exactly one screen.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Builds the screen from the starter's own intent, so its extras reach onCreate exactly as
        // the opener put them.
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        // Runs work the screen posted while being created, such as the hidden checkout's order
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** WeChat's answer to a payment, sent to the app's WXPayEntryActivity as WeChat sends it. */
    private static <T extends Activity> T weChatAnswers(Class<T> entry, int errCode, String extData) {
        // Only errCode and extData change between calls; the prepay id is fixed.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        resp.prepayId = "wx-prepay";
        Bundle bundle = new Bundle();
        // The response fields go into the bundle through the SDK's own toBundle, as the entry
        // activity expects to read them.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The content, SDK version and package given as extras are the same three values passed to
        // the last extra's call, so any change must be made in both places.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        T activity = Robolectric.buildActivity(entry, intent).setup().get();
        // Lets the entry activity's posted work, such as toasts and finishing the checkout, run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Map<String, Object> gift() {
        Map<String, Object> gift = new HashMap<>();
        gift.put("pg_id", "g1");
        gift.put("pg_name", "鲜花");
        gift.put("talkid", "q7");
        gift.put("talkuserid", "10001_T1002");
        // bg_num is an Integer here; the paid gift test expects it back as the string "2".
        gift.put("bg_num", 2);
        return gift;
    }

    private static Map<String, Object> study() {
        // Only productUUid is asserted on return; userUUid is just passed along to the screen.
        Map<String, Object> study = new HashMap<>();
        study.put("productUUid", "p-9");
        study.put("userUUid", "u-77");
        return study;
    }

    private PayHandler.Order onlyOrder() {
        // Waits for the first order to land, then fails if more than one was stored.
        assertTrue("order stored", until(() -> !server.pay().orders().isEmpty()));
        List<PayHandler.Order> orders = server.pay().orders();
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (ToastUtil shows 200 ms late) until the condition holds, 15 s at most. */
    private static boolean until(BooleanSupplier condition) {
        // Waits through LoginTestSupport with a 250 ms step; the caller asserts on the returned
        // boolean.
        return LoginTestSupport.waitFor(Duration.ofMillis(250), condition);
    }

    /** The text of the latest toast (ToastUtil shows its own view). */
    private static String toast() {
        // Null when no toast has been shown or the latest has no custom view; only the most recent
        // toast is read, so an earlier one is hidden by a later one.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
    }
}
