/*
 * Robolectric tests that drive the app's start path against a school server that is started on
 * port 8084 before every test and stopped after it. Some tests build the start screens directly
 * and read what they start or show: the launcher's refusal dialog, LoadActivity's choice between
 * the login screen and the tabs, the terms dialog, the version prompt. The link tests make
 * encrypted login links and then, through reflection, call the launcher's private
 * initSDKAndStartLoad, which stands in for the refused signature branch. The shared state is the
 * app's preferences (SPUtils), written by LoginTestSupport and by the tests themselves, and the
 * server field, which one test replaces.
 */
package com.example.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;

import com.example.is.activities.TabActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.activities.login.LoadActivity;
import com.example.is.activities.login.TacticsAgreeActvity;
import com.example.is.activities.setting.ChangePsdActivity;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The launcher (refusing this build at its signature check) and the start behind it: terms consent, LoadActivity with
 * and without a saved login, login links, anti-addiction for students, the version check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Replaced by newerVersionOnTheServerPromptsTheUpdate with a server on changed data, so
     * stopServer stops whichever instance is current.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Every test gets a new server on the same fixed port 8084, which is also the port that
        // newerVersionOnTheServerPromptsTheUpdate starts its own server on.
        server = SchoolServer.start(8084);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherRefusesABuildNotSignedWithTheMakersKey() {
        // setup() alone runs the launcher's signature check; this build fails it, so the latest
        // dialog is expected to be the app's ISAlertDialog and the cast to it must hold.
        TacticsAgreeActvity activity = Robolectric.buildActivity(TacticsAgreeActvity.class).setup().get();
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected text is the apk_file_exception string formatted with the download address
        // that the refusal points to.
        assertEquals(activity.getString(R.string.apk_file_exception, "http://downloads.example/APP/android.apk"),
                dialog.getMessage());
    }

    @Test
    public void launcherTakesTheAppStartTheLoginLinksAndTheStartAction() {
        String launcher = TacticsAgreeActvity.class.getName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent[] starts = {new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.is"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("isapp://login?key=abc")), new Intent("com.xctec.startAPP")};
        for (Intent start : starts) {
            // The intent's toString is the assertion message, so a failure names which of the
            // three entries did not reach the launcher.
            assertEquals(start.toString(), launcher, pm.resolveActivity(start, 0).activityInfo.name);
        }
    }

    @Test
    public void loadWithoutSavedLoginOpensLoginScreen() {
        // With the terms stored as agreed, LoadActivity skips the consent dialog that
        // startAsksConsentUntilTheBoxIsTickedThenOpensTheLogin shows when nothing has been stored.
        LoginTestSupport.agreeTermsAndInitSDK();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertNotNull(StartScreens.waitForStarted(load, InputUserAndPasswordActvity.class));
    }

    @Test
    public void loadWithSavedLoginGoesStraightToTabs() {
        // A real password login leaves the saved login in the preferences; the LoadActivity built
        // next reads it and starts TabActivity without the login screen.
        LoginTestSupport.login("zhanglaoshi", "123456");
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertNotNull(StartScreens.waitForStarted(load, TabActivity.class));
    }

    /** A login link as another app sends it: isapp://login?key=AES({schoolID, userId, userPassword, timestamp}). */
    private static Intent loginLink(String userId, String password, long timestamp) throws Exception {
        // The payload is joined by hand, so userId and password go into the JSON unescaped; the
        // school ID is fixed and the timestamp is epoch milliseconds, which the launcher compares
        // with the current time.
        String json = "{\"schoolID\":\"10001\",\"userId\":\"" + userId + "\",\"userPassword\":\"" + password
                + "\",\"timestamp\":" + timestamp + "}";
        // Encrypted with the app's own URL-safe AES-128 helper and the fixed key;
        // freshLinkKeyLogsInTheLinkedUser passes only if the launcher decrypts with the same key.
        String key = AESCodingUtils.encryptToAES128_UrlSafe(json, "AES_KEY_16_BYTES");
        // Uri.encode keeps the characters of the encrypted text intact inside the key query
        // parameter.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("isapp://login?key=" + Uri.encode(key)));
    }

    /**
     * The launcher's passed branch for a link: the build is refused at the signature check, so the test calls the
     * method that the passed branch calls (initSDKAndStartLoad) on the launcher; returns the intent it started.
     */
    private static Intent followLink(Intent link) throws Exception {
        // The link path starts from the same state as a user who has already agreed, so the
        // launcher does not stop at the terms.
        LoginTestSupport.agreeTermsAndInitSDK();
        TacticsAgreeActvity launcher = Robolectric.buildActivity(TacticsAgreeActvity.class, link).setup().get();
        // Looked up by exact name with no parameters; renaming or changing the signature of
        // initSDKAndStartLoad makes every link test fail with NoSuchMethodException.
        Method passed = TacticsAgreeActvity.class.getDeclaredMethod("initSDKAndStartLoad");
        passed.setAccessible(true);
        passed.invoke(launcher);
        // Returns null when no LoadActivity is started within the 15-second wait of
        // LoginTestSupport.waitFor, so a caller that reads extras fails with a
        // NullPointerException.
        return StartScreens.waitForStarted(launcher, LoadActivity.class);
    }

    @Test
    public void freshLinkKeyLogsInTheLinkedUser() throws Exception {
        // A timestamp of now is inside the link's validity, so the launcher passes the linked user
        // on to LoadActivity as the userId extra.
        Intent load = followLink(loginLink("zhanglaoshi", "123456", System.currentTimeMillis()));
        assertEquals("zhanglaoshi", load.getStringExtra("userId"));
        // The intent that the launcher started is given to a new LoadActivity, which logs the
        // linked user in with the password from the link.
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
        // After the link login, the userID preference holds the server's ID for this account, not
        // the login name taken from the link.
        assertEquals("T1001", SPUtils.get(activity, "userID", ""));
    }

    @Test
    public void expiredLinkKeyOpensThePlainStart() throws Exception {
        // 300000 ms is five minutes old; the launcher still starts LoadActivity but without the
        // userId extra, which is what the plain start does.
        Intent load = followLink(loginLink("zhanglaoshi", "123456", System.currentTimeMillis() - 300000));
        assertNotNull(load);
        assertEquals(null, load.getStringExtra("userId"));
    }

    @Test
    public void startActionOpensTheStartForTheChatHome() throws Exception {
        Intent load = followLink(new Intent("com.xctec.startAPP"));
        // The start action is mapped to a launcherTarget extra that tells LoadActivity where to go
        // after the start.
        assertEquals("com.obvalia.ChatHome", load.getStringExtra("launcherTarget"));
    }

    @Test
    public void passwordThatMustBeChangedLeadsToChangePasswordWithTheOldOne() throws Exception {
        // The server reports this account's password as too simple, so the link login stops at a
        // dialog instead of reaching the tabs.
        Intent load = followLink(loginLink("liuwei", "111111", System.currentTimeMillis()));
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        String message = "您的密码过于简单，请修改密码后重新登录";
        // Polls until the latest dialog carries the change-password message; the message must
        // match the app's text exactly.
        assertTrue(StartScreens.waitFor(() -> message.equals(((ISAlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to ChangePsdActivity; the old password and the server's user
        // ID travel as extras so the change screen can send them.
        dialog.findViewById(R.id.PositiveBtn).performClick();
        Intent change = StartScreens.waitForStarted(activity, ChangePsdActivity.class);
        assertEquals("111111", change.getStringExtra("oldPwd"));
        assertEquals("T1004", change.getStringExtra("userId"));
    }

    @Test
    public void savedLoginRefusedByTheServerOpensLoginScreenWithItsMessage() {
        // The login first stores a valid token, so the only thing that differs from
        // loadWithSavedLoginGoesStraightToTabs is the token overwritten below.
        LoginTestSupport.login("zhanglaoshi", "123456");
        // a token the server no longer accepts (expired)
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "expired-token");
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // The server refuses the stored token, so LoadActivity falls back to the login screen
        // instead of the tabs.
        Intent login = StartScreens.waitForStarted(load, InputUserAndPasswordActvity.class);
        assertNotNull(login);
        // The refusal message is shown as a toast, which the app posts late; waitForToast advances
        // the looper clock 50 ms a round so it appears.
        assertTrue(StartScreens.waitForToast("登录已失效，请重新登录"));
    }

    @Test
    public void startAsksConsentUntilTheBoxIsTickedThenOpensTheLogin() {
        // Nothing in this test stores the consent, so LoadActivity opens the terms dialog first.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();
        // Agreeing with the box unticked only shows the please_agree toast; the dialog stays open
        // and nothing is stored.
        terms.findViewById(R.id.PositiveBtn).performClick();
        assertTrue(StartScreens.waitForToast(load.getString(R.string.please_agree)));
        assertTrue(terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.check_agree_tactics)).setChecked(true);
        terms.findViewById(R.id.PositiveBtn).performClick();
        // The agree button stores isAgreeTactics as true before the login screen is started.
        assertEquals(true, SPUtils.get(load, "isAgreeTactics", false));
        assertNotNull(StartScreens.waitForStarted(load, InputUserAndPasswordActvity.class));
    }

    @Test
    public void startRefusedTermsClosesTheStart() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Refusing finishes LoadActivity and leaves the consent unstored, so SPUtils.get returns
        // the false default.
        ShadowDialog.getLatestDialog().findViewById(R.id.NegativeBtn).performClick();
        assertTrue(load.isFinishing());
        assertEquals(false, SPUtils.get(load, "isAgreeTactics", false));
    }

    /**
     * Logs in the student of school 10003 (60 minutes a day) with a session of the given length earlier today
     * not yet reported (as the app stores it when it goes to the background), then opens the tabs.
     */
    private static TabActivity studentWithEarlierUse(long usedMillis) {
        // Logs in the student account, whose school allows 60 minutes a day; the intent returned
        // is the one that starts TabActivity.
        Intent tab = LoginTestSupport.login("20240301", "xs0301");
        long startOfToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The session is clipped to today: at 10:00 with 61 minutes used, begin is 08:59; at
        // 00:30, begin is midnight and the end is 01:01, so the whole length is still counted for
        // today.
        long begin = Math.max(startOfToday, System.currentTimeMillis() - usedMillis);
        SPUtils.put(RuntimeEnvironment.getApplication(), "residueStartTime", begin);
        // The start and end of the session are stored as the app stores an unreported session when
        // it goes to the background; TabActivity reads them on start.
        SPUtils.put(RuntimeEnvironment.getApplication(), "residueEndTime", begin + usedMillis);
        // TabActivity is built with the login's own intent, so it starts as it would right after
        // this login.
        return Robolectric.buildActivity(TabActivity.class, tab).setup().get();
    }

    @Test
    public void studentWithNoTimeLeftIsSentBackToLogin() {
        // 61 minutes is one minute over the allowance, so the tabs close at once and send the
        // student back to the login screen.
        TabActivity tabs = studentWithEarlierUse(61 * 60_000L);
        assertNotNull(StartScreens.waitForStarted(tabs, InputUserAndPasswordActvity.class));
        assertTrue(tabs.isFinishing());
        assertTrue(StartScreens.waitForToast(tabs.getString(R.string.toast_use_time_over)));
    }

    @Test
    public void studentsTimerEndsUseWhenTheTimeRunsOut() {
        // 60 minutes minus 3 s leaves 3 s of use, so the tabs open and the countdown must end the
        // session during the wait.
        TabActivity tabs = studentWithEarlierUse(60 * 60_000L - 3000);
        // residueUseTime is stored as a long once the remaining time is worked out; above 0 means
        // the tabs stayed open with time left.
        assertTrue(StartScreens.waitFor(() -> (long) SPUtils.get(tabs, "residueUseTime", 0L) > 0)); // 3 s left
        assertFalse(tabs.isFinishing());
        // The 15-second wait outlasts the 3 s that are left, so the timer's end is reached within
        // it.
        assertNotNull(StartScreens.waitForStarted(tabs, InputUserAndPasswordActvity.class));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerPromptsTheUpdate() throws Exception {
        // the stand-in started again on a copy of its data file that offers version 1.1 (the app is 1.0)
        server.stop();
        String source = server.data().source();
        // The data source is either a classpath resource, marked by the classpath: prefix, or a
        // file path; both are read as raw bytes.
        byte[] original = source.startsWith("classpath:")
                ? SchoolServer.class.getResourceAsStream(source.substring("classpath:".length())).readAllBytes()
                : Files.readAllBytes(Paths.get(source));
        // A plain text replace: if the data file does not contain exactly this spacing, the
        // version stays 1.0 and no prompt appears.
        String data = new String(original, StandardCharsets.UTF_8).replace("\"version\": \"1.0\"", "\"version\": \"1.1\"");
        Path file = Files.createTempFile("schooldata", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        // The system property points the next start at the copied data; it is cleared in finally
        // so later tests start on the default data even if the start fails.
        System.setProperty("schoolserver.data", file.toString());
        try {
            server = SchoolServer.start(8084);
        } finally {
            System.clearProperty("schoolserver.data");
        }
        LoginTestSupport.agreeTermsAndInitSDK();
        InputUserAndPasswordActvity login = Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
        // Opening the login screen runs the version check; the prompt is the first ISAlertDialog
        // to appear.
        assertTrue(StartScreens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ISAlertDialog));
        ISAlertDialog prompt = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本1.1，是否更新？", prompt.getMessage());
        // The same start also leaves the navigation color from the server in the navicolor
        // preference.
        assertEquals("0x1E88E5", SPUtils.get(login, "navicolor", ""));

        // The download is an ACTION_VIEW of the update link; without a resolving activity for it,
        // Robolectric's package manager has nothing to open it with.
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("http://update.example/app/android.apk"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        // A browser entry is registered for exactly this intent so the prompt's view intent can be
        // started.
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(download, browser);
        prompt.findViewById(R.id.PositiveBtn).performClick();
        // The started intent is compared by its data, so it must carry the same update link.
        assertEquals(download.getData(), shadowOf(login).getNextStartedActivity().getData());
        // The temporary data copy is deleted only when the test gets this far.
        Files.delete(file);
    }
}
