/*
 * Ends a user session: deletes the given stored account row, clears the SPUtils store but carries
 * over a fixed set of keys, logs out of the Hyphenate chat client and stops the held chat service,
 * then marks the user logged out. clearDb does only the first of these steps, and mContext comes
 * from LoginNewModel through the constructor.
 */
package com.example.is.model;

import android.app.Activity;

import com.example.is.service.ServiceHolder;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.base.IBaseModel;
import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.db.DBHelper;

public class AccoutManagerModel extends LoginNewModel{
    public AccoutManagerModel(Activity mContext) {
        super(mContext);
    }
    /**
     * Runs on the calling thread with no failure branch, so onClickCallBack must be non-null
     * because onSuccess is called at the end.
     */
    public void logoutAndClearDb(DBAccount dbAccount, final IBaseModel.IBaseCallBack onClickCallBack){

        if(dbAccount!=null){
            DBHelper.getInstance(mContext).deleteAccount(dbAccount);
        }
        /**
         * 保存部分数据不清除
         */
        String userID=String.valueOf(SPUtils.get(mContext,"yesvip_userid",""));
        String schoolID=String.valueOf(SPUtils.get(mContext,"yesvip_schoolid",""));
        String payName=String.valueOf(SPUtils.get(mContext,"yesvip_payname",""));
        String payType=String.valueOf(SPUtils.get(mContext,"yesvip_paytype",""));
        String ip=String.valueOf(SPUtils.get(mContext,"customIP",""));
        String schoolDBVersion=String.valueOf(SPUtils.get(mContext,"schooldbversion","0.00000000"));
        long version=(long)SPUtils.get(mContext,"dbVersion_time",0L);
        // Each kept value must be read before this clear wipes it. loginFlag is written only after
        // the restore, so the false value is what remains.
        SPUtils.clear(mContext);
        SPUtils.put(mContext,"yesvip_userid",userID);
        SPUtils.put(mContext,"yesvip_schoolid",schoolID);
        SPUtils.put(mContext,"yesvip_payname",payName);
        SPUtils.put(mContext,"yesvip_paytype",payType);
        SPUtils.put(mContext,"customIP",ip);
        SPUtils.put(mContext,"schooldbversion",schoolDBVersion);
        SPUtils.put(mContext,"dbVersion_time",version);
        //退出登录时，如果环信未断开链接，断开链接
        if (EMClient.getInstance().isConnected()) {
            EMClient.getInstance().logout(true);
        }
        if (ServiceHolder.getInstance().getHxServiceIntent() != null) {
            mContext.stopService(ServiceHolder.getInstance()
                    .getHxServiceIntent());
            // Dropping the held intent makes the null check above skip stopService on a repeat
            // logout.
            ServiceHolder.getInstance().setHxServiceIntent(null);
        }
        //修改登录状态
        SPUtils.put(mContext,"loginFlag",false);
        onClickCallBack.onSuccess();
    }
    /**
     * Deletes only the account row and leaves preferences, chat login and the service untouched.
     */
    public void clearDb(DBAccount dbAccount){
        if(dbAccount!=null){
            DBHelper.getInstance(mContext).deleteAccount(dbAccount);
        }
    }
}
