package com.example.is;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.is.activities.TabActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.utils.tool.InitSDKUtil;
import com.obvalia.base.Utils.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test support: what the launcher's passed branch does (terms agreed, SDKs started), then the real password
 * login through the login screen against the school server stand-in.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /** The terms agreed as ServeTacticsUtil's agree button stores it, then InitSDKUtil.initSDK. */
    public static Application agreeTermsAndInitSDK() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "isAgreeTactics", true);
        InitSDKUtil.initSDK(app);
        return app;
    }

    /** Logs in on the login screen; returns the intent that starts TabActivity. */
    public static Intent login(String user, String password) {
        agreeTermsAndInitSDK();
        InputUserAndPasswordActvity activity = Robolectric.buildActivity(InputUserAndPasswordActvity.class).setup().get();
        ((EditText) activity.findViewById(R.id.UserInput)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && started[0] == null) {
                if (TabActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                    started[0] = next;
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            return started[0] != null;
        });
        assertNotNull("login did not reach TabActivity", started[0]);
        return started[0];
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from xUtils threads), 15 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(Duration.ZERO, condition);
    }

    /**
     * The same, moving the looper's clock on by step each round, so that delayed tasks (ToastUtil shows its toast
     * 200 ms late) run too.
     */
    public static boolean waitFor(Duration step, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // a stray interrupt of the test thread (left by code run earlier in this JVM) does not end the wait
            }
        }
        return false;
    }
}
