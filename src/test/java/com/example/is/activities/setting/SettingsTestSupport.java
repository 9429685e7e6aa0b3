package com.example.is.activities.setting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.example.is.LoginTestSupport;
import com.example.is.StartScreens;
import com.example.is.activities.TabActivity;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Test support for the settings, account and background tests. */
public final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    /** Logs in through the login screen and opens the tab screen with the intent that the login started. */
    public static TabActivity home(String user, String password) {
        Intent tab = LoginTestSupport.login(user, password);
        return Robolectric.buildActivity(TabActivity.class, tab).setup().get();
    }

    /** The ISAlertDialog that is showing now, or null. */
    public static ISAlertDialog shownAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof ISAlertDialog && d.isShowing() ? (ISAlertDialog) d : null;
    }

    /** Waits for an ISAlertDialog to show and returns it. */
    public static ISAlertDialog waitForAlert() {
        LoginTestSupport.waitFor(() -> shownAlert() != null);
        ISAlertDialog alert = shownAlert();
        assertNotNull("no alert shown", alert);
        return alert;
    }

    /** Waits for the toast with this text (the app's toasts show 200 ms after the call). */
    public static boolean toastShows(String text) {
        return LoginTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text.equals(StartScreens.latestToast());
        });
    }

    /** Installs another app's activity that handles the action (and scheme, if given): a dialer, an SMS app, a browser. */
    public static void installHandler(String action, String scheme) {
        ComponentName component = new ComponentName("com.other." + action.hashCode(), "Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
