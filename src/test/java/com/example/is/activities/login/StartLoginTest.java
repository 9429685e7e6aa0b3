/*
 * Drives the login screen in Robolectric against a local school server that is started on port
 * 8084 before each test and stopped after it. Each test builds the screen with the terms agreed,
 * types credentials or taps buttons, then polls through StartScreens for the next started
 * activity, a toast, a dialog or a popup, because the login answers arrive asynchronously.
 * Outcomes are checked in the saved preferences, the account database, the application's login
 * info or the extras of the started intent. SMS tests read the code the server issued from its
 * data instead of knowing it in advance.
 */
package com.example.is.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.example.is.ISApplication;
import com.example.is.LoginTestSupport;
import com.example.is.R;
import com.example.is.StartScreens;
import com.example.is.activities.TabActivity;
import com.example.is.activities.setting.ChangePsdActivity;
import com.example.schoolserver.SchoolServer;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.bean.dbbean.DBSchool;
import com.obvalia.base.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The login screen's jobs against the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /**
     * One server per test; its data() records the SMS codes it issued, so tests can type the real
     * code.
     */
    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Stopping it in the @After method frees port 8084, so the next test can start a new
        // server on the same port.
        server = SchoolServer.start(8084);
        StartScreens.forgetLastTap();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Terms are agreed and the SDK set up before the screen is created and taken through setup, so
     * each test starts from the same ready login screen.
     */
    private static InputUserAndPasswordActvity loginScreen() {
        LoginTestSupport.agreeTermsAndInitSDK();
        return Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
    }

    private static void typeAndLogin(InputUserAndPasswordActvity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.UserInput)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        // Only starts the login; the result comes later, so every caller waits for an activity,
        // toast or popup afterwards.
        activity.findViewById(R.id.loginButton).performClick();
    }

    private static PopupWindow waitForPopup(int viewId) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the popup out.
        PopupWindow[] popup = new PopupWindow[1];
        StartScreens.waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Only a showing popup that contains viewId is taken, so an older popup with other
            // content doesn't satisfy the wait; once found, the popup is kept even if a later poll
            // sees another.
            if (p != null && p.isShowing() && p.getContentView().findViewById(viewId) != null) {
                popup[0] = p;
            }
            return popup[0] != null;
        });
        // If waitFor gave up, the failure names the view id that never appeared.
        assertNotNull("no popup with the view " + viewId, popup[0]);
        return popup[0];
    }

    private static String saved(String key) {
        // SPUtils.get returns the default for a missing key; String.valueOf turns whatever was
        // stored into text so assertEquals compares strings.
        return String.valueOf(SPUtils.get(RuntimeEnvironment.getApplication(), key, ""));
    }

    /** On the school picker (province, city, district, school from the district database): the user's schools. */
    private static List<String> schoolsOnThePicker(PopupWindow picker) {
        Spinner schools = picker.getContentView().findViewById(R.id.schoolSelect);
        List<String> names = new ArrayList<>();
        // A count of one doesn't end the wait, so the schools are read only after the list has
        // more than one entry.
        StartScreens.waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 1);
        for (int i = 0; i < schools.getAdapter().getCount(); i++) {
            // Each adapter item is a DBSchool; its name is what the assertions compare.
            names.add(((DBSchool) schools.getAdapter().getItem(i)).getCs_name());
        }
        return names;
    }

    /** Picks the school on the school picker and logs in. */
    private static void pickSchool(PopupWindow picker, int index) {
        ((Spinner) picker.getContentView().findViewById(R.id.schoolSelect)).setSelection(index);
        // Runs the main looper so the spinner's selection is handled before the login button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        picker.getContentView().findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void passwordLoginOfOneUserSavesTheLoginAndSendsTheLanguage() {
        InputUserAndPasswordActvity activity = loginScreen();
        activity.findViewById(R.id.optionText).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the language dialog is picked before logging in, which is why language_state
        // reads "en" afterwards.
        shadowOf(languages.getListView()).performItemClick(0); // English
        typeAndLogin(activity, "zhanglaoshi", "123456");
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));

        assertEquals("T1001", saved("userID"));
        assertEquals("10001", saved("schoolID"));
        assertEquals("en", saved("language_state"));
        assertTrue(saved("token").length() > 0);
        boolean kept = false;
        for (DBAccount account : DBHelper.getInstance(activity).getAllAccount()) {
            // The |= keeps kept true once any stored account has that user id and school name,
            // whatever the order of accounts.
            kept |= "T1001".equals(account.getUserID()) && "南山实验小学".equals(account.getSchoolName());
        }
        assertTrue(kept);
        assertEquals("张伟", ((ISApplication) activity.getApplication()).getLoginInfo().getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        typeAndLogin(loginScreen(), "zhanglaoshi", "654321");
        assertTrue(StartScreens.waitForToast("用户名或密码错误"));
    }

    @Test
    public void severalUsersOfOneSchoolArePickedFromAList() {
        InputUserAndPasswordActvity activity = loginScreen();
        typeAndLogin(activity, "13800000003", "li8888");
        ListView users = waitForPopup(R.id.lv_user).getContentView().findViewById(R.id.lv_user);
        // The list's rows are created first, so performItemClick(1) has a row to tap; the second
        // user gives P1002.
        shadowOf(users).populateItems();
        shadowOf(users).performItemClick(1);
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
        assertEquals("P1002", saved("userID"));
    }

    @Test
    public void phoneOfSeveralSchoolsPicksTheSchoolFromTheDistrictDatabase() {
        InputUserAndPasswordActvity activity = loginScreen();
        typeAndLogin(activity, "13800000002", "wf2024");
        PopupWindow picker = waitForPopup(R.id.provinceSelect);
        // The phone number belongs to two schools, so the picker lists both; index 1 logs in as
        // T2001.
        assertEquals(List.of("南山实验小学", "福田阳光中学"), schoolsOnThePicker(picker));
        pickSchool(picker, 1);
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
        assertEquals("T2001", saved("userID"));
    }

    @Test
    public void teacherOfSeveralSchoolsGivesThePhoneNumberThenPicksTheSchool() {
        InputUserAndPasswordActvity activity = loginScreen();
        typeAndLogin(activity, "wangfang", "wf2024");
        // A user name with several schools first asks for a phone number; the picker only shows
        // after tv_sure.
        PopupWindow phone = waitForPopup(R.id.edit_phone);
        ((EditText) phone.getContentView().findViewById(R.id.edit_phone)).setText("13800000002");
        phone.getContentView().findViewById(R.id.tv_sure).performClick();
        PopupWindow picker = waitForPopup(R.id.provinceSelect);
        assertEquals(List.of("南山实验小学", "福田阳光中学"), schoolsOnThePicker(picker));
        pickSchool(picker, 0);
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
        assertEquals("T1002", saved("userID"));
    }

    /** A school switch logs in again behind a full-screen overlay; a refused login uncovers the screen and a retry shows its dialog. */
    @Test
    public void refusedSchoolSwitchLoginUncoversTheScreenForALoginByHand() {
        InputUserAndPasswordActvity before = loginScreen();
        // The school-switch starter is given a wrong password; the intent it starts is used to
        // build the screen that performs that login.
        InputUserAndPasswordActvity.startInputUserAndPasswordActivityAndChangeSchool(before, "zhanglaoshi", "654321", "10001");
        InputUserAndPasswordActvity activity = Robolectric.buildActivity(InputUserAndPasswordActvity.class,
                StartScreens.waitForStarted(before, InputUserAndPasswordActvity.class)).setup().get();
        assertTrue(StartScreens.waitForToast("用户名或密码错误"));
        // After the refusal the loading overlay is gone, so the fields can be used again.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        typeAndLogin(activity, "zhanglaoshi", "123456");
        // The retry by hand shows a ProgressDialog, unlike the overlay of the switch login.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
    }

    /** Lets the answers that have come in reach the screen (about a second). */
    private static void settle() {
        // A counter in an array because the lambda increments it; the condition turns true on its
        // 50th call, however quickly the answers arrive.
        int[] rounds = {0};
        StartScreens.waitFor(() -> ++rounds[0] >= 50);
    }

    private static InputUserAndPasswordActvity smsCodeSentTo(String phone) {
        InputUserAndPasswordActvity activity = loginScreen();
        // Switches the screen to SMS login before the phone field is filled.
        activity.findViewById(R.id.change_login_way).performClick();
        ((EditText) activity.findViewById(R.id.UserPhoneInput)).setText(phone);
        // Requests the code and returns at once; callers wait for the server to record it.
        activity.findViewById(R.id.get_sms).performClick();
        return activity;
    }

    @Test
    public void smsLoginSendsTheCodeCountsDownAndLogsIn() {
        InputUserAndPasswordActvity activity = smsCodeSentTo("13800000001");
        TextView getCode = activity.findViewById(R.id.get_sms);
        // The countdown label and the disabled state are set by the tap itself, before any answer.
        assertEquals("60 S", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        assertTrue(StartScreens.waitFor(() -> server.data().lastSmsCode("13800000001") != null));
        // The code exists on the server before its answer reaches the screen, so the test lets
        // that answer through before typing.
        settle();
        ((EditText) activity.findViewById(R.id.passwordInput_sms)).setText(server.data().lastSmsCode("13800000001"));
        activity.findViewById(R.id.loginButton_sms).performClick();
        assertNotNull(StartScreens.waitForStarted(activity, TabActivity.class));
        assertEquals("T1001", saved("userID"));

        // Advancing the main looper by 61 seconds runs the whole 60-second countdown, after which
        // the button is usable again with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals(activity.getString(R.string.get_sms_code), getCode.getText().toString());
    }

    @Test
    public void smsLoginWithAWrongCodeShowsTheServersMessage() {
        InputUserAndPasswordActvity activity = smsCodeSentTo("13800000001");
        assertTrue(StartScreens.waitFor(() -> server.data().lastSmsCode("13800000001") != null));
        settle();
        // Chooses a code that surely differs from the issued one: if the server sent 000000,
        // 111111 is typed instead.
        String wrong = server.data().lastSmsCode("13800000001").equals("000000") ? "111111" : "000000";
        ((EditText) activity.findViewById(R.id.passwordInput_sms)).setText(wrong);
        activity.findViewById(R.id.loginButton_sms).performClick();
        assertTrue(StartScreens.waitForToast("验证码错误或已过期，请重新获取"));
    }

    @Test
    public void smsSecondFactorAsksTheCodeSentToTheUsersPhone() {
        InputUserAndPasswordActvity login = loginScreen();
        typeAndLogin(login, "zhaoxiaozhang", "zhao2024");
        // This user's correct password leads to SMS verification instead of the tab screen.
        Intent verify = StartScreens.waitForStarted(login, SMSVerificationActvity.class);
        assertNotNull(verify);
        SMSVerificationActvity sms = Robolectric.buildActivity(SMSVerificationActvity.class, verify).setup().get();
        // The verification screen shows the phone masked; the code is still read from the server
        // by the full number 13800000005.
        assertEquals("138****0005", ((TextView) sms.findViewById(R.id.UserInput)).getText().toString());
        sms.findViewById(R.id.get_sms).performClick();
        assertTrue(StartScreens.waitForToast("验证码已发送至138****0005"));
        ((EditText) sms.findViewById(R.id.passwordInput)).setText(server.data().lastSmsCode("13800000005"));
        sms.findViewById(R.id.loginButton).performClick();
        assertNotNull(StartScreens.waitForStarted(sms, TabActivity.class));
        assertEquals("T1003", saved("userID"));
    }

    @Test
    public void passwordThatMustBeChangedLeadsToChangePassword() {
        InputUserAndPasswordActvity login = loginScreen();
        typeAndLogin(login, "liuwei", "111111");
        String message = "您的密码过于简单，请修改密码后重新登录";
        // Waits for an ISAlertDialog with exactly this message, since other dialogs may be the
        // latest while the login runs.
        assertTrue(StartScreens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ISAlertDialog
                && message.equals(((ISAlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ShadowDialog.getLatestDialog().findViewById(R.id.PositiveBtn).performClick();
        Intent change = StartScreens.waitForStarted(login, ChangePsdActivity.class);
        // The change-password screen receives the old password and the user id as extras.
        assertEquals("111111", change.getStringExtra("oldPwd"));
        assertEquals("T1004", change.getStringExtra("userId"));
    }
}
