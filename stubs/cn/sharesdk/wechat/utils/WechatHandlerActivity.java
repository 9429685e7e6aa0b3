// Stand-in for ShareSDK's WeChat entry activity base (cn.sharesdk.wechat.utils.WechatHandlerActivity, not served by
// any registry). A real Activity, so the manifest registers the app's wxapi.WXEntryActivity. WeChat starts it to
// hand over a request; the ShareSDK bridge that would decode that request is absent here, so the activity has
// no request to pass on to onGetMessageFromWXReq / onShowMessageFromWXReq and closes itself.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("WechatHandlerActivity", "no WeChat request can be read: ShareSDK's WeChat bridge is not available");
        finish();
    }

    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
