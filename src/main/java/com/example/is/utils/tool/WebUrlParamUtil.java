/*
 * Builds WebView URLs by appending query parameters to a base address while keeping any '#'
 * fragment at the end. Each private helper splits off the fragment, adds its parameters after '?'
 * or '&' depending on whether a query already exists, and then re-attaches the fragment. The
 * public generate methods run the user-info helper first and the app-info helper second, so the
 * fragment is still last after both passes. Login data comes from the application's login info,
 * and the quan values come from shared preferences keyed by school and user id.
 */
package com.example.is.utils.tool;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.example.is.ISApplication;
import com.example.is.bean.login.LoginResultInfoBean;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.PhoneInfoUtil;

/**
 *   WebView地址工具Util类
 */

public class WebUrlParamUtil {

    /**
     * 给安卓终端使用，向地址中拼接版本信息等信息
     * sys=android   终端类型
     * version=XX    版本信息
     * sysversion=XX 系统版本
     * appname=isapp app名称
     */
    private static String getAppInfoParam(Activity context, String url) {
        String version = AppInfoUtil.getVersionName(context);
        String param = "";
        String[] serialNo = {""};
        serialNo[0] = PhoneInfoUtil.getPhoneSerialNo(context);

        // Splitting on '#' and rejoining every piece after the first keeps the whole fragment for
        // the end, including any further '#': 'h/p?a=1#x#y' gives base 'h/p?a=1' and fragment
        // '#x#y'. String.split drops trailing empty pieces, so 'h/p#' yields only 'h/p' and no '#'
        // is added back.
        StringBuilder url_hash = new StringBuilder();
        if (url.contains("#")) {
            String[] url_hash_split = url.split("#");
            url = url_hash_split[0];
            if (url_hash_split.length > 1) {
                for (int i = 1; i < url_hash_split.length; i++) {
                    url_hash.append("#").append(url_hash_split[i]);
                }
            }
        }

        if (url != null) {
            // A base that already has a query is extended with '&', otherwise '?' starts the
            // query; the fragment is appended after all parameters so it stays at the end of the
            // address.
            if (url.contains("?")) {
                param = url + "&sys=" + "android" + "&version=" + version + "&sysversion=" + Build.VERSION.SDK_INT + "&appname=" + "isapp" + "&wifimac=" + PhoneInfoUtil.getWifiMacAddress(context) + "&serialno=" + serialNo[0] + url_hash.toString();
            } else {
                param = url + "?sys=" + "android" + "&version=" + version + "&sysversion=" + Build.VERSION.SDK_INT + "&appname=" + "isapp" + "&wifimac=" + PhoneInfoUtil.getWifiMacAddress(context) + "&serialno=" + serialNo[0] + url_hash.toString();
            }
        }
        return param;
    }

    /**
     * 给安卓终端使用， 向url中拼接用户信息
     * sl_id=XX  学校id
     * userid=XX 用户id
     * t=XX      用户加密密码
     * color=XX  用户的主题颜色（不带#）
     * */

    private static String getUserInfoParam(Activity context, String url) {
        if(null==url)return "";
        LoginResultInfoBean infoBean = ((ISApplication) context.getApplication()).getLoginInfo();
        String sl_id = infoBean.getSchoolID();
        String userid = infoBean.getUserID();
        String color = infoBean.getNavicolor();
        // The theme color is sent without its prefix: '#FF3366' and '0xFF3366' both become
        // 'FF3366', and a null or empty color is sent as an empty value.
        if (!IsStringUtil.isEmpty(color)) {
            color = color.replace("#", "").replace("0x", "");
        } else {
            color = "";
        }
        String t = infoBean.getEncryptedPassword();
        StringBuilder url_hash = new StringBuilder();
        if (url.contains("#")) {
            String[] url_hash_split = url.split("#");
            url = url_hash_split[0];
            if (url_hash_split.length > 1) {
                for (int i = 1; i < url_hash_split.length; i++) {
                    url_hash.append("#").append(url_hash_split[i]);
                }
            }
        }

        if (url.contains("?")) {
            url += "&sl_id=" + sl_id + "&userid=" + userid + "&t=" + t + "&color=" + color + url_hash.toString();
        } else {
            url += "?sl_id=" + sl_id + "&userid=" + userid + "&t=" + t + "&color=" + color + url_hash.toString();
        }

        return url;
    }

    /**
     * 专用于拼接quan相关参数使用
     */
    public static String getQuanInfoParam(Activity activity,String url){
        if(null==url)return "";
        LoginResultInfoBean loginInfo = ((ISApplication)activity.getApplication()).getLoginInfo();
        String schoolID = loginInfo.getSchoolID();
        String userID = loginInfo.getUserID();
        // Each value is read with a '' default under keys such as '<schoolID>_<userID>_quan_area',
        // so these settings are kept separately for each school and user; String.valueOf turns the
        // stored object into text.
        String quanArea = String.valueOf(SPUtils.get(activity, schoolID + "_"+userID+"_quan_area",""));
        String quanUserType = String.valueOf(SPUtils.get(activity,schoolID+"_"+userID+"_quan_usertype",""));
        String quanActivityType = String.valueOf(SPUtils.get(activity,schoolID+"_"+userID+"_quan_activitytype",""));
        StringBuilder suffix = new StringBuilder();
        // Each present value is added with a leading '&', so a non-empty suffix always starts with
        // '&'.
        if(!IsStringUtil.isEmpty(quanArea)){
            suffix.append("&quanArea=").append(quanArea);
        }
        if(!IsStringUtil.isEmpty(quanUserType)){
            suffix.append("&quanUserType=").append(quanUserType);
        }
        if(!IsStringUtil.isEmpty(quanActivityType)){
            suffix.append("&quanActivityType=").append(quanActivityType);
        }
        StringBuilder tempHash = new StringBuilder();
        String temp = url;
        if(temp.contains("#")){
             String[] urlSplit = temp.split("#");
             temp = urlSplit[0];
             if(urlSplit.length>1){
                 for (int i = 1; i < urlSplit.length; i++) {
                     tempHash.append("#").append(urlSplit[i]);
                 }
             }
        }
        // When no quan value is stored, the input URL is returned unchanged, fragment included.
        // Otherwise the suffix's leading '&' is replaced by '?' or '&': with only quanArea=5
        // stored, 'h/p#x' becomes 'h/p?quanArea=5#x'.
        if(!IsStringUtil.isEmpty(suffix)){
            if(temp.contains("?")){
                url = temp+"&"+suffix.substring(1,suffix.length())+tempHash.toString();
            }else {
                url = temp+"?"+suffix.substring(1,suffix.length())+tempHash.toString();
            }
        }
        return url;
    }

    /**
     * 外部链接带来的url是否在当前学校服务器以外；页面会带上用户参数、token请求头和isphone接口，只在本校服务器上打开
     */
    public static boolean isOutsideSchoolServer(Activity activity, String url) {
        String schoolIp = ((ISApplication) activity.getApplication()).getLoginInfo().getSchoolIp();
        return !IsStringUtil.isEmpty(url) && !TextUtils.equals(Uri.parse(url).getAuthority(), Uri.parse(schoolIp).getAuthority());
    }

    /******************************以下方法用于自定义添加参数使用***********************************/
    public static String generateUrlWithUrl(Activity activity,String url){
        // User parameters are added first and app parameters second, so 'h/a#f' becomes
        // 'h/a?sl_id=..&userid=..&t=..&color=..&sys=android&...#f'. A null activity or an empty
        // url returns ''.
        if(null==activity||IsStringUtil.isEmpty(url))return "";
        return getAppInfoParam(activity,getUserInfoParam(activity,url));
    }

    public static String generateUrlWithParurl(Activity activity,String url,String par_url){
        if(null==activity||IsStringUtil.isEmpty(url)||IsStringUtil.isEmpty(par_url))return "";
        // par_url is appended directly to url with no separator inserted, before any parameters
        // are added.
        return getAppInfoParam(activity,getUserInfoParam(activity,url+par_url));
    }

    public static String generateUrlWithViewname(Activity activity,String url,String viewname){
        if(null==activity||IsStringUtil.isEmpty(url)||IsStringUtil.isEmpty(viewname))return "";
        return getAppInfoParam(activity,getUserInfoParam(activity,url+"/phone/"+viewname));
    }
}
