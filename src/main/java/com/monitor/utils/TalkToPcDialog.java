/*
 * A centered alert dialog whose content is one layout inflated in the constructor, which also
 * finds the child views and makes the close icon dismiss the dialog. show() first runs the
 * superclass show, then loads an animated GIF drawable into the animation view with Glide, and
 * only then installs the inflated layout as the content view. Because the child views exist from
 * construction, the visibility setters and view getters work both before and after the dialog is
 * shown.
 */
package com.monitor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.monitorlib.R;
import com.obvalia.base.Utils.ui.customView.IconFontTextView;

public class TalkToPcDialog extends AlertDialog {

    private long startTime;
    private final int MIN_PRESS_DURATION = 500;
    private View dialogLayout;
    private Context mContext;
    private ImageView animaView;
    private IconFontTextView closeView;
    private RelativeLayout talkLayout;
    private TextView longClickBtn;
    private RelativeLayout talkingLayout;

    public TalkToPcDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        dialogLayout = LayoutInflater.from(context).inflate(R.layout.layout_talk_to_pc_dialog, null);
        animaView = dialogLayout.findViewById(R.id.animaView);
        closeView = dialogLayout.findViewById(R.id.isDialogClose);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The gravity is written into the dialog window's attributes here in the constructor,
        // before any content is attached.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        talkLayout = dialogLayout.findViewById(R.id.layout_talk_alert);
        longClickBtn = dialogLayout.findViewById(R.id.tv_long_click_btn);
        talkingLayout = dialogLayout.findViewById(R.id.layout_talking_btn);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    /**
     * GONE, not INVISIBLE, so a hidden close icon also gives up its space in the layout.
     */
    public void setCloseViewVisible(boolean isVisable){
        if (isVisable){
            closeView.setVisibility(RelativeLayout.VISIBLE);
        }else {
            closeView.setVisibility(RelativeLayout.GONE);
        }
    }

    @Override
    public void show() {
        super.show();

        Glide.with(mContext).load(R.drawable.talk_pc_animate_anim).asGif().into(animaView);

        // setContentView comes after super.show() because AlertDialog installs its own layout on
        // first show; setting the view afterwards replaces that layout with the inflated one.
        if (null != dialogLayout) {
            setContentView(dialogLayout);
        }
    }


    public String getMessage() {
        return null;
    }

    public RelativeLayout getTalkLayout() {
        return talkLayout;
    }

    public void setLongClickBtnVisibility(boolean isShow){
        longClickBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setTalkingLayoutVisibility(boolean isShow){
        talkingLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public ImageView getAnimaView() {
        return animaView;
    }

    /**
     * Callback shape that receives both the dialog and the clicked view.
     */
    public interface OnClickListener {
        void OnClick(TalkToPcDialog dialog, View view);
    }

}
