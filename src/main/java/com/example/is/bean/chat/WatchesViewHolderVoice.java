/*
 * Public view references for one voice chat message: length label, voice image, unread marker,
 * acknowledgement label, status icon, sending progress, avatar, timestamp and bubble.
 */
package com.example.is.bean.chat;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.utils.ui.ISAvatarImageView;

public class WatchesViewHolderVoice implements WatchesAdapterViewHolder {
	public TextView voiceLengthView;
	public TextView isAckView;
	public ImageView msgStatusView;
	public ProgressBar sendingView;
	public ImageView voiceImageView;
	public ISAvatarImageView userHeadView;
	public ImageView voiceUnreadView;
	public TextView timestamp;
	public RelativeLayout bubbleView;
}
