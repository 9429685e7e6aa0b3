/*
 * Keeps the local district and school tables in step with the server, and handles logout.
 * getServerDbVersion compares the server's version number with the one stored under the SPUtils
 * key schooldbversion. When they differ, or when no schools are stored, it calls updateSchoolDb,
 * which downloads the full lists, rewrites both tables on a background thread and then saves the
 * new version. The field dServerDbVersion carries the server version from the first request to the
 * second. logout clears stored preferences except for a fixed set of keys, then ends the chat
 * session and its service.
 */
package com.example.is.model;

import android.app.Activity;

import com.example.is.ISApplication;
import com.example.is.bean.jsonbean.ServerDbVersionJsonBean;
import com.example.is.service.ServiceHolder;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;
import com.obvalia.base.db.DBHelper;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadModel extends LoginNewModel {


    /**
     * Holds the server version from the latest check. It keeps its previous value, initially 0,
     * when the server sends a version that cannot be parsed, and updateSchoolDb stores it as the
     * new local version.
     */
    private double dServerDbVersion = 0;

    /**
     * mContext is inherited from LoginNewModel. It must be an Activity because database results
     * are posted back with runOnUiThread and logout stops a service through it.
     */
    public LoadModel(Activity context) {
        mContext = context;
    }

    /**
     * serverDbVersionCallBack.onProgress signals that an update has started, and its onFail means
     * no update is needed or the check failed. dbUpdateCallBack reports the outcome of the
     * download itself.
     */
    public void getServerDbVersion(IBaseCallBack serverDbVersionCallBack, IBaseCallBack dbUpdateCallBack) {

        ISHttpUtils.post( "http://app.schoolhost.example:8084/isschool/data/phone/getDistrictVer.json", null, null, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {}

            @Override
            public void onSuccess(String result) {

                ServerDbVersionJsonBean json = new Gson().fromJson(result, ServerDbVersionJsonBean.class);
                // The stored version defaults to 0.00000000, so on a first run 0.0 is compared
                // against the server value.
                double dCurrentDbVersion = Double.parseDouble(String.valueOf(SPUtils.get(mContext, "schooldbversion", "0.00000000")));
                // Only a digits or digits.digits string is accepted. For example, "3.25" parses to
                // 3.25, while "3.2.5" or "-1" leave dServerDbVersion unchanged.
                if (isFloathString(json.getVersion())) {//判断是否是浮点字符串
                    dServerDbVersion = Double.parseDouble(json.getVersion());//这是服务器当前的数据库版本
                }
                List<DBSchool> mDbSchools = ISApplication.getDaoSession(mContext).queryBuilder(DBSchool.class).list();
                // An update runs when the versions differ by exact double comparison, or when the
                // school table is null or empty, so an empty table is refilled even if the
                // versions match. Example: stored 1.5, server 1.5 and 0 schools gives an update;
                // stored 1.5, server 1.6 also gives an update; stored 1.5, server 1.5 with schools
                // present calls onFail.
                if ((dServerDbVersion != dCurrentDbVersion) || mDbSchools == null || mDbSchools.size() == 0) {
                    serverDbVersionCallBack.onProgress();
                    updateSchoolDb(dbUpdateCallBack);
                } else {
                    serverDbVersionCallBack.onFail();
                }
            }

            @Override
            public void onFail(String error, String result) {
                serverDbVersionCallBack.onFail();
            }

            @Override
            public void onFail(int error, String result) {
                serverDbVersionCallBack.onFail();
            }

            @Override
            public void onFinish() {}

            @Override
            public void onProgress(double progress) {}
        });
    }

    /**
     * Downloads district and school data. The three arrays are read before the worker thread
     * starts, so a missing key fails through JSONException while still on the HTTP callback.
     */
    private void updateSchoolDb(IBaseCallBack dbUpdateCallBack) {

        ISHttpUtils.post( "http://app.schoolhost.example:8084/isschool/data/phone/getDistrictAndSchool.json", null, null, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {}

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    final JSONArray districtJson = json.getJSONArray("District");
                    final JSONArray schoolJson = json.getJSONArray("School");
                    final JSONArray schoolEduJson = json.getJSONArray("SchoolEdu");
                    // Database writes run on a new thread, and the outcome is posted back with
                    // runOnUiThread, so dbUpdateCallBack runs on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Both tables are emptied first, so the inserts below replace rows
                                // rather than merge with them. If an insert throws, the rows added
                                // so far remain and schooldbversion is not updated.
                                DBHelper.getInstance(mContext).deleteAllDistrict();
                                DBHelper.getInstance(mContext).deleteAllSchool();
                                // SchoolEdu entries go into the same school table as School
                                // entries and are built from the same four fields.
                                for (int i = 0; i < schoolEduJson.length(); i++) {
                                    JSONObject json = schoolEduJson.getJSONObject(i);
                                    DBSchool dbSchool = new DBSchool(json.getString("cs_district"), json.getString("cs_name"), json.getString("cs_show"), json.getString("sl_id"));
                                    DBHelper.getInstance(mContext).addSchool(dbSchool);
                                }
                                for (int i = 0; i < districtJson.length(); i++) {
                                    JSONObject json = districtJson.getJSONObject(i);
                                    DBDistrict dbDistrict = new DBDistrict(json.getString("dt_id"), json.getString("dt_name"), json.getLong("dt_order"), json.getString("dt_pid"));
                                    DBHelper.getInstance(mContext).addDistrict(dbDistrict);
                                }

                                for (int i = 0; i < schoolJson.length(); i++) {
                                    JSONObject json = schoolJson.getJSONObject(i);
                                    DBSchool dbSchool = new DBSchool(json.getString("cs_district"), json.getString("cs_name"), json.getString("cs_show"), json.getString("sl_id"));
                                    DBHelper.getInstance(mContext).addSchool(dbSchool);
                                }
                                // The version is saved only after every insert has succeeded.
                                SPUtils.put(mContext, "schooldbversion", String.valueOf(dServerDbVersion));
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dbUpdateCallBack.onSuccess();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dbUpdateCallBack.onFail();
                                    }
                                });
                            }
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This failure is reported on the HTTP callback's thread, not through
                    // runOnUiThread.
                    dbUpdateCallBack.onFail();
                }
            }

            @Override
            public void onFail(String error, String result) {
                dbUpdateCallBack.onFail();
            }

            @Override
            public void onFail(int error, String result) {
                dbUpdateCallBack.onFail();
            }

            @Override
            public void onFinish() {}

            @Override
            public void onProgress(double progress) {}
        });
    }

    /**
     * Clearing everything and then writing back the values read here keeps exactly these seven
     * keys across logout. Any other key that must survive has to be read before clear and restored
     * after it.
     */
    public void logout(IBaseCallBack callBack) {

        // 清空SP前保留需要跨登录保存的数据
        String yesvip_userid = String.valueOf(SPUtils.get(this.mContext, "yesvip_userid", ""));
        String yesvip_schoolid = String.valueOf(SPUtils.get(this.mContext, "yesvip_schoolid", ""));
        String payName = String.valueOf(SPUtils.get(this.mContext, "yesvip_payname", ""));
        String payType = String.valueOf(SPUtils.get(this.mContext, "yesvip_paytype", ""));
        String custom_ip = String.valueOf(SPUtils.get(this.mContext, "customIP", ""));
        String schooldbversion = String.valueOf(SPUtils.get(this.mContext, "schooldbversion", "0.00000000"));
        // The cast expects dbVersion_time to be stored as a long, which matches the 0L default.
        long dbVersion_time = (Long) SPUtils.get(this.mContext, "dbVersion_time", 0L);

        SPUtils.clear(this.mContext);

        SPUtils.put(this.mContext, "yesvip_userid", yesvip_userid);
        SPUtils.put(this.mContext, "yesvip_schoolid", yesvip_schoolid);
        SPUtils.put(this.mContext, "yesvip_payname", payName);
        SPUtils.put(this.mContext, "yesvip_paytype", payType);
        SPUtils.put(this.mContext, "customIP", custom_ip);
        SPUtils.put(this.mContext, "schooldbversion", schooldbversion);
        SPUtils.put(this.mContext,"dbVersion_time",dbVersion_time);

        // EMClient logout is called only while the client is connected.
        if (EMClient.getInstance().isConnected()) {
            EMClient.getInstance().logout(true);
        }
        // The stored service intent is stopped and then set to null, so a second logout skips this
        // step.
        if(ServiceHolder.getInstance().getHxServiceIntent() != null) {
            mContext.stopService(ServiceHolder.getInstance().getHxServiceIntent());
            ServiceHolder.getInstance().setHxServiceIntent(null);
        }

        // loginFlag is written after the clear, so it is stored explicitly as false rather than
        // left absent. onSuccess is called synchronously.
        SPUtils.put(this.mContext, "loginFlag", false);
        callBack.onSuccess();
    }

    /**
     * 判断是否是浮点型字符串
     *
     * @param str 被检测的字符串
     * @return true 括号内是浮点型字符串
     */
    private boolean isFloathString(String str) {
        boolean returnFlag = false;
        if (str == null) return false;
        // Without a dot, the string must be all digits, so "12" passes and "" fails.
        if (!str.contains(".")) {
            return isNumberString(str);
        }
        String[] strings = str.split("\\.");
        // Exactly one dot is required. split drops trailing empty parts, so "3." yields one part
        // and is rejected, while ".5" yields an empty first part that isNumberString rejects.
        if (strings.length != 2) return false;
        if (isNumberString(strings[0]) && isNumberString(strings[1]))
            return true;
        return returnFlag;
    }

    /**
     * 检查是否是整数字符串
     *
     * @param str 被检测的字符串
     * @return true 括号内是整数字符串
     */
    private boolean isNumberString(String str) {
        if (str.length() <= 0)
            return false;
        for (int i = 0; i < str.length(); i++) {
            // Each character is checked against the ten ASCII digits, so signs, spaces and
            // exponents are rejected. An empty string already returns false before the loop.
            if (!"0123456789".contains(str.substring(i, i + 1))) {
                return false;
            }
        }
        return true;
    }
}
