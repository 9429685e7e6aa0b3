/*
 * Shows short messages in a custom toast layout, delaying each request 200 ms through a Handler on
 * the main looper so the Toast is built and shown on the main thread. All three methods share one
 * static Toast, the last shown text and two timestamps. The two showToast overloads reuse an
 * existing Toast and re-show it, while showToastOneTime always builds a new Toast with a
 * caller-chosen duration. A null context makes any call do nothing.
 */
package com.obvalia.base.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvalia.base.R;

/*
    Toast工具类
*/
public class ToastUtil {
    /**
     * Shared across every call; once the first showToast builds it, later calls swap a freshly
     * inflated view into it instead of creating another.
     */
    private static Toast mToast;
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private static String oldMsg;
    /**
     * When run, cancels the shared toast and clears it so the next showToast call builds a new
     * one.
     */
    private static Runnable runnable = new Runnable() {
        public void run() {
            mToast.cancel();
            mToast = null;
        }
    };
    private static long firstTime = 0;
    private static long secondTime = 0;

    public static void showToast(Context context, final String msg) {
        if (null != context) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_toast, null);
            final TextView text = (TextView) view.findViewById(R.id.toast_message);
            mHandler.removeCallbacks(runnable);
            // A new view is inflated on every call, so the delayed code always writes into its own
            // TextView before attaching it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = new Toast(context);
                        // 设置Toast的显示持续时间
                        mToast.setDuration(Toast.LENGTH_SHORT);
                        // 设置Toast显示的文本
                        text.setText(msg);
                        // 将Toast的视图对象设为自定义视图对象
                        mToast.setView(view);
                        mToast.show();
                        oldMsg = msg;
                        firstTime = System.currentTimeMillis();
                    } else {
                        secondTime = System.currentTimeMillis();
                        // With a toast already present, a null message shows nothing.
                        if (msg != null) {
                            // The same text as last time is re-shown only if secondTime exceeds
                            // firstTime. Example: a previous run left secondTime at 5000, line
                            // order set firstTime to 5000 at once, and this run reads 5200, so 200
                            // > 0 and the text shows again.
                            if (msg.equals(oldMsg)) {
                                if (secondTime - firstTime > 0) {
                                    text.setText(msg);
                                    mToast.setDuration(Toast.LENGTH_SHORT);
                                    mToast.setView(view);
                                    mToast.show();
                                }
                            } else {
                                text.setText(msg);
                                mToast.setDuration(Toast.LENGTH_SHORT);
                                mToast.setView(view);
                                mToast.show();
                                oldMsg = msg;
                            }
                        }
                    }
                }
            }, 200);
            // Runs on the caller's thread right after posting, before the delayed code, so this
            // call's own same-text check compares against the secondTime left by the previous run;
            // that value is 0 until a reuse has happened.
            firstTime = secondTime;
        }
    }

    public static void showToast(final Context context, final int resId) {
        if (null != context) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_toast, null);
            final TextView text = (TextView) view.findViewById(R.id.toast_message);
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = new Toast(context);
                        // 设置Toast的显示持续时间
                        mToast.setDuration(Toast.LENGTH_SHORT);
                        // 设置Toast显示的文本
                        text.setText(resId);
                        // 将Toast的视图对象设为自定义视图对象
                        mToast.setView(view);
                        mToast.show();
                        oldMsg = context.getString(resId);
                        firstTime = System.currentTimeMillis();
                    } else {
                        secondTime = System.currentTimeMillis();
                        // The resource is resolved to a string here so the same-text check
                        // compares text, not ids; a different id with the same text counts as a
                        // repeat.
                        String msg = context.getString(resId);
                        if (msg.equals(oldMsg)) {
                            if (secondTime - firstTime > 0) {
                                text.setText(resId);
                                mToast.setDuration(Toast.LENGTH_SHORT);
                                mToast.setView(view);
                                mToast.show();
                            }
                        } else {
                            text.setText(resId);
                            mToast.setDuration(Toast.LENGTH_SHORT);
                            mToast.setView(view);
                            mToast.show();
                            oldMsg = msg;
                        }
                    }
                }
            }, 200);
            firstTime = secondTime;
        }
    }


    public static void showToastOneTime(final Context context, final String msg, final int time) {
        if (null != context) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_toast, null);
            final TextView text = (TextView) view.findViewById(R.id.toast_message);
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Always replaces the shared toast with a new one without cancelling the
                    // previous one. The time argument goes straight to setDuration, so it takes
                    // values such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
                    mToast = new Toast(context);
                    // 设置Toast的显示持续时间
                    mToast.setDuration(time);
                    // 设置Toast显示的文本
                    text.setText(msg);
                    // 将Toast的视图对象设为自定义视图对象
                    mToast.setView(view);
                    mToast.show();
                    oldMsg =msg;
                    firstTime = System.currentTimeMillis();
                }
            }, 200);
            firstTime = secondTime;
        }
    }


}
