/*
 * Entry point to the photo picker, kept as static state for the whole process. init stores the
 * CoreConfig together with its theme and default FunctionConfig. Each open call runs checkConfig
 * and sets single or multiple mode on the chosen config. open then records the request code,
 * callback and config in static fields, where the getters return them, and starts
 * PhotoSelectActivity. init must run before any open call, and each open call replaces what the
 * previous one stored.
 */
package com.obvalia.fileselectorlibrary.utils;

import android.content.Intent;
import android.util.Log;

import com.obvalia.fileselectorlibrary.R;
import com.obvalia.fileselectorlibrary.activity.PhotoSelectActivity;
import com.obvalia.fileselectorlibrary.model.PhotoInfo;
import com.obvalia.fileselectorlibrary.utils.photoSelect.CoreConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.FunctionConfig;
import com.obvalia.fileselectorlibrary.utils.photoSelect.ThemeConfig;

import java.util.ArrayList;

/**
 * 相册选择入口：在 Application 中 init 一次，之后用 openGallerySingle / openGalleryMuti 打开相册页，
 * 选择结果通过 OnHanlderResultCallback 返回。
 */
public class FileSelect {

    private static final String TAG = "FileSelect";

    /**
     * Null until init. checkConfig treats a null value, or a config without an image loader, as
     * not initialised.
     */
    private static CoreConfig mCoreConfig;
    private static ThemeConfig mThemeConfig;
    private static FunctionConfig mGlobalFunctionConfig;
    /**
     * Config of the most recent open call. It is null until the first open, and it is the same
     * object as mGlobalFunctionConfig when the caller passed none.
     */
    private static FunctionConfig mCurrentFunctionConfig;
    private static OnHanlderResultCallback mCallback;
    /**
     * 0 until the first open. Each open overwrites it, along with mCallback, so only the latest
     * request's code and callback are kept.
     */
    private static int mRequestCode;

    public static void init(CoreConfig coreConfig) {
        mCoreConfig = coreConfig;
        mThemeConfig = coreConfig.getThemeConfig();
        mGlobalFunctionConfig = coreConfig.getFunctionConfig();
    }

    public static CoreConfig getCoreConfig() {
        return mCoreConfig;
    }

    /**
     * 当前这次选择的功能配置
     */
    public static FunctionConfig getFunctionConfig() {
        return mCurrentFunctionConfig;
    }

    /**
     * 主题，未 init 时为 null
     */
    public static ThemeConfig getGalleryTheme() {
        return mThemeConfig;
    }

    public static OnHanlderResultCallback getCallback() {
        return mCallback;
    }

    public static int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 单选打开相册
     *
     * @param requestCode 原样回传给回调
     * @param config      功能配置，null 时用 init 时的配置
     */
    public static void openGallerySingle(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        FunctionConfig functionConfig = checkConfig(requestCode, config, callback);
        if (functionConfig == null) {
            return;
        }
        // The flag is written onto the config object itself, so when config was null this also
        // changes the shared global default.
        functionConfig.setMutiSelect(false);
        open(requestCode, functionConfig, callback);
    }

    /**
     * 多选打开相册，最多张数由 config 的 setMutiSelectMaxSize 给出，须大于 0
     *
     * @param requestCode 原样回传给回调
     * @param config      功能配置，null 时用 init 时的配置
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        FunctionConfig functionConfig = checkConfig(requestCode, config, callback);
        if (functionConfig == null) {
            return;
        }
        // mCoreConfig is non-null here because checkConfig passed. A max of 0, which is the
        // builder default when setMutiSelectMaxSize is never called, or any lower value fails
        // before the picker opens.
        if (functionConfig.getMaxSize() <= 0) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, mCoreConfig.getContext().getString(R.string.maxsize_zero_tip));
            }
            return;
        }
        functionConfig.setMutiSelect(true);
        open(requestCode, functionConfig, callback);
    }

    /**
     * 未 init 或没有可用配置时回调失败并返回 null
     */
    private static FunctionConfig checkConfig(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (mCoreConfig == null || mCoreConfig.getImageLoader() == null) {
            // No context is known before init, so this one message cannot come from resources.
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "FileSelect 未初始化，请先调用 FileSelect.init");
            }
            return null;
        }
        // A per-call config takes precedence over the global one. If both are null, the caller
        // gets null and returns without opening, and a failure is reported only when a callback
        // was given.
        FunctionConfig functionConfig = config != null ? config : mGlobalFunctionConfig;
        if (functionConfig == null && callback != null) {
            callback.onHanlderFailure(requestCode, mCoreConfig.getContext().getString(R.string.function_config_empty));
        }
        return functionConfig;
    }

    private static void open(int requestCode, FunctionConfig functionConfig, OnHanlderResultCallback callback) {
        // The request state is stored before the activity is started, so it is already in place
        // when the picker screen is created.
        mRequestCode = requestCode;
        mCallback = callback;
        mCurrentFunctionConfig = functionConfig;
        if (mCoreConfig.isDebug()) {
            Log.d(TAG, "open gallery, request " + requestCode + ", muti " + functionConfig.isMutiSelect()
                    + ", max " + functionConfig.getMaxSize() + ", video " + functionConfig.isEnableVideo());
        }
        Intent intent = new Intent(mCoreConfig.getContext(), PhotoSelectActivity.class);
        // NEW_TASK is needed when the context is not an Activity, as with the Application context
        // that CoreConfig.Builder asks for.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCoreConfig.getContext().startActivity(intent);
    }

    /**
     * 选择结果回调
     */
    public interface OnHanlderResultCallback {
        /**
         * 选择完成
         *
         * @param reqeustCode 打开相册时给的请求码
         * @param resultList  选中的图片，至少一张
         */
        void onHanlderSuccess(int reqeustCode, ArrayList<PhotoInfo> resultList);

        /**
         * 选择失败或取消
         */
        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
