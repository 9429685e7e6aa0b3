/*
 * Fills an AvatarImageView for a chat user, either with a picture downloaded by Glide or with up
 * to two characters of the name on a badge colour. setUserAvater first strips bracketed parts from
 * the name. It then takes the image path when the head URL is http or https and the text path
 * otherwise. A failed download falls back to the same text path through setTextUserHead.
 */
package com.obvalia.isptchat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.GlideCircleColorTransform;
import com.obvalia.base.Utils.ui.customView.AvatarImageView;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.bean.EaseUserHead;

public class EaseUserUtils {

    public static void setUserAvater(Context context, final AvatarImageView avatarImageView, EaseUserHead user) {
        Log.e("avatarlog", "setUserAvater "+(user != null ? user.getUserName() : null));
        // Nothing happens when the view or user is missing or the name is empty, so the view keeps
        // whatever it showed before.
        if (avatarImageView != null && user != null && !IsStringUtil.isEmpty(user.getUserName())) {
            // Full-width parentheses are turned into ASCII ones so the loop below handles both
            // kinds.
            final String currentUserName = user.getUserName().replaceAll("（", "(").replaceAll("）", ")");
            String mCurrentUserName = currentUserName;
            // 去掉括号及括号中的内容
            while (mCurrentUserName.contains("(") || mCurrentUserName.contains(")")) {
                int start = mCurrentUserName.indexOf("(");
                int end = mCurrentUserName.indexOf(")");
                if (start == -1) {
                    mCurrentUserName = mCurrentUserName.replaceAll("\\)", "");
                    continue;
                }

                if (end == -1) {
                    mCurrentUserName = mCurrentUserName.substring(0, start);
                    continue;
                }

                if (start > end) {
                    mCurrentUserName = mCurrentUserName.replaceFirst("\\)", "");
                    continue;
                }
                if (end > start) {
                    mCurrentUserName = mCurrentUserName.substring(0, start) + mCurrentUserName.substring(end + 1);
                }
            }
            final String userType = IsStringUtil.getUserType(user.getUserId());
            // A head URL that is empty or lacks an http or https scheme goes straight to the text
            // avatar without a network request.
            if (IsStringUtil.isEmpty(user.getHeadUrl()) || !(user.getHeadUrl().startsWith("http://") || user.getHeadUrl().startsWith("https://"))) {
                setTextUserHead(mCurrentUserName, userType, user.getBadgeColor(), avatarImageView);
            } else {
                // Copied into final locals because the anonymous Glide target reads them later in
                // onLoadFailed.
                final String finalUserName = mCurrentUserName;
                final EaseUserHead mEaseUserHead = user;
                Glide.with(context).load(user.getHeadUrl()).dontAnimate().fitCenter().transform(new GlideCircleColorTransform(context, 1, context.getResources().getColor(R.color.white))).into(new GlideDrawableImageViewTarget(avatarImageView) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable1) {
                        super.onLoadFailed(e, errorDrawable1);
                        Log.e("avatarlog", "onLoadFailed "+finalUserName);
                        setTextUserHead(finalUserName, userType, mEaseUserHead.getBadgeColor(), avatarImageView);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when name or view is null or badgeColor is -1. The user-type text is removed
     * from the name, and a null type becomes the empty string, which removes nothing. Names of two
     * characters or fewer are shown whole. Longer names show their first two characters when
     * BaseStringUtil.isContainChinese is false ("Alice" gives "Al") and their last two when it is
     * true ("张小明" gives "小明").
     */
    public static void setTextUserHead(String name, String userTypeStr, int badgeColor, AvatarImageView avatarImageView) {
        if (name != null && badgeColor != -1 && avatarImageView != null) {
            if (userTypeStr == null) {
                userTypeStr = "";
            }

            if (name.contains(userTypeStr)) {
                name = name.replace(userTypeStr, "");
            }

            if (name.length() <= 2) {
                avatarImageView.setTextAndColor(name, badgeColor);
            } else if (!BaseStringUtil.isContainChinese(name)) {
                avatarImageView.setTextAndColor(name.substring(0, 2), badgeColor);
            } else {
                avatarImageView.setTextAndColor(name.substring(name.length() - 2), badgeColor);
            }

        }
    }

}
