/*
 * Shows a centered alert whose whole body is a custom inflated layout, with a close icon that
 * dismisses it.
 */
package com.monitor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.monitorlib.R;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;

public class PcDisconnectDialog extends AlertDialog {
    private Context mContext;
    private IconFontTextView closeView;
    private View dialogLayout;

    public PcDisconnectDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Inflated with no parent here and attached later in show().
        dialogLayout = mInflater.inflate(R.layout.layout_pc_disconnect_dialog, null);
        closeView = dialogLayout.findViewById(R.id.isDialogClose);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;//设置居中
        window.setAttributes(layoutParams);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    /**
     * Always returns null; it does not read back what setMessage passed.
     */
    public String getMessage() {
        return null;
    }


    public interface OnClickListener {
        public void OnClick(PcDisconnectDialog dialog, View widget);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
     */
    public void setCloseViewVisible(boolean visible) {
        if (visible) closeView.setVisibility(View.VISIBLE);
        else closeView.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // AlertDialog installs its own layout while first showing, so the custom layout is set
        // afterwards to replace it; setting it in the constructor would be overwritten.
        if (null != dialogLayout) setContentView(dialogLayout);
    }

}
