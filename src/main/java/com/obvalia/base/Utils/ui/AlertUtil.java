/*
 * Builds an ISAlertDialog with a title, a message and a single button, using the ISDialogTheme
 * style. The first method's button only dismisses the dialog. The second dismisses it and then
 * reports a positive-button click to a DialogInterface listener.
 */
package com.obvalia.base.Utils.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obvalia.base.R;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;

public class AlertUtil {

    public static void showConfirmAlert(final Context context, int titleId, int messageId, int btnTextId) {
        ISAlertDialog isAlertDialog = new ISAlertDialog(context, R.style.ISDialogTheme);
        //设置标题
        isAlertDialog.setTitle(titleId);
        //设置提示文本
        isAlertDialog.setMessage(context.getString(messageId));

        // Cancelable is turned off, and the button handler closes the dialog.
        isAlertDialog.setCancelable(false);
        //设置按钮
        isAlertDialog.setPositiveButton(btnTextId, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View view) {
                dialog.dismiss();
            }
        });
        isAlertDialog.show();
    }

    public static void showConfirmAlertWithClickListener(final Context context, int titleId, int messageId, int btnTextId, final DialogInterface.OnClickListener listener) {
        ISAlertDialog isAlertDialog = new ISAlertDialog(context, R.style.ISDialogTheme);
        //设置标题
        isAlertDialog.setTitle(titleId);
        //设置提示文本
        isAlertDialog.setMessage(context.getString(messageId));

        isAlertDialog.setCancelable(false);
        //设置按钮
        isAlertDialog.setPositiveButton(btnTextId, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog dialog, View view) {
                dialog.dismiss();
                // A null listener is allowed, and the click then only dismisses the dialog.
                // Otherwise the listener runs after the dismiss and receives the dialog itself and
                // BUTTON_POSITIVE.
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        isAlertDialog.show();
    }
}
