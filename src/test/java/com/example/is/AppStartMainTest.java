package com.example.is;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.is.activities.TabActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.activities.login.LoadActivity;
import com.example.is.utils.tool.InitSDKUtil;
import com.example.is.utils.tool.ServeTacticsUtil;
import com.example.schoolserver.SchoolServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The start command (README): starts the app in its host, Robolectric, from behind the launcher's signature check
 * (which refuses this build), doing what the launcher's passed branch does: the terms dialog of ServeTacticsUtil,
 * agreed, then InitSDKUtil.initSDK and LoadActivity. The school server stand-in runs; LoadActivity (no saved login)
 * opens the login screen, where a user of the stand-in's data file logs in; each screen's visible texts are printed.
 * <pre>
 *   mvn -B -q test -Dtest=AppStartMainTest -Dstart.user=zhanglaoshi -Dstart.password=123456
 * </pre>
 * (user and password default to zhanglaoshi / 123456; where the login offers several users or schools, the first
 * is taken.) It also runs as a test in the full run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartMainTest {

    private static void print(String screen, List<String> texts) {
        StringBuilder line = new StringBuilder("\n[屏幕] ").append(screen).append("：");
        for (String text : texts) {
            String shown = text.replace('\n', ' ');
            line.append("\n    ").append(shown.length() > 60 ? shown.substring(0, 60) + "…" : shown);
        }
        System.out.println(line);
    }

    private static Intent next(Activity from, Class<? extends Activity> to) {
        Intent intent = StartScreens.waitForStarted(from, to);
        assertNotNull(from.getClass().getSimpleName() + " did not open " + to.getSimpleName(), intent);
        return intent;
    }

    @Test
    public void startLogInAndShowTheHome() throws Exception {
        String user = System.getProperty("start.user", "zhanglaoshi");
        String password = System.getProperty("start.password", "123456");
        SchoolServer server = SchoolServer.start(8084);
        try {
            // the launcher's passed branch: the terms dialog; agreed: the SDKs, then LoadActivity
            Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
            ServeTacticsUtil.showServeTacticsAlert(launcher, null, new ServeTacticsUtil.ServeTacticsCallBack() {
                @Override
                public void onSuccess() {
                    InitSDKUtil.initSDK(launcher.getApplication());
                    launcher.startActivity(new Intent(launcher, LoadActivity.class));
                    launcher.finish();
                }

                @Override
                public void onFailed() {
                    launcher.finish();
                }
            });
            Dialog terms = ShadowDialog.getLatestDialog();
            print("服务条款", StartScreens.visibleTexts(terms.getWindow().getDecorView()));
            ((CheckBox) terms.findViewById(R.id.check_agree_tactics)).setChecked(true);
            terms.findViewById(R.id.PositiveBtn).performClick();

            LoadActivity load = Robolectric.buildActivity(LoadActivity.class, next(launcher, LoadActivity.class)).setup().get();
            InputUserAndPasswordActvity login = Robolectric.buildActivity(InputUserAndPasswordActvity.class,
                    next(load, InputUserAndPasswordActvity.class)).setup().get();
            ((EditText) login.findViewById(R.id.UserInput)).setText(user);
            ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
            print("登录（" + user + "）", StartScreens.visibleTexts(login));
            login.findViewById(R.id.loginButton).performClick();
            pickFirstChoice(login);

            TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next(login, TabActivity.class)).setup().get();
            StartScreens.waitFor(() -> StartScreens.visibleTexts(tabs).size() > 20);
            print("主界面 TabActivity", StartScreens.visibleTexts(tabs));
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && shown != terms) {
                print("主界面上的对话框", StartScreens.visibleTexts(shown.getWindow().getDecorView()));
            }
            assertTrue(StartScreens.visibleTexts(tabs).contains(tabs.getString(R.string.tabBar_name_first_fragment)));
        } finally {
            server.stop();
        }
    }

    /** Where the login offers several users or schools, prints the choice and takes the first. */
    private static void pickFirstChoice(InputUserAndPasswordActvity login) {
        PopupWindow[] popup = new PopupWindow[1];
        StartScreens.waitFor(() -> {
            if (shadowOf(login).peekNextStartedActivity() != null) {
                return true;
            }
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (p != null && p.isShowing()) {
                popup[0] = p;
            }
            return popup[0] != null;
        });
        if (popup[0] == null) {
            return;
        }
        View choice = popup[0].getContentView();
        StartScreens.waitFor(() -> StartScreens.visibleTexts(choice).size() > 1);
        print("登录：选择", StartScreens.visibleTexts(choice));
        ListView users = choice.findViewById(R.id.lv_user);
        if (users != null) {
            shadowOf(users).performItemClick(0);
        } else if (choice.findViewById(R.id.schoolSelect) != null) {
            choice.findViewById(R.id.loginButton).performClick();
        }
    }
}
