// Stand-in for ShareSDK's WeChat media message (cn.sharesdk.wechat.utils.WXMediaMessage, not served by any registry).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** The content object of a message, e.g. WXAppExtendObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
