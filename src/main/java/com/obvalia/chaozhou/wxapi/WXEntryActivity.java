/*
 * Receives WeChat callbacks through ShareSDK's WechatHandlerActivity: a message request from
 * WeChat brings this app forward by starting its own launch intent, and a shown message carrying
 * app-extend data displays that data's extInfo as a toast.
 */
package com.obvalia.chaozhou.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.obvalia.base.Utils.ToastUtil;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        synchronized (getApplication()) {

            // 启动本应用
            Intent iLaunchMyself = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Null messages and any other media type are ignored.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            ToastUtil.showToast(this, obj.extInfo);
        }
    }

}
