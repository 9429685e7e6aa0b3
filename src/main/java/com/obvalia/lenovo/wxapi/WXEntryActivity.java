/*
 * WeChat callback screen: a message request from WeChat relaunches this app through its launcher
 * intent. A show request toasts the extInfo text when the media object is a WXAppExtendObject.
 */
package com.obvalia.lenovo.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.obvalia.base.Utils.ToastUtil;

public class WXEntryActivity extends WechatHandlerActivity {
    public WXEntryActivity() {
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        synchronized (this.getApplication()) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
        // A null message, a null media object or any other media type shows nothing.
        if (wxMediaMessage != null && wxMediaMessage.mediaObject != null
                && (wxMediaMessage.mediaObject instanceof WXAppExtendObject)) {
            ToastUtil.showToast(WXEntryActivity.this,
                    ((WXAppExtendObject) wxMediaMessage.mediaObject).extInfo);
        }
    }
}
