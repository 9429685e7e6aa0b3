// Stand-in for ShareSDK's WeChat app message content (cn.sharesdk.wechat.utils.WXAppExtendObject, not served by any
// registry): the extra info an app message carries back to the app.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
