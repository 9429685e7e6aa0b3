/*
 * Robolectric tests for the settings screens, the account manager, password change and recovery,
 * contact-us phone lists, the phone contacts tab and school switching, each run against a local
 * SchoolServer started fresh for every test. Each test drives real activities by clicking views
 * and then follows the Intent it expects to be started, building the next activity from that
 * Intent. The static helpers hold the repeated steps: logging in from the login screen, reaching
 * the forced password-change screen, finding a saved account's row and opening the contacts tab.
 * Static flags in ISConstant changed by a test are reset after it, so each test starts from the
 * same state.
 */
package com.example.is.activities.setting;

import static com.example.is.LoginTestSupport.waitFor;
import static com.example.is.StartScreens.waitForStarted;
import static com.example.is.activities.setting.SettingsTestSupport.home;
import static com.example.is.activities.setting.SettingsTestSupport.installHandler;
import static com.example.is.activities.setting.SettingsTestSupport.toastShows;
import static com.example.is.activities.setting.SettingsTestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.login.ForgetPasswordActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.myis.ISNormalWebviewActivity;
import com.example.is.bean.jsonbean.ChangeSchoolJsonBean;
import com.example.schoolserver.SchoolServer;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.thirdparty.swipemenulistview.SwipeMenuLayout;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Settings, account manager, change and forgot password, contact us and phone contacts, change school. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * One server per test, listening on port 8084, the same port used in the custom addresses the
     * tests store.
     */
    private SchoolServer server;
    private Application app;

    /**
     * Runs before each test, so every test gets its own server and the current Robolectric
     * application.
     */
    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(8084);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Static fields outlive a single test in the same JVM; the hidden server switch sets
        // DEBUG_MODE to true, so both statics are put back to their defaults here.
        ISConstant.DEBUG_MODE = false;
        ISConstant.LAST_LOGOUT_BROADCAST_TIME = 0;
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper, so posted UI work finishes
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row (position) of a saved account. */
    private static int accountRow(ListView list, String userId) {
        // Scans the adapter rather than the visible children, skipping any item that is not a
        // DBAccount, so extra rows in the list never match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof DBAccount && userId.equals(((DBAccount) item).getUserID())) {
                return i;
            }
        }
        // Fails the test at once if no saved account has that user ID, rather than letting a
        // caller click position -1.
        throw new AssertionError("no saved account " + userId);
    }

    private static boolean saved(String userId) {
        // Reads the account database directly, so the answer does not depend on whether the list
        // view has refreshed.
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getAllAccount().stream()
                .anyMatch(a -> userId.equals(a.getUserID()));
    }

    /** The login screen after the login button was pressed. */
    private static InputUserAndPasswordActvity loginScreen(String user, String password) {
        // Terms are agreed and the SDK is initialised first, because the login activity is built
        // right after and depends on both.
        LoginTestSupport.agreeTermsAndInitSDK();
        InputUserAndPasswordActvity login = Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
        ((EditText) login.findViewById(R.id.UserInput)).setText(user);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        // Returns as soon as the click is made; callers wait for the server's answer themselves,
        // through an alert, a started Intent or a toast.
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /** liuwei must change his password: the login's alert opens the change screen, once the rule has arrived. */
    private static ChangePsdActivity changeScreenOfLiuwei() {
        InputUserAndPasswordActvity login = loginScreen("liuwei", "111111");
        // Logging in with this account's old password brings up an alert whose positive button
        // starts ChangePsdActivity.
        waitForAlert().findViewById(R.id.PositiveBtn).performClick();
        Intent open = waitForStarted(login, ChangePsdActivity.class);
        assertNotNull(open);
        ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class, open).setup().get();
        EditText newPsd = change.findViewById(R.id.et_psd_new);
        // The hint stays hidden until the password rule has come back from the server.
        View hint = change.findViewById(R.id.hint_pwd_strength_too_low);
        // the rule of method_get_psd_rule: a weak password shows the hint
        assertTrue(waitFor(() -> {
            // Clearing the field and then setting the weak value fires the text watcher again on
            // every poll, so the hint appears once the rule has arrived and not only on the first
            // try.
            newPsd.setText("");
            newPsd.setText("222222");
            return hint.getVisibility() == View.VISIBLE;
        }));
        return change;
    }

    private static void enterNewPassword(ChangePsdActivity change, String newPwd, String verify) {
        ((EditText) change.findViewById(R.id.et_psd_new)).setText(newPwd);
        ((EditText) change.findViewById(R.id.et_psd_verify)).setText(verify);
        // Both fields are filled in before the commit click, so each call checks exactly the pair
        // it was given.
        change.findViewById(R.id.btn_commit).performClick();
    }

    private boolean logoutSent() {
        // Uses the broadcasts recorded by the application shadow; a logout broadcast is how a
        // password change that worked shows up here.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.is.logout".equals(i.getAction()));
    }

    // ---------------------------------------------------------------- 1. settings

    @Test
    public void myTabOpensSettingsAndAccountsAndTheSettingsPageOpensItsLinksInAWebview() {
        // home logs in and returns the tab screen; fifth_layout selects the tab that holds the
        // settings and account buttons.
        TabActivity tab = home("zhanglaoshi", "123456");
        tab.findViewById(R.id.fifth_layout).performClick();
        idle();
        tab.findViewById(R.id.my_setting_btn).performClick();
        Intent settings = waitForStarted(tab, SettingActivity.class);
        assertNotNull(settings);
        tab.findViewById(R.id.logoutBtn).performClick();
        // logoutBtn on that tab opens the account manager, not an immediate logout.
        assertNotNull(waitForStarted(tab, AccountManagerMVPActivity.class));

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        WebView web = activity.findViewById(R.id.home_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // Uses startsWith because the loaded URL can carry a query string after the page path on
        // the school's address.
        assertTrue(page, page.startsWith(((ISApplication) app).getLoginInfo().getSchoolIp() + "/phone/myCenter.view"));
        String link = ((ISApplication) app).getLoginInfo().getSchoolIp() + "/phone/changeTheme.view";
        // Calling the WebViewClient directly stands in for a link tap; true means the page did not
        // load the link itself and instead started a new activity with the link in its "url"
        // extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent open = waitForStarted(activity, ISNormalWebviewActivity.class);
        assertEquals(link, open.getStringExtra("url"));
    }

    // ---------------------------------------------------------------- 2. account manager

    @Test
    public void accountManagerSwitchesToASavedAccountWithItsStoredToken() {
        // Two logins leave two saved accounts, with the second one current.
        LoginTestSupport.login("zhanglaoshi", "123456");
        LoginTestSupport.login("lixiaoming_jz", "li8888");
        AccountManagerMVPActivity manager = Robolectric.buildActivity(AccountManagerMVPActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.lv_account_list);
        // The row two from the end opens the login screen in add-account mode, with its close
        // button shown.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 2);
        Intent add = waitForStarted(manager, InputUserAndPasswordActvity.class);
        assertTrue(add.getBooleanExtra("isShowClose", false));
        // Picking a saved account switches to it with its stored token, without a password, and
        // goes straight to the tab screen.
        shadowOf(list).performItemClick(accountRow(list, "T1001"));
        assertNotNull(waitForStarted(manager, TabActivity.class));
        // The switch writes the new user ID to preferences and loads that account's login info.
        assertEquals("T1001", SPUtils.get(app, "userID", ""));
        assertEquals("张伟", ((ISApplication) app).getLoginInfo().getUserName());
    }

    @Test
    public void accountManagerDeletesASavedAccountAndLogsOutTheCurrentOne() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        LoginTestSupport.login("lixiaoming_jz", "li8888");
        // A custom server address is stored so the test can show that logging out leaves it alone.
        SPUtils.put(app, "customIP", "http://app.example:8084/isschool");
        AccountManagerMVPActivity manager = Robolectric.buildActivity(AccountManagerMVPActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.lv_account_list);
        // populateItems creates the child views, which the swipe menu lookup below needs.
        shadowOf(list).populateItems();
        int row = accountRow(list, "T1001");
        // Adapter positions are turned into child indexes by taking away the first visible
        // position.
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getChildAt(row - list.getFirstVisiblePosition());
        // The first button of the row's swipe menu deletes that saved account.
        layout.getMenuView().getChildAt(0).performClick();
        idle();
        assertFalse(saved("T1001"));
        assertTrue(toastShows(app.getString(R.string.toast_delete_success)));

        // Waits until the chat client is connected, so the disconnected check after logout proves
        // that logout cut the connection.
        assertTrue(waitFor(() -> EMClient.getInstance().isConnected()));
        shadowOf(list).populateItems();
        // The last row logs out the current account and returns to the login screen.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        Intent login = waitForStarted(manager, InputUserAndPasswordActvity.class);
        assertNotNull(login);
        assertFalse(EMClient.getInstance().isConnected());
        assertFalse(saved("P1001"));
        // The default passed is true, so a false result shows that false was actually stored.
        assertEquals(false, SPUtils.get(app, "loginFlag", true));
        assertEquals("", SPUtils.get(app, "userID", ""));
        // The custom server address outlives the logout.
        assertEquals("http://app.example:8084/isschool", SPUtils.get(app, "customIP", ""));
    }

    /** Ten quick clicks on the login title, then the day's password, then a server address: saved, and the app quits. */
    @Test
    public void hiddenServerSwitchSavesTheAddressAndDebugModeOnlyWithTheDaysPassword() {
        LoginTestSupport.agreeTermsAndInitSDK();
        // Built without going through the login flow: this test only uses the hidden title clicks.
        InputUserAndPasswordActvity login = Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
        View title = login.findViewById(R.id.click_view);
        // Eleven clicks in a row, with no looper time passing between them, open the password
        // prompt.
        for (int i = 0; i < 11; i++) {
            title.performClick();
        }
        ISAlertDialog ask = waitForAlert();
        // A wrong password is tried first.
        ask.getEditView().setText("000000");
        ask.findViewById(R.id.PositiveBtn).performClick();
        // With a wrong password no new dialog opens, so the prompt is still the latest dialog.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());

        for (int i = 0; i < 11; i++) {
            title.performClick();
        }
        Calendar c = Calendar.getInstance();
        // The day password is built from "isphone" followed by the year, Calendar's zero-based
        // month plus one, and the day of the month, with no padding, so a single-digit month or
        // day adds one digit, not two; the first six characters of its MD5 are entered.
        String day = "isphone" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH);
        ask = waitForAlert();
        ask.getEditView().setText(MDCodingUtil.md5Coding(day).substring(0, 6));
        ask.findViewById(R.id.PositiveBtn).performClick();
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        // The server dialog is a plain AlertDialog, not an ISAlertDialog, and its view is an
        // EditText.
        assertFalse(servers instanceof ISAlertDialog);
        ((EditText) shadowOf(servers).getView()).setText("127.0.0.12:8084/isschool");

        servers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://127.0.0.12:8084/isschool", SPUtils.get(app, "customIP", ""));
        assertEquals(true, SPUtils.get(app, "debugMode", false));
        assertTrue(ISConstant.DEBUG_MODE);
        // the code then quits the app (System.exit) from a thread that first sleeps a second:
        // interrupted in its sleep here, so that the test run goes on
        Thread[] quitting = new Thread[1];
        assertTrue(waitFor(() -> {
            Thread.getAllStackTraces().forEach((thread, stack) -> {
                // A thread counts as sleeping when the top frame of its stack is a method called
                // sleep.
                boolean sleeping = stack.length > 0 && "sleep".equals(stack[0].getMethodName());
                for (StackTraceElement e : stack) {
                    // Only a sleeping thread that also has a frame inside one of the login
                    // activity's inner classes is taken as the quitting thread.
                    if (sleeping && e.getClassName().startsWith(InputUserAndPasswordActvity.class.getName() + "$")) {
                        quitting[0] = thread;
                    }
                }
            });
            return quitting[0] != null;
        }));
        // Interrupting the sleep stops the thread before it can call System.exit, which would end
        // the whole test run.
        quitting[0].interrupt();
    }

    // ---------------------------------------------------------------- 3. change and forgot password

    @Test
    public void mustChangePasswordOpensChangeScreenAndOnlyTheNewPasswordLogsInAfterwards() {
        ChangePsdActivity change = changeScreenOfLiuwei();
        // In the forced-change flow the old-password field is hidden, so only the new password and
        // its confirmation are entered.
        assertEquals(View.GONE, change.findViewById(R.id.et_psd_old).getVisibility());
        enterNewPassword(change, "abc12345", "abc12345");
        // The logout broadcast marks a change the server accepted.
        assertTrue(waitFor(this::logoutSent));
        LoginTestSupport.login("liuwei", "abc12345");
        // After the change the old password fails, and the login screen shows the error toast
        // checked below.
        loginScreen("liuwei", "111111");
        assertTrue(toastShows("用户名或密码错误"));
    }

    @Test
    public void changePasswordRefusesBadEntriesAndShowsTheServersRefusalWithoutLoggingOut() {
        ChangePsdActivity change = changeScreenOfLiuwei();
        // The bad entries are tried in turn on the same screen: empty, sixteen characters, two
        // different values, the same as the old password, then letters with no digits; each one
        // has its own toast.
        enterNewPassword(change, "", "");
        assertTrue(toastShows(app.getString(R.string.new_pwd_is_empty)));
        enterNewPassword(change, "abcdefgh12345678", "abcdefgh12345678");
        assertTrue(toastShows(app.getString(R.string.pwd_is_too_long)));
        enterNewPassword(change, "abc12345", "abc12346");
        assertTrue(toastShows(app.getString(R.string.twice_pwd_is_different)));
        enterNewPassword(change, "111111", "111111");
        assertTrue(toastShows(app.getString(R.string.old_new_pwd_is_same)));
        enterNewPassword(change, "abcdefg", "abcdefg");
        assertTrue(toastShows("密码须为6-15位，且同时包含字母和数字"));
        // No refused entry logs the user out.
        assertFalse(logoutSent());
    }

    @Test
    public void changePasswordStillWorksAfterTheScreenIsRecreated() {
        InputUserAndPasswordActvity login = loginScreen("liuwei", "111111");
        waitForAlert().findViewById(R.id.PositiveBtn).performClick();
        ChangePsdActivity change = Robolectric.buildActivity(ChangePsdActivity.class,
                waitForStarted(login, ChangePsdActivity.class)).setup().recreate().get();
        enterNewPassword(change, "abc12345", "abc12345");
        assertTrue(waitFor(this::logoutSent));
    }

    @Test
    public void forgotPasswordOpensThePasswordRecoveryPage() {
        LoginTestSupport.agreeTermsAndInitSDK();
        InputUserAndPasswordActvity login = Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
        login.findViewById(R.id.fg_psd).performClick();
        Intent open = waitForStarted(login, ForgetPasswordActivity.class);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, open).setup().get();
        // The recovery page's address is checked exactly, so any change to the page or to the
        // query sent with it fails here.
        assertEquals("http://app.example/findPassOnPhone.view",
                shadowOf((WebView) forget.findViewById(R.id.fg_psd_web)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- 4. contact us and phone contacts

    @Test
    public void contactUsListsTheSchoolsPhonesAndDialsTheOneTapped() {
        LoginTestSupport.login("zhanglaoshi", "123456");
        // The permission grant and the ACTION_CALL handler for tel URIs let the dial Intent be
        // started and recorded.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        installHandler(Intent.ACTION_CALL, "tel");
        ContactusActivity contact = Robolectric.buildActivity(ContactusActivity.class).setup().get();
        contact.findViewById(R.id.setting_esq).performClick();
        Intent open = waitForStarted(contact, ContactusPhoneListActivity.class);
        ContactusPhoneListActivity phones = Robolectric.buildActivity(ContactusPhoneListActivity.class, open).setup().get();
        ListView list = phones.findViewById(R.id.call_esq_list);
        // The list fills in after the server answers, with exactly two phone numbers for this
        // school.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        shadowOf(list).performItemClick(1);
        ISAlertDialog dial = waitForAlert();
        // Tapping a row first asks for confirmation, showing the number as the dialog message.
        assertEquals("4008001234", dial.getMessage());
        dial.findViewById(R.id.PositiveBtn).performClick();
        // The call Intent is recorded on the phone-list activity that started it.
        Intent call = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void contactUsWithoutPhonesSaysSoAndClosesOnConfirm() {
        LoginTestSupport.login("jiaoyuju", "edu2024");
        // Built without an Intent: for this account the server returns no phones, so the activity
        // opens an alert at once.
        ContactusPhoneListActivity phones = Robolectric.buildActivity(ContactusPhoneListActivity.class).setup().get();
        ISAlertDialog alert = waitForAlert();
        assertEquals(app.getString(R.string.setting_nokefu), alert.getMessage());
        alert.findViewById(R.id.PositiveBtn).performClick();
        // Confirming the no-phones alert finishes the activity.
        assertTrue(phones.isFinishing());
    }

    /** The contacts tab: the school's people, a group chosen, then call and SMS from a row. */
    @Test
    public void phoneContactsListTheSchoolByGroupAndCallOrTextAPerson() {
        TabActivity tab = home("zhanglaoshi", "123456");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        installHandler(Intent.ACTION_CALL, "tel");
        installHandler(Intent.ACTION_SENDTO, "smsto");
        ListView list = contactsTab(tab);
        // Checks the school name shown on the contacts tab once the list has loaded.
        assertEquals("南山实验小学", ((TextView) tab.findViewById(R.id.schoolSelect)).getText().toString());

        tab.findViewById(R.id.groupSelect).performClick();
        // The group picker is the latest dialog; its lv_data list holds the groups.
        ListView groups = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_data);
        shadowOf(groups).performItemClick(1); // 教师
        // Choosing the group cuts the seven people down to four.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals("教师", ((TextView) tab.findViewById(R.id.groupSelect)).getText().toString());

        shadowOf(list).populateItems();
        View row = null;
        // Scans the child views made by populateItems and keeps the row whose name matches; if
        // none matches, row stays null and the next assertion fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_user_name);
            if ("王芳".equals(name.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.id_send_phone).performClick();
        // Calling from a row asks for confirmation first, and the Intent is then recorded on the
        // application shadow.
        waitForAlert().findViewById(R.id.PositiveBtn).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        row.findViewById(R.id.id_more).performClick();
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        // In the row's popup, btn_take_photo starts the SMS, again after a confirmation alert.
        more.getContentView().findViewById(R.id.btn_take_photo).performClick();
        waitForAlert().findViewById(R.id.PositiveBtn).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
    }

    @Test
    public void phoneBookEntryOpensItsPageAndKeepsTheChosenGroup() {
        TabActivity tab = home("zhanglaoshi", "123456");
        contactsTab(tab);
        TextView group = tab.findViewById(R.id.groupSelect);
        // Waits until the group view has a click listener, which it only gets after the contacts
        // have loaded.
        assertTrue(waitFor(group::hasOnClickListeners));
        // Position 4 in the picker opens a web page instead of filtering, so the group chosen
        // before it stays on show.
        for (int pick : new int[]{1, 4}) { // 教师, then 电话簿
            group.performClick();
            shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_data)).performItemClick(pick);
        }
        assertEquals("addressNew.view", waitForStarted(tab, ISFirstWebviewActivity.class).getStringExtra("viewname"));
        assertEquals("教师", group.getText().toString());
    }

    @Test
    public void phoneContactsSearchMatchesNamePinyinAndPhoneNumbers() {
        TabActivity tab = home("zhanglaoshi", "123456");
        ListView list = contactsTab(tab);
        EditText search = tab.findViewById(R.id.input_filter_edit);
        search.setText("liuwei");
        // Filtering runs as the text is set, so counts are checked without waiting: one match for
        // the full pinyin.
        assertEquals(1, list.getAdapter().getCount());
        search.setText("ZG");
        // Letter initials also match a single person.
        assertEquals(1, list.getAdapter().getCount());
        search.setText("00000003");
        // A phone-number fragment matches two people; after populateItems the first row shows the
        // number checked below.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("13800000003", ((TextView) list.getChildAt(0).findViewById(R.id.txt_user_phone_number)).getText().toString());
        search.setText("");
        // Clearing the search brings back all seven people.
        assertEquals(7, list.getAdapter().getCount());
    }

    /** The contacts tab, once its list has the seven people of 南山实验小学. */
    private static ListView contactsTab(TabActivity tab) {
        tab.findViewById(R.id.fourth_layout).performClick();
        // The list is looked up again inside the loop because it may not exist until the tab has
        // been built.
        assertTrue(waitFor(() -> {
            ListView list = tab.findViewById(R.id.listview_user_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 7;
        }));
        return tab.findViewById(R.id.listview_user_list);
    }

    // ---------------------------------------------------------------- 5. change school

    @Test
    public void changeSchoolPopupLogsInAsTheOtherAccountWithItsStoredPassword() {
        TabActivity tab = home("lixiaoming_jz", "li8888");
        View change = tab.findViewById(R.id.rl_change_user_status);
        // The change-school view only becomes visible after the account data has arrived.
        assertTrue(waitFor(() -> change.getVisibility() == View.VISIBLE));
        change.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView accounts = popup.getContentView().findViewById(R.id.lv_change_school);
        shadowOf(accounts).populateItems();
        // If no row belongs to P1002, other stays -1 and the item click below fails.
        int other = -1;
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if ("P1002".equals(((ChangeSchoolJsonBean) accounts.getAdapter().getItem(i)).getUserId())) {
                other = i;
            }
        }
        shadowOf(accounts).performItemClick(other);
        Intent relogin = waitForStarted(tab, InputUserAndPasswordActvity.class);
        assertNotNull(relogin);
        // The relogin Intent carries the other account's stored password, so building the login
        // screen logs in by itself and opens the tab screen.
        InputUserAndPasswordActvity login = Robolectric.buildActivity(InputUserAndPasswordActvity.class, relogin).setup().get();
        assertNotNull(waitForStarted(login, TabActivity.class));
        // Preferences now hold the other account's user ID and user name.
        assertEquals("P1002", SPUtils.get(app, "userID", ""));
        assertEquals("李小红家长", SPUtils.get(app, "userName", ""));
    }
}
