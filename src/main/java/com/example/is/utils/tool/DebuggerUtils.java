/*
 * Ends the process outside debug mode when the app carries the debuggable flag or a debugger is
 * attached. checkDebuggableInNotDebugModel combines the two checks and does nothing when
 * ISConstant.DEBUG_MODE is true.
 */
package com.example.is.utils.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.util.Log;

import com.obvalia.base.Constant.ISConstant;

/**
 * 防调试：非调试模式下，应用被标记为可调试（android:debuggable）或挂上了调试器时结束进程
 */
public class DebuggerUtils {

    private static final String TAG = "DebuggerUtils";

    /**
     * 应用是否可调试（ApplicationInfo.FLAG_DEBUGGABLE）
     */
    public static boolean checkDebuggable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // FLAG_DEBUGGABLE is a single bit of the flags mask, so it is tested with & rather than
        // equality.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 是否有调试器连接
     */
    public static boolean checkIsDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    /**
     * 非调试模式（ISConstant.DEBUG_MODE 为 false）下发现可调试或调试器连接，结束进程
     */
    public static void checkDebuggableInNotDebugModel(Context context) {
        if (ISConstant.DEBUG_MODE) {
            return;
        }
        if (checkDebuggable(context) || checkIsDebuggerConnected()) {
            Log.e(TAG, "debuggable or debugger connected in release mode, exit");
            // killProcess ends this process; System.exit follows in case execution continues past
            // it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
