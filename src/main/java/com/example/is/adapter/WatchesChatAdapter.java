/*
 * Feeds a list view of chat messages, building each row from a text or voice layout chosen by the
 * message type and by whether it was sent or received. getView inflates a row or reuses a recycled
 * one. It stores the row's type, direction and view holder as keyed tags, so a recycled row is
 * reused only when both type and direction match. All voice rows share one voice player and one
 * animation field. A tap on a bubble stops any current playback, then plays the local audio or
 * fetches it first. Download state is written back onto the message body, so later taps act on
 * PENDING, DOWNLOADING, FAILED or SUCCESS.
 */
package com.example.is.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.chat.WatchesAdapterViewHolder;
import com.example.is.bean.chat.WatchesChatMessage;
import com.example.is.bean.chat.WatchesChatMessageBodyText;
import com.example.is.bean.chat.WatchesChatMessageBodyVoice;
import com.example.is.bean.chat.WatchesViewHolderText;
import com.example.is.bean.chat.WatchesViewHolderVoice;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.WatchesChatVoicePlayer;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.hyphenate.chat.EMClient;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.io.File;
import java.util.ArrayList;

public class WatchesChatAdapter extends BaseAdapter
{
	/**
	 * Row view type codes returned by getItemViewType. The list view needs them to stay within 0
	 * to getViewTypeCount() minus 1, which is why there are three codes and getViewTypeCount
	 * returns 3.
	 */
	private final int TYPE_UNKONWN = 0;
	private final int TYPE_TXT = 1;
	private final int TYPE_VOICE = 2;
	
	/**
	 * Keys for the keyed View.setTag/getTag slots. The framework requires these keys to be
	 * resource ids, so string ids serve here only as unique keys and their text is never read.
	 */
	private final int VIEW_TAG_MSG_TYPE = R.string.confirm;
	private final int VIEW_TAG_HOLDER = R.string.cancel;
	private final int VIEW_TAG_MSG_DIRECT = R.string.search;
	
	 /**
	  * Shared player that reports whether it is playing and which message id is current. getView
	  * and onBubbleClick both consult it.
	  */
	 private WatchesChatVoicePlayer voicePlayer;
	 /**
	  * Holds the animation most recently started by startVoicePlayAnimation.
	  * stopVoicePlayAnimation stops whatever it holds, which may belong to a different row than
	  * the holder it is given.
	  */
	 private AnimationDrawable voiceAnimation = null;

	private Activity context;
	private ArrayList<WatchesChatMessage> messageList;
	private LayoutInflater inflater;
	/**
	 * Screen width in pixels, read once from the default display in the constructor.
	 */
	private int phoneWidth;
	
	/**
	 * Keeps the caller's list by reference, so changes the caller makes appear once the adapter is
	 * told its data changed.
	 */
	public WatchesChatAdapter(ArrayList<WatchesChatMessage> messageList, Activity context)
	{
		this.messageList = messageList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Display.getWidth is deprecated, hence the suppression.
		@SuppressWarnings("deprecation")
		int width = manager.getDefaultDisplay().getWidth(); 
		phoneWidth = width;
		
		voicePlayer = WatchesChatVoicePlayer.getInstance(context);
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return 3;
	}
	
	/**
	 * Returns TYPE_UNKONWN for an empty list, a null entry, or a type other than TXT or VOICE.
	 * getView then builds and binds nothing for that row.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		if (messageList == null || messageList.size() <= 0)
		{
			return TYPE_UNKONWN;
		}
		
		if (messageList.get(position) == null)
		{
			return TYPE_UNKONWN;
		}
		
		if (messageList.get(position).getType() == WatchesChatMessage.Type.TXT) 
		{
			return TYPE_TXT;
		} 
		else if (messageList.get(position).getType() == WatchesChatMessage.Type.VOICE) 
		{
			return TYPE_VOICE;
		} 
		
		return TYPE_UNKONWN;
	}

	@Override
	public int getCount() 
	{
		return messageList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return messageList.get(position);
	}

	/**
	 * Uses the position as the id, so an id follows the list slot rather than the message.
	 */
	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Sent and received rows come from different layouts, so a recycled convertView is usable
		// only if its tags match both the needed type and the direction. Example: a received-voice
		// row offered for a sent voice message fails the direction check, and a sent-voice layout
		// is inflated instead.
		int itemType = getItemViewType(position);
		final WatchesChatMessage msgItem = messageList.get(position);
		final WatchesChatMessage.Direct direct = msgItem.getDirect();
		
		WatchesViewHolderVoice voiceViewHolder = null;
		WatchesViewHolderText textViewHolder = null;
		View chatItemView = convertView;
		
		// New row: inflate the layout for this type and direction, look up its child views once
		// into a holder, and tag the row so the reuse branch below can check it later.
		if (null == chatItemView)
		{
			switch (itemType)
			{
			case TYPE_TXT:
				chatItemView = inflater.inflate(
						(direct == WatchesChatMessage.Direct.RECEIVE) ? R.layout.watches_chat_row_received_txt
								: R.layout.watches_chat_row_sent_txt, parent, false);

				textViewHolder = new WatchesViewHolderText();
				textViewHolder.timestamp = (TextView) chatItemView.findViewById(R.id.timestamp);
				textViewHolder.userHeadView = (ISAvatarImageView) chatItemView.findViewById(R.id.iv_userhead);
				textViewHolder.bubbleView = (RelativeLayout) chatItemView.findViewById(R.id.bubble);
				textViewHolder.chatContentView = (TextView) chatItemView.findViewById(R.id.tv_chatcontent);
				textViewHolder.msgStatusView = (ImageView) chatItemView.findViewById(R.id.msg_status);
				textViewHolder.isAckView = (TextView) chatItemView.findViewById(R.id.tv_ack);
				textViewHolder.sendingView = (ProgressBar) chatItemView.findViewById(R.id.progress_bar);
				
				// These three tags are exactly what the reuse branch reads back to decide whether
				// this view fits another message.
				chatItemView.setTag(VIEW_TAG_MSG_TYPE, TYPE_TXT);
				chatItemView.setTag(VIEW_TAG_MSG_DIRECT, direct);
				chatItemView.setTag(VIEW_TAG_HOLDER, textViewHolder);
				break;
			case TYPE_VOICE:
				chatItemView = inflater.inflate(
						(direct == WatchesChatMessage.Direct.RECEIVE) ? R.layout.watches_chat_row_received_voice
								: R.layout.watches_chat_row_sent_voice, parent, false);
				
				voiceViewHolder = new WatchesViewHolderVoice();
				voiceViewHolder.timestamp = (TextView) chatItemView.findViewById(R.id.timestamp);
				voiceViewHolder.userHeadView = (ISAvatarImageView) chatItemView.findViewById(R.id.iv_userhead);
				voiceViewHolder.bubbleView = (RelativeLayout) chatItemView.findViewById(R.id.bubble);
				voiceViewHolder.voiceImageView = ((ImageView) chatItemView.findViewById(R.id.iv_voice));
				voiceViewHolder.voiceLengthView = ((TextView) chatItemView.findViewById(R.id.tv_length));
				voiceViewHolder.voiceUnreadView = ((ImageView) chatItemView.findViewById(R.id.iv_unread_voice));
				voiceViewHolder.msgStatusView = (ImageView) chatItemView.findViewById(R.id.msg_status);
				voiceViewHolder.isAckView = (TextView) chatItemView.findViewById(R.id.tv_ack);
				voiceViewHolder.sendingView = (ProgressBar) chatItemView.findViewById(R.id.progress_bar);
				
				chatItemView.setTag(VIEW_TAG_MSG_TYPE, TYPE_VOICE);
				chatItemView.setTag(VIEW_TAG_MSG_DIRECT, direct);
				chatItemView.setTag(VIEW_TAG_HOLDER, voiceViewHolder);
				break;
			default:
				break;
			}
		} 
		else
		{
			switch (itemType)
			{
			case TYPE_TXT:
				Integer typeTxt = (Integer) convertView.getTag(VIEW_TAG_MSG_TYPE);
				WatchesChatMessage.Direct dirTxt = (WatchesChatMessage.Direct) convertView.getTag(VIEW_TAG_MSG_DIRECT);
				// Both tags match, so the stored holder already points into convertView, and
				// convertView is returned unchanged.
				if (typeTxt == TYPE_TXT && dirTxt == direct)
				{
					textViewHolder = (WatchesViewHolderText) convertView.getTag(VIEW_TAG_HOLDER);
					break;
				}
				
				// Mismatch: convertView is dropped and replaced by a freshly inflated row whose
				// tags describe the new layout.
				chatItemView = inflater.inflate(
							(direct == WatchesChatMessage.Direct.RECEIVE) ? R.layout.watches_chat_row_received_txt: R.layout.watches_chat_row_sent_txt,
							parent, false);

				textViewHolder = new WatchesViewHolderText();
				textViewHolder.timestamp = (TextView) chatItemView.findViewById(R.id.timestamp);
				textViewHolder.userHeadView = (ISAvatarImageView) chatItemView.findViewById(R.id.iv_userhead);
				textViewHolder.bubbleView = (RelativeLayout) chatItemView.findViewById(R.id.bubble);
				textViewHolder.chatContentView = (TextView) chatItemView.findViewById(R.id.tv_chatcontent);
				textViewHolder.msgStatusView = (ImageView) chatItemView.findViewById(R.id.msg_status);
				textViewHolder.isAckView = (TextView) chatItemView.findViewById(R.id.tv_ack);
				textViewHolder.sendingView = (ProgressBar) chatItemView.findViewById(R.id.progress_bar);
				
				chatItemView.setTag(VIEW_TAG_MSG_TYPE, TYPE_TXT);
				chatItemView.setTag(VIEW_TAG_MSG_DIRECT, direct);
				chatItemView.setTag(VIEW_TAG_HOLDER, textViewHolder);
				break;
			case TYPE_VOICE:
				Integer typeVoice = (Integer) convertView.getTag(VIEW_TAG_MSG_TYPE);
				WatchesChatMessage.Direct dirVoice = (WatchesChatMessage.Direct) convertView.getTag(VIEW_TAG_MSG_DIRECT);
				if (typeVoice == TYPE_VOICE && dirVoice == direct)
				{
					voiceViewHolder = (WatchesViewHolderVoice) convertView.getTag(VIEW_TAG_HOLDER);
					break;
				}
				
				chatItemView = inflater.inflate(
						(direct == WatchesChatMessage.Direct.RECEIVE) ? R.layout.watches_chat_row_received_voice
								: R.layout.watches_chat_row_sent_voice, parent, false);
				voiceViewHolder = new WatchesViewHolderVoice();
				voiceViewHolder.timestamp = (TextView) chatItemView.findViewById(R.id.timestamp);
				voiceViewHolder.userHeadView = (ISAvatarImageView) chatItemView.findViewById(R.id.iv_userhead);
				voiceViewHolder.bubbleView = (RelativeLayout) chatItemView.findViewById(R.id.bubble);
				voiceViewHolder.voiceImageView = ((ImageView) chatItemView.findViewById(R.id.iv_voice));
				voiceViewHolder.voiceLengthView = ((TextView) chatItemView.findViewById(R.id.tv_length));
				voiceViewHolder.voiceUnreadView = ((ImageView) chatItemView.findViewById(R.id.iv_unread_voice));
				voiceViewHolder.msgStatusView = (ImageView) chatItemView.findViewById(R.id.msg_status);
				voiceViewHolder.isAckView = (TextView) chatItemView.findViewById(R.id.tv_ack);
				voiceViewHolder.sendingView = (ProgressBar) chatItemView.findViewById(R.id.progress_bar);
				
				chatItemView.setTag(VIEW_TAG_MSG_TYPE, TYPE_VOICE);
				chatItemView.setTag(VIEW_TAG_MSG_DIRECT, direct);
				chatItemView.setTag(VIEW_TAG_HOLDER, voiceViewHolder);
				break;
			default:
				break;
			}
		}
		
		// Binding step. Both types set the avatar from author data. Text rows then set the
		// content; voice rows set the length, the unread marker, the play icon and the click
		// handler.
		switch (itemType)
		{
		case TYPE_TXT:
			// The user type derived from the author id is computed twice: once stored in the bean
			// and once used to pick the badge colour.
			UserHeadBean userHead = new UserHeadBean(msgItem.getAuthorId(),
					msgItem.getAuthorNick(), msgItem.getAuthorPhoto(),
					IsStringUtil.getUserType(msgItem.getAuthorId()),
					IsStringUtil.getBadgeColorByUserType(context,IsStringUtil.getUserType(msgItem.getAuthorId())));
			ImageViewSetUtil.setISUserAvaterWithoutLogo(context,textViewHolder.userHeadView, userHead);
			textViewHolder.chatContentView.setText(((WatchesChatMessageBodyText)msgItem.getMsgBody()).getTextContent());
			break;
		case TYPE_VOICE:
			UserHeadBean userHeadVoice = new UserHeadBean(msgItem.getAuthorId(),
					msgItem.getAuthorNick(), msgItem.getAuthorPhoto(),
					IsStringUtil.getUserType(msgItem.getAuthorId()),
					IsStringUtil.getBadgeColorByUserType(context,IsStringUtil.getUserType(msgItem.getAuthorId())));
			ImageViewSetUtil.setISUserAvaterWithoutLogo(context,voiceViewHolder.userHeadView, userHeadVoice);
			// The length shown comes from the voice body, not from the audio file.
			String voiceLengthStr = voiceLengthToString(((WatchesChatMessageBodyVoice)msgItem.getMsgBody()).getVoiceLength());
			voiceViewHolder.voiceLengthView.setText(voiceLengthStr);
			// findViewById returns null when a layout lacks a view, hence the null checks before
			// touching optional views.
			if (voiceViewHolder.msgStatusView != null)
			{
				voiceViewHolder.msgStatusView.setVisibility(View.GONE);
			}
			// Received voice rows show the unread dot on every bind; startVoicePlayAnimation hides
			// it once playback starts on that row.
			if (direct == WatchesChatMessage.Direct.RECEIVE && voiceViewHolder.voiceUnreadView != null)
			{
				voiceViewHolder.voiceUnreadView.setVisibility(View.VISIBLE);
			}
			// Rows are recycled, so only the row whose message id equals the player's current id
			// gets the running animation. Every other row is reset to the static speaker icon, so
			// a reused view does not keep another message's animation.
			if (voicePlayer.isPlaying() && msgItem.getId().equals(voicePlayer.getCurrentPlayingId()))
			{
				startVoicePlayAnimation(msgItem, voiceViewHolder);
			}
			else
			{
				voiceViewHolder.voiceImageView.setImageResource((direct == WatchesChatMessage.Direct.RECEIVE)
						? R.drawable.ease_chatfrom_voice_playing : R.drawable.ease_chatto_voice_playing);
			}
			
			// Copied into a final local so the anonymous click listener can capture this holder.
			final WatchesViewHolderVoice finalVoiceHolder = voiceViewHolder;
			voiceViewHolder.bubbleView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					onBubbleClick(msgItem, finalVoiceHolder);
				}
			});
			break;
		default:
			break;
		}
		
		return chatItemView;
	}
	
	/**
	 * Divides by 1000 with integer truncation and appends a space and a double-quote mark. For
	 * example, 4500 becomes 4 followed by a space and a quote.
	 */
	private String voiceLengthToString(long voiceLength)
	{
		return String.valueOf(voiceLength / 1000) + " \"";
	}
	
	/**
	 * Acts only on VOICE messages. If audio is playing it is stopped first, and when the tapped id
	 * equals the id the player then reports, the method returns so the tap works as a stop. Sent
	 * messages play their local file, or go to asyncDownloadVoice when it is missing. Received
	 * messages play directly when the SDK auto-download option is on; otherwise the body's
	 * download status decides.
	 */
	public void onBubbleClick(WatchesChatMessage message, WatchesAdapterViewHolder holder)
	{
		if (message == null)
		{
			return;
		}
		
		switch (message.getType()) 
		{
			case VOICE:
			{
				final String msgId = message.getId();
				if (voicePlayer.isPlaying()) 
				{
					voicePlayer.stop();
					// The stop acts on the shared animation field, so it halts whichever row was
					// animating, while the icon reset is applied to the tapped holder.
					stopVoicePlayAnimation(message, holder);
					// stop play voice
					if (msgId.equals(voicePlayer.getCurrentPlayingId()))
					{
						return;
					}
				}
				// play voice
				if (message.getDirect() == WatchesChatMessage.Direct.SEND) 
				{
					String localFilePath = ((WatchesChatMessageBodyVoice)message.getMsgBody()).getVoiceLocalPath(); 
					File file = new File(localFilePath);
					if (file != null && file.exists() && file.isFile()) 
					{
						playVoice(message, holder);
						startVoicePlayAnimation(message, holder);
					} 
					else 
					{
						asyncDownloadVoice(message, holder);
					}
				} 
				else
				{
					String downloadingMessage = context.getResources().getString(R.string.Is_download_voice_click_later);
					// With the client option on, the file is expected to be local and play is
					// called, which only logs if the file is absent.
					if (EMClient.getInstance().getOptions().getAutodownloadThumbnail())
					{
						play(message, holder);
					}
					else
					{
						WatchesChatMessageBodyVoice voiceImgBody = (WatchesChatMessageBodyVoice)message.getMsgBody();
						// PENDING and FAILED show the status icon and start a download.
						// DOWNLOADING only shows a toast asking the user to try later. SUCCESS
						// plays.
						switch (voiceImgBody.getDownloadStatus())
						{
						case PENDING: 
						case FAILED:
						{
							WatchesViewHolderVoice voiceHoder = (WatchesViewHolderVoice)holder;
							if (voiceHoder.msgStatusView != null)
							{
								voiceHoder.msgStatusView.setVisibility(View.VISIBLE);
							}
							asyncDownloadVoice(message, holder);
						}
							break;
						case DOWNLOADING: 
						{
							ToastUtil.showToast(context, downloadingMessage);
						}
							break;
						case SUCCESS: 
							play(message, holder);
							break;
						}
					}
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Plays only when the local path names an existing regular file. Otherwise it logs and
	 * returns, without trying a download.
	 */
	private void play(WatchesChatMessage message, WatchesAdapterViewHolder holder) 
	{
		String localPath = ((WatchesChatMessageBodyVoice)message.getMsgBody()).getVoiceLocalPath();
		File file = new File(localPath);
		if (file != null && file.exists() && file.isFile()) 
		{
			playVoice(message, holder);
			startVoicePlayAnimation(message, holder);
		} 
		else
		{
			Log.e("play", "file not exist");
		}
	}

	/**
	 * The completion listener resets the icon when playback ends on its own, so the animation does
	 * not keep running after the audio finishes.
	 */
	private void playVoice(final WatchesChatMessage message, final WatchesAdapterViewHolder holder)
	{
		voicePlayer.play(message, new MediaPlayer.OnCompletionListener() 
		{
			@Override public void onCompletion(MediaPlayer mp)
			{
				stopVoicePlayAnimation(message, holder);
			}
		});
	}
	
	/**
	 * Swaps in the direction-specific animation resource, starts it and stores it in
	 * voiceAnimation so a later stop can reach it. Received rows also hide their unread dot.
	 * Returns without effect for a null or non-voice message, or for a holder that is not a voice
	 * holder.
	 */
	private void startVoicePlayAnimation(WatchesChatMessage message, WatchesAdapterViewHolder holder) 
	{
		if (message == null
				|| message.getType() != WatchesChatMessage.Type.VOICE
				|| !(holder instanceof WatchesViewHolderVoice)) 
		{
			return;
		}

		if (message.getDirect() == WatchesChatMessage.Direct.RECEIVE) 
		{
			((WatchesViewHolderVoice)holder).voiceImageView.setImageResource(R.anim.voice_from_icon);
		} 
		else
		{
			((WatchesViewHolderVoice)holder).voiceImageView.setImageResource(R.anim.voice_to_icon);
		}
		
		// setImageResource with an animation resource gives the image view an AnimationDrawable,
		// which this cast relies on.
		voiceAnimation = (AnimationDrawable) ((WatchesViewHolderVoice)holder).voiceImageView.getDrawable();
		voiceAnimation.start();
		
		if (message.getDirect() == WatchesChatMessage.Direct.RECEIVE) 
		{
			((WatchesViewHolderVoice)holder).voiceUnreadView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Stops the shared animation, then puts the static incoming or outgoing speaker icon on this
	 * holder's image. It uses the same guards as startVoicePlayAnimation.
	 */
	private void stopVoicePlayAnimation(WatchesChatMessage message, WatchesAdapterViewHolder holder) 
	{
		if (message == null
				|| message.getType() != WatchesChatMessage.Type.VOICE
				|| !(holder instanceof WatchesViewHolderVoice)) 
		{
			return;
		}

		// remove playing speaker anim
		if (voiceAnimation != null) 
		{
			voiceAnimation.stop();
		}
		
		if (message.getDirect() == WatchesChatMessage.Direct.RECEIVE) 
		{
			((WatchesViewHolderVoice)holder).voiceImageView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
		} else
		{
			((WatchesViewHolderVoice)holder).voiceImageView.setImageResource(R.drawable.ease_chatto_voice_playing);
		}
	}
	
	/**
	 * If the local file already exists, the method marks the body SUCCESS, hides the status icon
	 * and plays. Otherwise it marks the body PENDING and downloads the voice URL to the local
	 * path. Success marks SUCCESS and plays. Failure or cancellation marks FAILED and shows the
	 * status icon, which onBubbleClick treats as a state it can retry.
	 */
	private void asyncDownloadVoice(final WatchesChatMessage message, final WatchesAdapterViewHolder holder) 
	{
		if (message == null
				|| message.getType() != WatchesChatMessage.Type.VOICE
				|| (!(message.getMsgBody() instanceof WatchesChatMessageBodyVoice)
						&& holder instanceof WatchesViewHolderVoice)) 
		{
			return;
		}
		
		//check if voice file exist
		final WatchesChatMessageBodyVoice voiceBody = (WatchesChatMessageBodyVoice)message.getMsgBody();
		// Checks the same path the download writes to, so audio fetched on an earlier tap is
		// played without a second request.
		File voiceFile = new File(voiceBody.getVoiceLocalPath());
		if(voiceFile.exists())
		{
			voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.SUCCESS);
			if(((WatchesViewHolderVoice)holder).msgStatusView != null)
			{
				((WatchesViewHolderVoice)holder).msgStatusView.setVisibility(View.GONE);
			}
			play(message, holder);
		}
		else
		{
			voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.PENDING);
			// The download target is the body's local path, so play finds the file at that place
			// once onSuccess runs.
			ISHttpUtils.download(voiceBody.getVoiceUrl(), null, null, new CommonHttpCallback<File>() {
				@Override
				public void onSuccess(File data) {
					voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.SUCCESS);
					if(((WatchesViewHolderVoice)holder).msgStatusView != null)
					{
						((WatchesViewHolderVoice)holder).msgStatusView.setVisibility(View.GONE);
					}
					play(message, holder);
				}

				@Override
				public void onFail(String reqUrl, String errMsg) {
					voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.FAILED);
					if(((WatchesViewHolderVoice)holder).msgStatusView != null)
					{
						((WatchesViewHolderVoice)holder).msgStatusView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFail(int errcode, String errMsg) {
					voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.FAILED);
					if(((WatchesViewHolderVoice)holder).msgStatusView != null)
					{
						((WatchesViewHolderVoice)holder).msgStatusView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onProgress(double progress) {
					// Marks DOWNLOADING while a transfer is under way. A tap during that time
					// reaches the toast branch in onBubbleClick instead of starting a second
					// download.
					if (progress < 100)
					{
						voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.DOWNLOADING);
					}
				}

				// Does nothing; the final status is set only by the success, failure and cancel
				// callbacks.
				@Override
				public void onFinish() {

				}

				@Override
				public void onCancelled() {
					// Cancellation is recorded as FAILED, so the next tap on the bubble starts the
					// download again.
					voiceBody.setDownloadStatus(WatchesChatMessageBodyVoice.DownloadStatus.FAILED);
					if(((WatchesViewHolderVoice)holder).msgStatusView != null)
					{
						((WatchesViewHolderVoice)holder).msgStatusView.setVisibility(View.VISIBLE);
					}
				}
			}, voiceBody.getVoiceLocalPath(), false);
		}
	}
}
