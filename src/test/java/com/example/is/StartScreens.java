package com.example.is;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalia.base.Utils.tool.FastDoubleClickUtil;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test support for the start, login and tab tests: what a screen shows, the screens it started. */
public final class StartScreens {

    private StartScreens() {
    }

    /**
     * Runs the main looper until the condition holds, letting the looper's clock go on (50 ms a round), so that
     * delayed posts (the app's toasts come 200 ms late) run.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        return LoginTestSupport.waitFor(Duration.ofMillis(50), condition);
    }

    /**
     * Forgets the last tap that the app's double-tap guard (FastDoubleClickUtil, a static) let through: on a device
     * each start of the app begins without one, here the tests of one run share it, each with its own clock.
     */
    public static void forgetLastTap() {
        try {
            java.lang.reflect.Field last = FastDoubleClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a toast with the text. */
    public static boolean waitForToast(String text) {
        return waitFor(() -> text.equals(latestToast()));
    }

    /** The texts of the views that are shown on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown views under the root (a dialog's or a popup's view, say), in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                boolean password = ((TextView) view).getTransformationMethod() instanceof PasswordTransformationMethod;
                texts.add(password ? text.toString().replaceAll(".", "•") : text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text of the last toast shown (the app's toasts carry a custom view). */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = toast.getView().findViewById(com.obvalia.base.R.id.toast_message);
            if (text != null) {
                return String.valueOf(text.getText());
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the activity to start one of the given class; returns its intent or null. */
    public static Intent waitForStarted(Activity activity, Class<? extends Activity> target) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
