// Stand-in for ShareSDK OnekeyShare's per-platform content callback (cn.sharesdk.onekeyshare, not served by any registry).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
