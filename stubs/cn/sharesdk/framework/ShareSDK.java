// Stand-in for ShareSDK's entry (cn.sharesdk.framework.ShareSDK, not served by any registry): the platforms that
// the stand-in knows, the ones the app names.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static Platform[] getPlatformList() {
        return new Platform[]{new Wechat(), new WechatMoments(), new QQ(), new QZone(), new SinaWeibo()};
    }
}
