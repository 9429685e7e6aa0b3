/*
 * Handles the logout broadcast. It drops repeats within 30 seconds, wipes the SPUtils store while
 * carrying a few keys across the wipe, finishes every activity tracked by ActivityController, then
 * opens the login screen with a prefilled user id. Order matters: kept values are read before
 * SPUtils.clear and written back after it, and the login screen starts only after finishAll.
 */
package com.example.is.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.is.R;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.base.ActivityController;

public class LogoutBroReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (ISBroadcastConstant.LOGIN_LOG_OUT.equals(intent.getAction())) {
            // LAST_LOGOUT_BROADCAST_TIME is static state in ISConstant and is stamped before any
            // work; e.g. stamped at 100000 ms, a broadcast at 125000 is dropped (25000 <= 30000),
            // while one at 131000 proceeds.
            long now = System.currentTimeMillis();
            // 30秒内只处理一次，防止多次调用
            if (now - ISConstant.LAST_LOGOUT_BROADCAST_TIME <= 30 * 1000) {
                return;
            }
            ISConstant.LAST_LOGOUT_BROADCAST_TIME = now;

            boolean showLoginAlert = intent.getBooleanExtra("showLoginAlert", false);
            // Missing extras give false and null; both are passed straight on to the login screen.
            String loginAlertMessage = intent.getStringExtra("loginAlertMessage");

            //缓存清空前需要保留的数据
            String userId = String.valueOf(SPUtils.get(context, "yesvip_userid", ""));
            String schoolId = String.valueOf(SPUtils.get(context, "yesvip_schoolid", ""));
            String payName = String.valueOf(SPUtils.get(context, "yesvip_payname", ""));
            String payType = String.valueOf(SPUtils.get(context, "yesvip_paytype", ""));
            String customIp = String.valueOf(SPUtils.get(context, "customIP", ""));

            // Falls back to "0.00000000" when unset, and that value is then written back after the
            // clear.
            String schoolDBVersion = String.valueOf(SPUtils.get(context, "schooldbversion", "0.00000000"));
            // loginInputId and userID are read only to choose the prefill id below; they are not
            // written back, so both are gone after the clear.
            String loginInputId = String.valueOf(SPUtils.get(context, "loginInputId", ""));
            String userID = String.valueOf(SPUtils.get(context, "userID", ""));

            // The cast expects the stored value to be a Long, matching the 0L default and the long
            // value put back after the clear.
            long noteUpdateTime =(Long) SPUtils.get(context, "dbVersion_time", 0L);

            // Removes every key; the reads above must stay before this line, or the values they
            // keep are lost.
            SPUtils.clear(context);

            SPUtils.put(context, "yesvip_userid", userId);
            SPUtils.put(context, "yesvip_schoolid", schoolId);
            SPUtils.put(context, "yesvip_payname", payName);
            SPUtils.put(context, "yesvip_paytype", payType);
            SPUtils.put(context, "customIP", customIp);
            SPUtils.put(context, "schooldbversion", schoolDBVersion);
            SPUtils.put(context, "dbVersion_time", noteUpdateTime);
            // loginFlag is written as false explicitly instead of being left absent after the
            // clear.
            SPUtils.put(context, "loginFlag", false);



            ActivityController.finishAll();


            //登录跳转地址判断
            if (!IsStringUtil.isEmpty(loginInputId)) {
                // Prefill choice: a non-empty loginInputId containing "F" uses userID if it is
                // numeric, otherwise an empty id; any other non-empty loginInputId is used as is;
                // an empty one gives an empty id. E.g. "F12" with userID "345" prefills "345", and
                // "abc" prefills "abc".
                if (loginInputId.contains("F")) {

                    if (BaseStringUtil.isNumeric(userID)) {
                        reLogin(context, false, false, userID
                                , "", showLoginAlert, loginAlertMessage);
                    } else {
                        reLogin(context, false, false, ""
                                , "", showLoginAlert, loginAlertMessage);
                    }
                } else {

                    reLogin(context, false, false, loginInputId
                            , "", showLoginAlert, loginAlertMessage);

                }
            }else{
                reLogin(context, false, false, ""
                        , "", showLoginAlert, loginAlertMessage);
            }

        }
    }

    /**
     * 在主线程中跳转到登录界面
     */
    private void reLogin(final Context context, final boolean showClose, final boolean isKickAlert
            , final String inputID, final String inputPwd, boolean showLoginAlert, String loginAlertMessage) {
        // Runs only on the main thread; called from any other thread it does nothing. Every call
        // in this class passes false for showClose and isKickAlert and an empty password.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                Intent loginIntent;
                // The login activity is looked up by its class name, so renaming or moving that
                // class makes this line throw, and the catch below only prints the stack trace.
                Class<Activity> localClass = (Class<Activity>) Class.forName("com.example.is.activities.login.InputUserAndPasswordActvity");
                loginIntent = new Intent(context, localClass.newInstance().getClass());
                loginIntent.putExtra("isShowClose", showClose);
                loginIntent.putExtra(ISMsgConstant.INTENT_KEY_KICK_ALERT, isKickAlert);

                loginIntent.putExtra(ISMsgConstant.INTENT_KEY_USERID, inputID);
                loginIntent.putExtra(ISMsgConstant.INTENT_KEY_PWD, inputPwd);
                loginIntent.putExtra("showLoginAlert", showLoginAlert);
                loginIntent.putExtra("loginAlertMessage", loginAlertMessage);
                // Needed because a receiver's Context is not an Activity, and starting an activity
                // from such a context requires a new task.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Checks first that some activity can handle the intent; otherwise a toast is
                // shown instead.
                if (AppInfoUtil.isIntentAvaileble(context, loginIntent)) {
                    context.startActivity(loginIntent);
                } else {
                    ToastUtil.showToast(context, R.string.alert_no_intent_target);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
