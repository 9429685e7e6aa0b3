/*
 * Extends IBaseView with upload calls: showing progress, a progress value as a double, success,
 * and an int state. It also has a two-button dialog that takes its own title, message, cancel text
 * and two listeners.
 */
package com.example.is.view;

import android.content.DialogInterface;

import com.obvalia.base.base.IBaseView;

public interface IQuanUploadView extends IBaseView {

    void showUploadProgress();


    void OnUploadProgress(double d);

    void onUploadSuccess();

    void setUploadState(int state);

    void showDialogWithTwoBtn(String title, String msg, DialogInterface.OnClickListener listener, String canceStr, DialogInterface.OnClickListener cancelListener);
}
