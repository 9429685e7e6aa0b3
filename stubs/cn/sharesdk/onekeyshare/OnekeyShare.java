// Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare, not served by any registry).
// show() lists the platforms that are not hidden; picking one builds the share content, lets the customize
// callback adjust it for that platform, and then reports that the share service is not available here (no
// platform client or ShareSDK server can be reached).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private static final String TAG = "OnekeyShare";

    private final Set<String> hiddenPlatforms = new HashSet<>();
    private String title;
    private String text;
    private String imageUrl;
    private String url;
    private boolean ssoDisabled = false;
    private ShareContentCustomizeCallback customizeCallback;

    /**
     * Here the flag only changes the log line written in share(). In ShareSDK's panel it makes
     * authorization go through the web page instead of the platform's client app.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * This stub only stores the image URL and passes it into the share parameters for the log
     * line. ShareSDK's panel uses it as the image of the share.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** May be called from any thread; the panel is shown on the main thread. */
    public void show(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final List<Platform> platforms = new ArrayList<>();
                for (Platform platform : ShareSDK.getPlatformList()) {
                    if (!hiddenPlatforms.contains(platform.getName())) {
                        platforms.add(platform);
                    }
                }
                if (platforms.isEmpty() || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    Toast.makeText(context, "没有可用的分享平台", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] labels = new String[platforms.size()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = label(platforms.get(i).getName());
                }
                new AlertDialog.Builder(context)
                        .setTitle("分享到")
                        .setItems(labels, (dialog, which) -> share(context, platforms.get(which)))
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Log.i(TAG, "share to " + platform.getName() + " (sso " + (ssoDisabled ? "off" : "on") + "): " + params);
        Toast.makeText(context, "无法分享到" + label(platform.getName()) + "：分享服务不可用", Toast.LENGTH_SHORT).show();
    }

    private static String label(String name) {
        switch (name) {
            case "Wechat":
                return "微信好友";
            case "WechatMoments":
                return "微信朋友圈";
            case "QZone":
                return "QQ空间";
            case "SinaWeibo":
                return "新浪微博";
            default:
                return name;
        }
    }
}
