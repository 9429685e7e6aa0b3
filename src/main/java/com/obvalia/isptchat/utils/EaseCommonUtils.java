/*
 * Builds the one-line text that stands for a message in lists and notifications. The revoke
 * attribute is checked first and overrides everything else; then plain file bodies; then the
 * message type. getRevokeText words the revoke notice depending on whether the current user sent
 * the message.
 */
package com.obvalia.isptchat.utils;

import android.content.Context;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.R;

import java.util.Map;

/**
 * 聊天模块的公用方法
 */
public class EaseCommonUtils {

    /**
     * 消息摘要：会话列表、通知和推送中显示的一行文字。
     * 文字消息为内容本身，图片、语音、文件为"[图片]"等，
     * 自定义消息为它的 summary 参数，已撤回的消息为"xx撤回了一条消息"
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // The attribute defaults to "0", so a message counts as revoked only when the attribute is
        // present with another value, such as "1".
        if (!"0".equals(message.getStringAttribute(EaseConstant.MESSAGE_ATTR_IS_REVOKE, "0"))) {
            return getRevokeText(message, context);
        }
        // Checked by body class before the type switch, so plain file messages always get the file
        // digest.
        if (message.getBody() instanceof EMNormalFileMessageBody) {
            return context.getString(R.string.ease_digest_file);
        }
        switch (message.getType()) {
            case TXT:
                // A text message carrying an expression id is shown as a big-expression label
                // instead of its raw text.
                if (!IsStringUtil.isEmpty(message.getStringAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, ""))) {
                    return context.getString(R.string.ease_digest_big_expression);
                }
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.ease_digest_picture);
            case VOICE:
                return context.getString(R.string.ease_digest_voice);
            case CUSTOM: {
                // A custom message shows its "summary" param. A null map, a missing key or an
                // empty value falls back to the generic custom label.
                Map<String, String> params = ((EMCustomMessageBody) message.getBody()).getParams();
                String summary = params == null ? null : params.get("summary");
                return IsStringUtil.isEmpty(summary) ? context.getString(R.string.ease_digest_custom) : summary;
            }
            default:
                // Types not listed here get an empty digest.
                return "";
        }
    }

    /**
     * 撤回提示："你撤回了一条消息"或"张三撤回了一条消息"
     */
    public static String getRevokeText(EMMessage message, Context context) {
        // Anything not received, meaning sent by this user, gets the "you revoked" wording.
        if (message.direct() != EMMessage.Direct.RECEIVE) {
            return context.getString(R.string.ease_revoke_self);
        }
        String nick = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_USER_NICK, "");
        // A missing nick is replaced by a default name, so the text never has an empty subject.
        if (IsStringUtil.isEmpty(nick)) {
            nick = context.getString(R.string.ease_revoke_other_default);
        }
        return context.getString(R.string.ease_revoke_other, nick);
    }
}
