package com.example.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.example.is.activities.TabActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.activities.login.LoadActivity;
import com.example.is.activities.login.TacticsAgreeActvity;
import com.example.is.activities.setting.ChangePsdActivity;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AESCodingUtils;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, and the start behind it: LoadActivity with and without a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(8084);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherRefusesABuildNotSignedWithTheMakersKey() {
        TacticsAgreeActvity activity = Robolectric.buildActivity(TacticsAgreeActvity.class).setup().get();
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.apk_file_exception, "http://downloads.example/APP/android.apk"),
                dialog.getMessage());
    }

    @Test
    public void loadWithoutSavedLoginOpensLoginScreen() {
        LoginTestSupport.agreeTermsAndInitSDK();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertNotNull(StartScreens.waitForStarted(load, InputUserAndPasswordActvity.class));
    }

    @Test
    public void loadWithSavedLoginGoesStraightToTabs() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertNotNull(StartScreens.waitForStarted(load, TabActivity.class));
    }

    /** A login link as another app sends it: isapp://login?key=AES({schoolID, userId, userPassword, timestamp}). */
    private static Intent loginLink(String userId, String password, long timestamp) throws Exception {
        String json = "{\"schoolID\":\"10001\",\"userId\":\"" + userId + "\",\"userPassword\":\"" + password
                + "\",\"timestamp\":" + timestamp + "}";
        String key = AESCodingUtils.encryptToAES128_UrlSafe(json, "AES_KEY_16_BYTES");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("isapp://login?key=" + Uri.encode(key)));
    }

    /**
     * The launcher's passed branch for a link: the build is refused at the signature check, so the test calls the
     * method that the passed branch calls (initSDKAndStartLoad) on the launcher; returns the intent it started.
     */
    private static Intent followLink(Intent link) throws Exception {
        LoginTestSupport.agreeTermsAndInitSDK();
        TacticsAgreeActvity launcher = Robolectric.buildActivity(TacticsAgreeActvity.class, link).setup().get();
        java.lang.reflect.Method passed = TacticsAgreeActvity.class.getDeclaredMethod("initSDKAndStartLoad");
        passed.setAccessible(true);
        passed.invoke(launcher);
        return StartScreens.waitForStarted(launcher, LoadActivity.class);
    }

    @Test
    public void freshLinkKeyLogsInTheLinkedUser() throws Exception {
        Intent load = followLink(loginLink("zhanglaoshi", "123456", System.currentTimeMillis()));
        assertEquals("zhanglaoshi", load.getStringExtra("userId"));
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
        assertEquals("T1001", SPUtils.get(activity, "userID", ""));
    }

    @Test
    public void expiredLinkKeyOpensThePlainStart() throws Exception {
        Intent load = followLink(loginLink("zhanglaoshi", "123456", System.currentTimeMillis() - 300000));
        assertNotNull(load);
        assertEquals(null, load.getStringExtra("userId"));
    }

    @Test
    public void passwordThatMustBeChangedLeadsToChangePasswordWithTheOldOne() throws Exception {
        Intent load = followLink(loginLink("liuwei", "111111", System.currentTimeMillis()));
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class, load).setup().get();
        String message = "您的密码过于简单，请修改密码后重新登录";
        assertTrue(StartScreens.waitFor(() -> message.equals(((ISAlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ISAlertDialog dialog = (ISAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.PositiveBtn).performClick();
        Intent change = StartScreens.waitForStarted(activity, ChangePsdActivity.class);
        assertEquals("111111", change.getStringExtra("oldPwd"));
    }

    @Test
    public void savedLoginRefusedByTheServerOpensLoginScreenWithItsMessage() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        // a token the server no longer accepts (expired)
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "expired-token");
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent login = StartScreens.waitForStarted(load, InputUserAndPasswordActvity.class);
        assertNotNull(login);
        assertTrue(StartScreens.waitForToast("登录已失效，请重新登录"));
    }
}
