/*
 * Builds an AlertDialog whose visible content is a custom layout with a title, a message and two
 * text buttons. The constructor inflates the layout and centers the window. setTitle and
 * setMessage write into the layout's views as well as the AlertDialog's own. The button setters
 * attach handlers that call the given listener, or dismiss when it is null. show calls super.show
 * first, then hides each empty view and only then installs the layout, so text must be set before
 * show to affect which views are hidden. createDialog chains these setters with the ISDialogTheme
 * style.
 */
package com.example.is.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.is.R;
import com.obvalia.base.Utils.tool.IsStringUtil;

public class ISHomeAlertDialog extends AlertDialog{

    private TextView titleView;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;
    /**
     * Inflated without a parent and only installed as the content view inside show.
     */
    private View layout;

    private Context mContext;

    public static ISHomeAlertDialog createDialog(Context context,
                                                 int titleID,
                                                 String msg,
                                                 int okID,
                                                 ISHomeAlertDialog.OnClickListener okClickListener,
                                                 int cancelID,
                                                 ISHomeAlertDialog.OnClickListener cancelClickListener) {

        ISHomeAlertDialog dialog = new ISHomeAlertDialog(context, R.style.ISDialogTheme);
        dialog.setTitle(titleID);
        dialog.setMessage(msg);
        dialog.setPositiveButton(okID, okClickListener);
        dialog.setNegativeButton(cancelID, cancelClickListener);
        return dialog;
    }

    public ISHomeAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null root means the layout's root layout_ attributes are not applied during inflation.
        layout = inflater.inflate(R.layout.dialog_layout_teacher_learning, null);
        titleView = (TextView) layout.findViewById(R.id.dialogTitle);
        messageView = (TextView) layout.findViewById(R.id.dialogMessage);
        negativeButton = (TextView) layout.findViewById(R.id.NegativeBtn);
        positiveButton = (TextView) layout.findViewById(R.id.PositiveBtn);

        // 居中显示
        final Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Gravity is applied to the window attributes so the dialog sits in the screen center.
        lp.gravity =  Gravity.CENTER;
        window.setAttributes(lp);
    }

    @Override
    public void setTitle(final CharSequence title) {
        // Null checks cover a layout lacking one of the looked-up IDs.
        if (titleView != null) {
            titleView.setText(title);
        }
        // The base AlertDialog also stores the title, though the custom layout replaces its
        // content on show.
        super.setTitle(title);
    }

    @Override
    public void setTitle(final int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
        super.setTitle(titleId);
    }

    @Override
    public void setMessage(final CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        }
        super.setMessage(message);
    }

    /**
     * Reads back the text of the custom message view; it returns null only when that view is
     * missing.
     */
    public String getMessage() {

        if (messageView != null){
            return String.valueOf(messageView.getText());
        }

        return null;
    }

    /**
     * Returns this for chaining. A non-null listener replaces the default dismiss, so that
     * listener must dismiss the dialog itself if it should close.
     */
    public ISHomeAlertDialog setPositiveButton(int textId,
                                                final ISHomeAlertDialog.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(textId);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(ISHomeAlertDialog.this, v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        return this;
    }

    public ISHomeAlertDialog setPositiveButton(CharSequence message,
                                                final ISHomeAlertDialog.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setText(message);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(ISHomeAlertDialog.this, v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        return this;
    }

    /**
     * Same contract as the positive-button setters, applied to the negative button.
     */
    public ISHomeAlertDialog setNegativeButton(int textId,
                                                final ISHomeAlertDialog.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(textId);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(ISHomeAlertDialog.this, v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        return this;
    }

    public ISHomeAlertDialog setNegativeButton(CharSequence message,
                                                final ISHomeAlertDialog.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setText(message);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnClick(ISHomeAlertDialog.this, v);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        return this;
    }

    @Override
    public void show() {
        // AlertDialog installs its own content when it is first created during show, so the custom
        // layout is set after this call to replace it.
        super.show();

        if (titleView != null) {
            // Each view is VISIBLE only when it has text; e.g. createDialog with an empty msg
            // hides the message row.
            if (!IsStringUtil.isEmpty(titleView.getText())){
                titleView.setVisibility(View.VISIBLE);
            }else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (messageView != null) {
            if (!IsStringUtil.isEmpty(messageView.getText())){
                messageView.setVisibility(View.VISIBLE);
            }else {
                messageView.setVisibility(View.GONE);
            }
        }
        if (negativeButton != null) {
            if (!IsStringUtil.isEmpty(negativeButton.getText())){
                negativeButton.setVisibility(View.VISIBLE);
            }else {
                negativeButton.setVisibility(View.GONE);
            }}
        if (positiveButton != null) {
            if (!IsStringUtil.isEmpty(positiveButton.getText())){
                positiveButton.setVisibility(View.VISIBLE);
            }else {
                positiveButton.setVisibility(View.GONE);
            }}

        // 设置自定义布局
        if(layout != null) {
            // Re-set on every show, so a dialog shown again keeps the custom layout.
            setContentView(layout);
        }

    }

    /**
     * 点击事件回调函数
     */
    public interface OnClickListener {
        /**
         * @param dialog 当前对话框
         * @param btn    被点击的按钮
         */
        public void OnClick(ISHomeAlertDialog dialog, View btn);
    }
}
