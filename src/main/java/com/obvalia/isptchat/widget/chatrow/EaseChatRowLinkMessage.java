/*
 * Shows a link card built from a custom message body: an image URL and a text. A tap on the image
 * is reported to the list's click listener.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.R;

import java.util.Map;

/**
 * 链接消息（ISLinkMessage）：图片和文字，点击图片或气泡打开链接
 */
public class EaseChatRowLinkMessage extends EaseChatRow {

    private ImageView linkImage;
    private TextView linkContent;

    public EaseChatRowLinkMessage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_link : R.layout.ease_row_sent_link, this);
    }

    @Override
    protected void onFindViewById() {
        linkImage = (ImageView) findViewById(R.id.link_image);
        linkContent = (TextView) findViewById(R.id.link_content);
    }

    @Override
    protected void onSetUpView() {
        // The cast assumes a custom body. The "contentStr" and "imgUrl" params drive the text and
        // the image, and a missing key gives null text or the default card image.
        Map<String, String> params = ((EMCustomMessageBody) message.getBody()).getParams();
        linkContent.setText(params.get("contentStr"));
        Glide.with(context).load(params.get("imgUrl")).error(R.drawable.link_card_img_default).into(linkImage);
        // A new listener is set on each setup. It does nothing when no list listener was given.
        linkImage.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onImageLinkClick(message);
            }
        });
    }
}
