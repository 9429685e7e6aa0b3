/*
 * Replaces WebView's built-in JavaScript alert, confirm and prompt dialogs with ISAlertDialog
 * popups. Each handler first checks that the WebView's context is an Activity that is not
 * finishing. If it is, the handler builds a non-cancelable dialog whose buttons settle the
 * JsResult. Otherwise it cancels the result at once. Every path returns true, which tells WebView
 * the call is handled and it must not show its own dialog. The page's script waits until confirm
 * or cancel is called, so each path has to end in one of them.
 */
package com.example.is.utils.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.example.is.R;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

public class ISWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        //弹窗提示
        if (view.getContext() != null && view.getContext() instanceof Activity
                && !((Activity) view.getContext()).isFinishing()) {
            // A dialog needs a live Activity window, which is why it is only built after the
            // context check passes.
            final ISAlertDialog baseAlertDialog = new ISAlertDialog(view.getContext(), R.style.ISDialogTheme);
            baseAlertDialog.setCancelable(false);
            baseAlertDialog.setTitle(R.string.alert);
            baseAlertDialog.setMessage(message);
            baseAlertDialog.setCloseViewVisible(false);
            // Confirm is the only button, so the only way to leave the alert is dismiss followed
            // by result.confirm, which lets the page's alert() return.
            baseAlertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    result.confirm();
                }
            });

            // Returning true consumes every key, Back included, so keys cannot close the alert
            // without settling the JsResult; each key is only logged.
            baseAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                    return true;
                }
            });
            baseAlertDialog.setCancelable(false);
            baseAlertDialog.show();

            return true;
        } else {
            // With no usable Activity the alert is cancelled instead of left pending, so the
            // page's script can continue.
            result.cancel();
            return true;
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {

        if (view.getContext() != null && view.getContext() instanceof Activity
                && !((Activity) view.getContext()).isFinishing()) {

            final ISAlertDialog baseAlertDialog =
                    new ISAlertDialog(view.getContext(), R.style.ISDialogTheme);
            baseAlertDialog.setCancelable(false);
            baseAlertDialog.setTitle(R.string.alert);
            baseAlertDialog.setMessage(message);
            baseAlertDialog.setCloseViewVisible(false);
            // Confirm makes the page's confirm() return true.
            baseAlertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    result.confirm();
                }
            });
            // Cancel makes the page's confirm() return false; both buttons dismiss the dialog
            // before settling the result.
            baseAlertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {

                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            baseAlertDialog.show();
            return true;
        } else {
            result.cancel();
            return true;
        }

    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {

        if (view.getContext() != null && view.getContext() instanceof Activity
                && !((Activity) view.getContext()).isFinishing()) {

            final ISAlertDialog baseAlertDialog = new ISAlertDialog(view.getContext(), R.style.ISDialogTheme);
            // defaultValue is only shown as a hint, not filled in as text, so prompt("Name?",
            // "Tom") confirmed with an empty field returns "" and not "Tom".
            baseAlertDialog.getEditView().setHint(defaultValue);
            baseAlertDialog.setCancelable(false);
            baseAlertDialog.setTitle(R.string.alert);
            baseAlertDialog.setMessage(message);
            baseAlertDialog.setEditVisibility(true);
            baseAlertDialog.setCloseViewVisible(false);

            baseAlertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    // Whatever is typed in the edit field becomes the return value of the page's
                    // prompt().
                    result.confirm(dialog.getEditView().getText().toString());
                }
            });

            baseAlertDialog.setNegativeButton(R.string.cancel, new ISAlertDialog.OnClickListener() {

                @Override
                public void OnClick(ISAlertDialog dialog, View view) {
                    dialog.dismiss();
                    // Cancelling makes the page's prompt() return null.
                    result.cancel();
                }
            });
            baseAlertDialog.show();
            return true;
        } else {
            result.cancel();
            return true;
        }
    }

}
