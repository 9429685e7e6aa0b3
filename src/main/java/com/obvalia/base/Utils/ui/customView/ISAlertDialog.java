/*
 * Builds a centered alert dialog from an inflated custom layout. The constructor looks up the
 * title, message, input, two button and close views once. The setters write text straight into
 * those views, and title and message are also forwarded to AlertDialog. show() hides each title,
 * message or button view whose text is empty and then swaps the custom layout in as the window
 * content. Both buttons go through one binding helper, so a click either reaches the caller's
 * listener or dismisses the dialog. Texts may be set before show(), but their visibility is only
 * recalculated inside show().
 */
package com.obvalia.base.Utils.ui.customView;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.base.R;
import com.obvalia.base.Utils.tool.IsStringUtil;

/**
 * 应用统一的提示框：标题、提示文字、可选的输入框、右上角关闭按钮、确定/取消两个按钮。
 * 自定义布局在 show() 之后替换 AlertDialog 自带的内容。
 * 文字为空的标题、提示和按钮不显示。
 */
public class ISAlertDialog extends AlertDialog {

    private TextView titleView;
    private TextView messageView;
    private EditText editView;
    private TextView negativeButton;
    private TextView positiveButton;
    private IconFontTextView closeView;
    private View layout;

    /**
     * Kept so the int overloads of the button setters can resolve string resources.
     */
    private Context mContext;

    /**
     * Convenience factory that applies the dialog theme, a title resource, a message string and
     * both buttons, and returns the dialog unshown, so the caller still calls show(); a null or
     * empty msg leaves the message view hidden once shown.
     */
    public static ISAlertDialog createDialog(Context context,
                                             int titleID,
                                             String msg,
                                             int okID,
                                             ISAlertDialog.OnClickListener okClickListener,
                                             int cancelID,
                                             ISAlertDialog.OnClickListener cancelClickListener) {

        ISAlertDialog dialog = new ISAlertDialog(context, R.style.ISDialogTheme);
        dialog.setTitle(titleID);
        dialog.setMessage(msg);
        dialog.setPositiveButton(okID, okClickListener);
        dialog.setNegativeButton(cancelID, cancelClickListener);
        return dialog;
    }

    public ISAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the view is only attached later, through
        // setContentView in show().
        layout = inflater.inflate(R.layout.layout_is_alert_dialog, null);
        titleView = (TextView) layout.findViewById(R.id.dialogTitle);
        messageView = (TextView) layout.findViewById(R.id.dialogMessage);
        editView = (EditText) layout.findViewById(R.id.dialogEdit);
        negativeButton = (TextView) layout.findViewById(R.id.NegativeBtn);
        positiveButton = (TextView) layout.findViewById(R.id.PositiveBtn);
        closeView = (IconFontTextView) layout.findViewById(R.id.isDialogClose);

        // 关闭按钮只关闭对话框（会触发 OnDismissListener）
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 居中显示
        final Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        // Also handed to AlertDialog so its own title state matches the text in titleView.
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
     * Reads back the text currently in the message view as a String, so any styled CharSequence
     * set earlier comes back as plain text; returns null only when the layout has no message view.
     */
    public String getMessage() {
        if (messageView != null) {
            return String.valueOf(messageView.getText());
        }
        return null;
    }

    /**
     * 输入框（默认隐藏，用 setEditVisibility(true) 显示）
     */
    public EditText getEditView() {
        return editView;
    }

    /**
     * Call before show(): show() reads this visibility to decide whether to re-enable focus and
     * the soft keyboard for the window.
     */
    public void setEditVisibility(boolean visible) {
        editView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 右上角关闭按钮是否显示（默认显示）
     */
    public void setCloseViewVisible(boolean visible) {
        closeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the text resource through the constructor's context, delegates to the CharSequence
     * overload and returns this for chaining.
     */
    public ISAlertDialog setPositiveButton(int textId, final ISAlertDialog.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public ISAlertDialog setPositiveButton(CharSequence text, final ISAlertDialog.OnClickListener listener) {
        bindButton(positiveButton, text, listener);
        return this;
    }

    public ISAlertDialog setNegativeButton(int textId, final ISAlertDialog.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public ISAlertDialog setNegativeButton(CharSequence text, final ISAlertDialog.OnClickListener listener) {
        bindButton(negativeButton, text, listener);
        return this;
    }

    /**
     * 按钮点击交给监听器处理；没有监听器时直接关闭对话框
     */
    private void bindButton(TextView button, CharSequence text, final ISAlertDialog.OnClickListener listener) {
        // Returns without doing anything if the layout has no such button.
        if (button == null) {
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(ISAlertDialog.this, v);
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs first so that AlertDialog has created its own content, which
        // setContentView below then replaces with the custom layout.
        super.show();

        // Visibility follows the text each view holds at this moment, with GONE so hidden views
        // take no space; for example, passing null as the negative text leaves only the positive
        // button.
        setVisibleByText(titleView);
        setVisibleByText(messageView);
        setVisibleByText(negativeButton);
        setVisibleByText(positiveButton);

        // 设置自定义布局
        if (layout != null) {
            setContentView(layout);
        }

        // AlertDialog 内容中没有输入框时会禁止弹出软键盘，显示输入框时需要解除
        Window window = getWindow();
        // The window is changed only when the input is visible, and it is then also asked to open
        // the keyboard as soon as it appears.
        if (window != null && editView.getVisibility() == View.VISIBLE) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private void setVisibleByText(TextView textView) {
        if (textView != null) {
            textView.setVisibility(IsStringUtil.isEmpty(textView.getText()) ? View.GONE : View.VISIBLE);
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
        void OnClick(ISAlertDialog dialog, View btn);
    }
}
