/*
 * Shows a popup that fills the screen over a full-width activity while the "switch" intent extra
 * is the string "true", and dismisses it otherwise. The extra is read in onCreate and again on
 * each new intent, so a running instance can be switched on or off by delivering another intent.
 * The show-or-dismiss check runs in onNewIntent and each time the window regains focus. Any
 * dismissal of the popup finishes the activity, so switching the lock off also closes this screen.
 */
package com.example.is.activities.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.example.is.R;
import com.obvalia.base.base.BaseActivitySimple;

public class LockPhoneActivity extends BaseActivitySimple {
    private PopupWindow lockPopup;
    /**
     * Raw value of the "switch" extra. Only the exact string "true" counts as on, so null or any
     * other value means off.
     */
    private String lockOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock_phone);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(params);
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
        if ("true".equals(lockOn)){
            if (lockPopup == null || !lockPopup.isShowing()) {
                showLockPopupWindow();
            }
        }else {
            if (lockPopup != null && lockPopup.isShowing()){
                lockPopup.dismiss();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The popup is shown only after focus arrives because showing it needs an attached window
        // token, which is not available during onCreate.
        if (hasFocus) {
            if ("true".equals(lockOn)){
                if (lockPopup == null || !lockPopup.isShowing()) {
                    showLockPopupWindow();
                }
            }else {
                if (lockPopup != null && lockPopup.isShowing()){
                    lockPopup.dismiss();
                }
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A null intent leaves lockOn unchanged, so the previous on or off state carries over.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            lockOn = intent.getStringExtra("switch");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the popup window does not outlive the activity that hosts it.
        if (lockPopup != null && lockPopup.isShowing()) {
            lockPopup.dismiss();
        }
    }

    public void showLockPopupWindow() {
        // Keeps a second popup from being stacked on one that is already showing.
        if (lockPopup != null && lockPopup.isShowing()) {
            return;
        }
        final View mView = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lock_layout, null);
        lockPopup = new PopupWindow(this);
        lockPopup.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        lockPopup.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        lockPopup.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal ends the activity, whether it comes from the off switch, from onDestroy
        // or from the user.
        lockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }

        });
        lockPopup.setContentView(mView);
        // A view in this activity's layout anchors the popup only for its window. Bottom-centre
        // gravity with zero offsets, plus the match-parent size, covers the screen.
        View v = findViewById(R.id.layout_comment);
        lockPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
