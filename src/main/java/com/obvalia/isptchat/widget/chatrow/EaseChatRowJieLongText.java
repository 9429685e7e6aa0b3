/*
 * Renders a JieLong custom message as a chat row. onSetUpView reads the message's custom params
 * and decodes the JSON participant list with Gson, then joins the chain text and one numbered line
 * per entry into a smiley-parsed span. Taps, double taps and long presses on that text go to the
 * row's listeners, the taps through a GestureDetector. The join button is shown only while the
 * chain's creation time is recent. onViewUpdate switches the progress and status views by send
 * status, and a successful send registers an ack-user listener with EaseDingMessageHelper.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.text.Spannable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.domain.JieLongUsersItem;
import com.obvalia.isptchat.model.EaseDingMessageHelper;
import com.obvalia.isptchat.utils.EaseSmileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EaseChatRowJieLongText extends EaseChatRow {

    private TextView contentView;
    private TextView joinJieLongView;

    public EaseChatRowJieLongText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_jielong_message : R.layout.ease_row_sent_jielong_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = ((TextView) findViewById(R.id.tv_chatcontent));
        joinJieLongView = ((TextView) findViewById(R.id.btn_join_jielong));
    }

    @Override
    public void onSetUpView() {
        EMCustomMessageBody customMessageBody = (EMCustomMessageBody)message.getBody();
        Map<String, String> params = customMessageBody.getParams();
        String jielongContent = params.get("jieLongContent");
        String jielongStr = params.get("jieLongList");
        String createTime = params.get("createTime");
        Gson gson = new Gson();
        // The jieLongList param holds a JSON array of JieLongUsersItem, and each entry supplies an
        // index string and a line of text.
        ArrayList<JieLongUsersItem> userList = gson.fromJson(jielongStr, new TypeToken<List<JieLongUsersItem>>(){}.getType());
        // The content is followed by a blank line, then one line per entry. For example, entries
        // with indexes "0" and "1" and texts a and b give "content\n\n例、a\n1、b\n".
        StringBuilder spannableString = new StringBuilder(jielongContent + "\n\n");
        for (JieLongUsersItem tempItem : userList) {
            spannableString.append("0".equals(tempItem.getIndexStr()) ? "例" : tempItem.getIndexStr()).append("、").append(tempItem.getContextStr()).append("\n");
        }

        // Dropping the last character removes the newline added after the final entry, so the text
        // does not end with an empty line. With no entries it removes one of the two newlines
        // after the content.
        Spannable span = EaseSmileUtils.getSmiledText(context, spannableString.substring(0, spannableString.length() - 1).toString());
        contentView.setText(span, TextView.BufferType.SPANNABLE);
        contentView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(bubbleLayout, message);
                }
                return true;
            }
        });
        // Taps are detected here rather than with click listeners so that single and double taps
        // can be told apart. A single tap is reported only once the detector is sure no second tap
        // follows.
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // If itemClickListener handles the tap by returning true, itemActionCallback is
                // not told about it.
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                    return super.onSingleTapConfirmed(e);
                }
                if (itemActionCallback != null) {
                    itemActionCallback.onBubbleClick(message);
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleDoubleClick(message);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });

        contentView.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                // Every touch event on the text is fed to the detector, and its return value
                // decides whether the view consumes the event.
                return detector.onTouchEvent(event);
            }});

        // createTime must be in the "yyyy-MM-dd HH:mm" form. If it is missing or cannot be parsed,
        // the exception is caught and the button keeps its current visibility.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Long createMillis = sdf.parse(createTime).getTime();
            Long currentTime = System.currentTimeMillis();
            // joining is only offered within 48 hours of creation
            Long twoDays = 172800000L;
            // Example: a chain created at 10:00 and viewed 49 hours later has a gap of 176,400,000
            // ms, which is above 172,800,000, so the button is hidden. INVISIBLE still keeps the
            // button's space in the layout.
            if (currentTime - createMillis > twoDays) {
                joinJieLongView.setVisibility(INVISIBLE);
            } else {
                joinJieLongView.setVisibility(VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pressing join reports the message through onImageLinkClick, the same callback the link
        // card row uses for its image tap.
        joinJieLongView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onImageLinkClick(message);
                }
            }
        });
    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onBubbleLongClick() {

    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
        // Only the four listed statuses change the progress spinner and the failure icon; any
        // other status leaves them as they are.
        switch (msg.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case SUCCESS:
                onMessageSuccess();
                break;
            case FAIL:
                onMessageError();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
            default:
                break;
        }
    }

    private void onMessageCreate() {
        progressBar.setVisibility(VISIBLE);
        statusView.setVisibility(View.GONE);

    }

    private void onMessageSuccess() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // Registration happens only on a successful send. The listener passes the count of
        // acknowledging users to onAckUserUpdate, which has an empty body in this class.
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    private void onMessageError() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(VISIBLE);

    }

    private void onMessageInProgress() {
        progressBar.setVisibility(VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    /**
     * Kept in a field so that the same listener instance is handed to the helper on each
     * successful status update.
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = new EaseDingMessageHelper.IAckUserUpdateListener() {
        @Override
        public void onUpdate(List<String> newUserList) {
            onAckUserUpdate(newUserList.size());
        }
    };

    public void onAckUserUpdate(int ackCount) {
    }
}
