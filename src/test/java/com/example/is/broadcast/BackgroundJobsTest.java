/*
 * Tests the app's background work under Robolectric: the update check on first start, the logout
 * broadcast, badge counts, and the push receivers and services. For the update tests, the server's
 * JSON data file is copied to a temporary file with the version and install type rewritten. The
 * copy is then handed to SchoolData through a system property before the server starts. The static
 * ISConstant.LAST_LOGOUT_BROADCAST_TIME is set to 0 before and after each test, because the logout
 * receiver compares against it and a static outlives the test. tearDown stops the server only if
 * one was started, since some tests never start one.
 */
package com.example.is.broadcast;

import static com.example.is.LoginTestSupport.waitFor;
import static com.example.is.StartScreens.waitForStarted;
import static com.example.is.activities.setting.SettingsTestSupport.installHandler;
import static com.example.is.activities.setting.SettingsTestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.service.ISHmsMessageService;
import com.example.is.service.IsHonorMsgService;
import com.example.schoolserver.SchoolData;
import com.example.schoolserver.SchoolServer;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.BroadcastUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** Background parts: app update, the logout broadcast, badge counts, the vendor push receivers and services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Stays null in tests that need no server, which tearDown checks for.
     */
    private SchoolServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Zero makes the first logout broadcast of the test count as the first one in the last 30
        // seconds.
        ISConstant.LAST_LOGOUT_BROADCAST_TIME = 0;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Cleared so that a server started by a later test does not read this test's temporary
        // data file.
        System.clearProperty(SchoolData.DATA_PROPERTY);
        ISConstant.LAST_LOGOUT_BROADCAST_TIME = 0;
    }

    /** The stand-in with its data file, the app version there changed to 2.0 (installtype: 1 forces the update). */
    private void serverWithVersion20(int installtype) throws Exception {
        // The path is relative to the working directory. The replacements need exact text, spacing
        // included. If no text matches, the copy is unchanged and the version stays at 1.0.
        String json = new String(Files.readAllBytes(Paths.get("stubs/com/example/schoolserver/data.json")), StandardCharsets.UTF_8)
                .replace("\"version\": \"1.0\"", "\"version\": \"2.0\"")
                .replace("\"installtype\": 0", "\"installtype\": " + installtype);
        // A temporary copy leaves the shared data file untouched.
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
        // Must be set before SchoolServer.start, which is given the file through this property.
        System.setProperty(SchoolData.DATA_PROPERTY, file.toString());
        server = SchoolServer.start(8084);
    }

    /** First start: the login screen asks for the newest version. */
    private InputUserAndPasswordActvity firstStart() {
        // The terms must be agreed and the SDKs set up before the login screen is built. The
        // screen's start then asks the server for the newest version.
        LoginTestSupport.agreeTermsAndInitSDK();
        return Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
    }

    // ---------------------------------------------------------------- app update

    @Test
    public void newerVersionOnTheServerOffersTheDownload() throws Exception {
        serverWithVersion20(0);
        // Something must handle ACTION_VIEW for http, so that the download Intent has a target
        // when the positive button starts it.
        installHandler(Intent.ACTION_VIEW, "http");
        InputUserAndPasswordActvity login = firstStart();
        ISAlertDialog alert = waitForAlert();
        // The message is new_check, the server's version, then toast_new, joined with nothing
        // between them.
        assertEquals(app.getString(R.string.new_check) + "2.0" + app.getString(R.string.toast_new), alert.getMessage());
        // The check also stores needUpdate = true in the preferences.
        assertEquals(true, SPUtils.get(app, "needUpdate", false));
        alert.findViewById(R.id.PositiveBtn).performClick();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // with no test version the code offers its fixed download address
        assertEquals("http://update.example/app/android.apk", download.getDataString());
    }

    @Test
    public void forcedUpdateRefusedClosesTheApp() throws Exception {
        // installtype 1 makes the update mandatory, so refusing it has to finish the login screen.
        serverWithVersion20(1);
        InputUserAndPasswordActvity login = firstStart();
        ISAlertDialog alert = waitForAlert();
        alert.findViewById(R.id.NegativeBtn).performClick();
        assertTrue(login.isFinishing());
    }

    // ---------------------------------------------------------------- logout broadcast

    /** What ChangePsdActivity sends after a password change: the kept values survive, the rest is cleared. */
    @Test
    public void logoutBroadcastKeepsTheListedValuesClearsTheRestAndOpensLoginOncePer30Seconds() throws Exception {
        server = SchoolServer.start(8084);
        LoginTestSupport.login("zhanglaoshi", "123456");
        SPUtils.put(app, "yesvip_userid", "T1001");
        SPUtils.put(app, "customIP", "http://app.example:8084/isschool");
        SPUtils.put(app, "schooldbversion", "20240301.1");
        // Read before the broadcast, to prove the logout keeps this value unchanged.
        long versionTime = (Long) SPUtils.get(app, "dbVersion_time", 0L);
        // Empties the started-activity queue, so the next Intent read after the broadcast is one
        // the logout started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens the login opened
        }

        BroadcastUtil.sendIsBroadcast(app, new Intent(ISBroadcastConstant.LOGIN_LOG_OUT));
        // The receiver runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(InputUserAndPasswordActvity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with the last user's name as an extra, so the name can be
        // filled in again.
        assertEquals("zhanglaoshi", login.getStringExtra(ISMsgConstant.INTENT_KEY_USERID));
        assertEquals("T1001", SPUtils.get(app, "yesvip_userid", ""));
        assertEquals("http://app.example:8084/isschool", SPUtils.get(app, "customIP", ""));
        assertEquals("20240301.1", SPUtils.get(app, "schooldbversion", ""));
        assertEquals(versionTime, SPUtils.get(app, "dbVersion_time", 0L));
        // loginFlag, userID and token are cleared; the four values above are kept.
        assertEquals(false, SPUtils.get(app, "loginFlag", true));
        assertEquals("", SPUtils.get(app, "userID", ""));
        assertEquals("", SPUtils.get(app, "token", ""));

        // userID is set again only to see whether a second broadcast clears it.
        SPUtils.put(app, "userID", "T1001");
        // This second broadcast comes within 30 seconds of the first one, counted from
        // LAST_LOGOUT_BROADCAST_TIME. It must start nothing and clear nothing.
        BroadcastUtil.sendIsBroadcast(app, new Intent(ISBroadcastConstant.LOGIN_LOG_OUT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("T1001", SPUtils.get(app, "userID", ""));
    }

    // ---------------------------------------------------------------- badges

    @Test
    public void badgeBroadcastPutsTheCountOnTheLauncherIcon() {
        // A launcher receiver made up for this test. It accepts both badge actions, so the app has
        // a badge target to send to.
        ComponentName launcher = new ComponentName("com.launcher", "BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE");
        filter.addAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, filter);

        // Addressed to the app's own package. badgeno is the count the app forwards to the
        // launcher.
        app.sendBroadcast(new Intent(ISBroadcastConstant.UPDATE_BADGE).setPackage(app.getPackageName()).putExtra("badgeno", 5));
        shadowOf(Looper.getMainLooper()).idle();
        // getBroadcastIntents records every broadcast sent. The first one addressed to the
        // launcher package is the forwarded badge.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.launcher".equals(i.getPackage())).findFirst().orElse(null);
        assertNotNull(badge);
        // The count arrives as badge_count, with the sending app's package under
        // badge_count_package_name.
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
    }

    // ---------------------------------------------------------------- vendor push

    private static ComponentName resolvesReceiver(Intent intent) {
        // Returns the first receiver the package manager resolves, or null if none is declared for
        // the Intent.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
        return found.isEmpty() ? null : new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /** The SDKs start on a Xiaomi phone: the Xiaomi and Meizu register results reach the app's receivers. */
    @Test
    public void pushRegisterResultsReachTheAppsReceivers() {
        // The manufacturer is set before the SDKs start, because it decides which push SDKs
        // register.
        ShadowBuild.setManufacturer("Xiaomi");
        LoginTestSupport.agreeTermsAndInitSDK();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mi = null;
        Intent meizu = null;
        // If an action appears more than once, the last such broadcast is the one kept.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.xiaomi.mipush.ERROR".equals(i.getAction())) {
                mi = i;
            } else if ("com.meizu.flyme.push.intent.REGISTER.FEEDBACK".equals(i.getAction())) {
                meizu = i;
            }
        }
        assertEquals(ISMiPushMessageReceiver.class.getName(), resolvesReceiver(mi).getClassName());
        assertEquals(ISMeizuPushMessageReceiver.class.getName(), resolvesReceiver(meizu).getClassName());
        // The receiver logs under the tag cjqlog when it gets a register result. The log proves it
        // actually ran, beyond being resolvable.
        assertTrue(ShadowLog.getLogsForTag("cjqlog").stream().anyMatch(l -> l.msg.startsWith("onReceiveRegisterResult")));
    }

    /** vivo's regId and the Huawei token go to the chat's push; the Huawei and Honor services are registered. */
    @Test
    public void vivoRegIdAndHuaweiTokenAreHandedToTheChatPush() {
        // The Intent is sent to the app's own package with a regId extra, as a push client's
        // receive broadcast would be.
        Intent vivo = new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName()).putExtra("regId", "vivo-1");
        assertEquals(MyVivoMsgReceiver.class.getName(), resolvesReceiver(vivo).getClassName());
        app.sendBroadcast(vivo);
        shadowOf(Looper.getMainLooper()).idle();
        // After the receiver runs, the chat SDK's push type is vivo and its token is the regId.
        assertEquals(EMPushType.VIVOPUSH, EMPushHelper.getInstance().getPushType());
        assertEquals("vivo-1", EMPushHelper.getInstance().getPushToken());

        PackageManager pm = app.getPackageManager();
        // Both services are declared for their MESSAGING_EVENT actions in the app's package.
        assertEquals(ISHmsMessageService.class.getName(), pm.resolveService(
                new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        assertEquals(IsHonorMsgService.class.getName(), pm.resolveService(
                new Intent("com.hihonor.push.action.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name);
        // The manufacturer is changed before each token, because the service's handling of
        // onNewToken depends on it.
        ShadowBuild.setManufacturer("HUAWEI");
        Robolectric.buildService(ISHmsMessageService.class).create().get().onNewToken("hms-1");
        assertEquals(EMPushType.HMSPUSH, EMPushHelper.getInstance().getPushType());
        assertEquals("hms-1", EMPushHelper.getInstance().getPushToken());
        // On an HONOR device, the token from the HMS service is not handed to the chat push, so
        // hms-2 never becomes the token.
        ShadowBuild.setManufacturer("HONOR");
        Robolectric.buildService(ISHmsMessageService.class).create().get().onNewToken("hms-2");
        assertFalse("hms-2".equals(EMPushHelper.getInstance().getPushToken()));
    }
}
