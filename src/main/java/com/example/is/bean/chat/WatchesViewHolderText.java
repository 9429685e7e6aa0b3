/*
 * Public view references for one text chat message: content, acknowledgement label, status icon,
 * sending progress, avatar, timestamp and bubble.
 */
package com.example.is.bean.chat;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.utils.ui.ISAvatarImageView;

public class WatchesViewHolderText implements WatchesAdapterViewHolder {
	public TextView chatContentView;
	public TextView isAckView;
	public ImageView msgStatusView;
	public ProgressBar sendingView;
	public ISAvatarImageView userHeadView;
	public TextView timestamp;
	public RelativeLayout bubbleView;
}
