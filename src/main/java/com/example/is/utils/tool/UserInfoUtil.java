/*
 * Logs the user out by wiping the shared preferences while keeping a fixed set of entries, and
 * checks whether an organisation code marks an education user. clearLoginInfo reads each kept
 * entry, clears everything, then writes the saved values back. This order matters, because reading
 * after the clear would return only defaults.
 */
package com.example.is.utils.tool;

import android.content.Context;

import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;

public class UserInfoUtil {
    static void clearLoginInfo(Context context) {
        // A null context leaves the preferences untouched.
        if (context == null) return;

        String userid = String.valueOf(SPUtils.get(context, "yesvip_userid", ""));
        String schoolid = String.valueOf(SPUtils.get(context, "yesvip_schoolid", ""));
        String payname = String.valueOf(SPUtils.get(context, "yesvip_payname","") );
        String paytype = String.valueOf(SPUtils.get(context, "yesvip_paytype",""));
        String customIP = String.valueOf(SPUtils.get(context, "customIP", ""));
        String db = String.valueOf(SPUtils.get(context, "schooldbversion", "0.00000000"));
        // The casts require the stored values to have the same type as their defaults, long here
        // and int for the flag and count.
        long dbtime = (long) SPUtils.get(context, "dbVersion_time", 0l);

        // A missing authorizationFlag is written back as 1, not left absent, after the clear.
        int authorizationFlag = (int) SPUtils.get(context, "authorizationFlag", 1);
        String anthorizationCode = String.valueOf(SPUtils.get(context, "authorizationCode", "" ));
        String anthorizationValidity =  String.valueOf(SPUtils.get(context, "authorizationValidity", "" ));
        long anthorizationLastTime =  (long) SPUtils.get(context, "authorizationLastTime", 0l);
        int anthorizationCheckNumber =  (int) SPUtils.get(context, "authorizationCheckNumber", 0);

        // From here until the writes below finish, only the defaults are stored. The kept values
        // exist only in these locals.
        SPUtils.clear(context);

        SPUtils.put(context, "yesvip_userid",userid);
        SPUtils.put(context, "yesvip_schoolid",schoolid);
        SPUtils.put(context, "yesvip_payname",payname);
        SPUtils.put(context, "yesvip_paytype", paytype);
        SPUtils.put(context, "customIP",customIP);
        SPUtils.put(context, "schooldbversion", db);
        SPUtils.put(context, "dbVersion_time", dbtime);

        SPUtils.put(context, "authorizationFlag", authorizationFlag);
        SPUtils.put(context, "authorizationCode", anthorizationCode);
        SPUtils.put(context, "authorizationValidity", anthorizationValidity);
        SPUtils.put(context, "authorizationLastTime", anthorizationLastTime);
        SPUtils.put(context, "authorizationCheckNumber", anthorizationCheckNumber);
    }

    /**
     * 是否是教育版用户
     */
    public static boolean isEduUser(String orgCode) {
        // True only for a non-empty code containing the lowercase substring "edu". For example,
        // "abc-edu-01" passes and "ABC-EDU" does not.
        return !IsStringUtil.isEmpty(orgCode) && orgCode.contains("edu");
    }
}
