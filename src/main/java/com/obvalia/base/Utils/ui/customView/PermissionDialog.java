/*
 * Shows a modal, undimmed confirm/cancel prompt for permission requests via ISAlertDialog. One
 * variant resumes a pending request through its RequestExecutor on confirm. The other passes both
 * buttons to the caller's listeners.
 */
package com.obvalia.base.Utils.ui.customView;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obvalia.base.R;
import com.yanzhenjie.permission.RequestExecutor;

public class PermissionDialog {
    public static void showPermissionDialog(Context context, final String msg, final RequestExecutor executor, final ISAlertDialog.OnClickListener listener) {
        final ISAlertDialog dialog = new ISAlertDialog(context, R.style.ISDialogTheme);
        if (dialog.getWindow() != null) {
            // Zero dim keeps the screen behind fully visible; the null check skips this when no
            // window exists.
            dialog.getWindow().setDimAmount(0f);
        }
        dialog.setTitle(R.string.toast_tishi);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View ISAlertDialogview) {
                // Dismissing first closes the prompt before the permission request resumes.
                dialog.dismiss();
                executor.execute();
            }
        });
        // Cancel goes straight to the caller's listener, so any cancelling of the request happens
        // there.
        dialog.setNegativeButton(R.string.cancel, listener);
        // Back-press and outside touches cannot close it, so a button choice is required.
        dialog.setCancelable(false);
        dialog.setCloseViewVisible(false);
        dialog.show();
    }

    /**
     * Same dialog, but confirm behaviour is left to yesListener, with no RequestExecutor.
     */
    public static void showPermissionDialog(Activity activity, final String msg, final ISAlertDialog.OnClickListener yesListener, final ISAlertDialog.OnClickListener cancelListener) {
        final ISAlertDialog dialog = new ISAlertDialog(activity, R.style.ISDialogTheme);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(0f);
        }
        dialog.setTitle(R.string.toast_tishi);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.confirm, yesListener);
        dialog.setNegativeButton(R.string.cancel, cancelListener);
        dialog.setCancelable(false);
        dialog.setCloseViewVisible(false);
        dialog.show();
    }
}
