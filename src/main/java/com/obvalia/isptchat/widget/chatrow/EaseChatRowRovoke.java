/*
 * Shows a centred notice that a message was withdrawn, using text built from the message.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.utils.EaseCommonUtils;

/**
 * 已撤回的消息：居中显示"xx撤回了一条消息"
 */
public class EaseChatRowRovoke extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowRovoke(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // One shared layout serves both directions, since the notice is centred rather than placed
        // on either side.
        inflater.inflate(R.layout.ease_row_revoke_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_revoke);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(EaseCommonUtils.getRevokeText(message, context));
    }
}
