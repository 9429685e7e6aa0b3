// Stand-in for ShareSDK's 新浪微博 platform (cn.sharesdk.sina.weibo.SinaWeibo, not served by any registry).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
