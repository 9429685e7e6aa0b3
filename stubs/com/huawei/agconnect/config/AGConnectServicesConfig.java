// Stand-in for AppGallery Connect's service config (com.huawei.agconnect.config.AGConnectServicesConfig, not
// served by a registry the build uses). overlayWith reads the JSON (agconnect-services.json) that the stream gives
// and keeps it as this app's configuration; a missing or unreadable stream leaves the configuration as it was.
package com.huawei.agconnect.config;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private static final String TAG = "AGConnectServicesConfig";
    private static AGConnectServicesConfig instance;

    private JSONObject config = new JSONObject();

    private AGConnectServicesConfig() {
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    public synchronized void overlayWith(LazyInputStream lazyInputStream) {
        InputStream in = lazyInputStream == null ? null : lazyInputStream.loadInputStream();
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "agconnect config not read: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
