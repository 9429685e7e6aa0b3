/*
 * Shows a one-time, non-cancelable privacy-policy dialog unless a stored flag says the user
 * already agreed. Within the agreement text, the policy title phrase is coloured blue and made
 * clickable so that it opens the policy page in the in-app web view. Accepting requires the
 * checkbox. It then saves the flag, reports the grant to MobSDK and calls onSuccess. Declining
 * dismisses the dialog and calls onFailed.
 */
package com.example.is.utils.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.activities.myis.ISNormalWebviewActivity;
import com.mob.MobSDK;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;

/**
 * 隐私策略-Tools
 */
public class ServeTacticsUtil {
    private static final String TACTICS_STR1 = "本应用隐私授权策略声明";
    private static final String TACTICS_URL1 = "http://app.example:8084/school/phone/commons/privacyPolicyContent.view";

    /**
     * 是否同意隐私策略
     */
    public static void showServeTacticsAlert(Activity activity, String message,
                                             ServeTacticsCallBack callBack) {
        // Once the user has agreed, the method returns without showing anything and without
        // calling either callback.
        if ((boolean) SPUtils.get(activity, "isAgreeTactics", false)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TacticsDialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_server_tactics, null);
        TextView titleView = view.findViewById(R.id.title_view);
        TextView tacticsView = view.findViewById(R.id.permission_tactics_view);
        TextView textTacticsAgree = view.findViewById(R.id.text_tactics_agree);
        final Button negativeBtn = view.findViewById(R.id.NegativeBtn);
        final Button positiveBtn = view.findViewById(R.id.PositiveBtn);
        final CheckBox isAgreeView = view.findViewById(R.id.check_agree_tactics);
        // The content text is a formatted string resource with "ischool" filled into its
        // placeholder.
        tacticsView.setText(activity.getString(R.string.tactics_content, "ischool"));
        tacticsView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The layout's default title is kept when the message is empty.
        if (!IsStringUtil.isEmpty(message)) {
            titleView.setText(message);
        }
        SpannableString distributionString = new SpannableString(textTacticsAgree.getText());
        // The agreement text in the layout must contain TACTICS_STR1. Otherwise indexOf gives -1
        // and setSpan rejects the range.
        int startDistribut = (textTacticsAgree.getText().toString().indexOf(TACTICS_STR1));
        int endDistributionAgree = startDistribut + TACTICS_STR1.length();
        //设置前景色为蓝色
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(UIUtils.getColor(activity, R.color.text_user_blue));
        distributionString.setSpan(blueSpan, startDistribut, endDistributionAgree, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置点击事件
        distributionString.setSpan(new NoLineClickSpan(activity, TACTICS_URL1 + "?appname=isapp"), startDistribut, endDistributionAgree,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textTacticsAgree.setText(distributionString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        textTacticsAgree.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(view);
        // Back and outside taps do not close the dialog, so only the two buttons can dismiss it.
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (null != window) {
            // The layout is set after create so that the dialog spans the screen width.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (null != callBack) {
                    callBack.onFailed();
                }
            }
        });
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the checkbox ticked the dialog stays open and a toast asks the user to
                // agree. Nothing is saved.
                if (isAgreeView.isChecked()) {
                    dialog.dismiss();
                    // Saving this flag is what makes later calls return early at the top of the
                    // method.
                    SPUtils.put(activity, "isAgreeTactics", true);
                    MobSDK.submitPolicyGrantResult(true, null);
                    if (null != callBack) {
                        callBack.onSuccess();
                    }
                } else {
                    ToastUtil.showToast(activity, R.string.please_agree);
                }
            }
        });
        dialog.show();
    }


    /**
     * Opens the given URL in ISNormalWebviewActivity under the "url" extra, and draws the link
     * without an underline.
     */
    private static class NoLineClickSpan extends ClickableSpan {

        String url;
        Context mContext;

        NoLineClickSpan(Context mContent, String url) {
            this.url = url;
            this.mContext = mContent;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, ISNormalWebviewActivity.class);
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        }

    }

    public interface ServeTacticsCallBack {
        void onSuccess();

        void onFailed();
    }

}
