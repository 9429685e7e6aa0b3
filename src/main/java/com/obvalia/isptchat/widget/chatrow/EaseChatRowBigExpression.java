/*
 * Shows a sticker-style message as a single image. The sticker ID comes from a message attribute
 * and is matched against the built-in emoji set, and the row falls back to a default picture when
 * nothing matches.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.domain.EaseEmojicon;
import com.obvalia.isptchat.model.EaseDefaultEmojiconDatas;

/**
 * 大表情消息：按消息扩展中的表情ID显示表情图，未知ID显示默认图
 */
public class EaseChatRowBigExpression extends EaseChatRow {

    private ImageView imageView;

    public EaseChatRowBigExpression(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_bigexpression : R.layout.ease_row_sent_bigexpression, this);
    }

    @Override
    protected void onFindViewById() {
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        // A message without the attribute yields an empty ID, so it takes the default icon unless
        // some emoji's text is empty.
        String emojiconId = message.getStringAttribute(EaseConstant.MESSAGE_ATTR_EXPRESSION_ID, "");
        int icon = R.drawable.ease_default_expression;
        // This is a linear scan in list order, and the first emoji whose text equals the ID wins.
        // Later duplicates are never reached.
        for (EaseEmojicon emojicon : EaseDefaultEmojiconDatas.getData()) {
            if (emojicon.getEmojiText().equals(emojiconId)) {
                icon = emojicon.getIcon();
                break;
            }
        }
        imageView.setImageResource(icon);
    }
}
