/*
 * Binds comments into single-text rows of the form sender, optional reply word and recipient,
 * colon, content. The text is parsed as HTML, so inline images resolve through MyImageGetter,
 * which loads them with Glide via the row's image view. The sender and recipient name ranges then
 * get a NoLineClickSpan and a blue colour. A touch listener maps each tap to a character offset: a
 * tap on a name opens that user's info through ChatOperationUtil, and any other tap is forwarded
 * to the supplied Handler with the row position.
 */
package com.example.is.adapter.quan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.is.ISApplication;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.quan.QuanUser;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.ui.glide.GlideImgManager;
import com.obvalia.base.Utils.ui.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

	// 评论适配器
	class CommentAdapterNew extends BaseAdapter {
		/**
		 * The adapter only reads this list, so the owner has to call notifyDataSetChanged after
		 * changing it.
		 */
		private ArrayList<QuanComment> comments;
		private LayoutInflater inflater;
		private Activity context;
		/**
		 * Receives message 1023 for taps that hit no name; arg1 holds the row position and obj the
		 * comment text view.
		 */
		private Handler mHandler;
		/**
		 * Passed untouched to ChatOperationUtil.gotoUserInfo when a name is tapped.
		 */
		private String schoolIP;

		CommentAdapterNew(ArrayList<QuanComment> comments, Activity context,
				Handler mHandler, String schoolIP) {
			this.comments = comments;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.mHandler = mHandler;
			this.schoolIP = schoolIP;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						com.example.is.R.layout.comment_item, parent, false);
				holder.textComment = (TextView) convertView
						.findViewById(com.example.is.R.id.comment_text);
				holder.imageView = (ImageView) convertView
						.findViewById(com.example.is.R.id.iv_temp_unuse);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			final QuanComment comment = comments.get(position);
			String sendUserName = comment.getSendUser().getUserName();
			// Names are HTML-encoded before joining because the whole string goes through
			// Html.fromHtml, while the content is appended raw so that its markup, including img
			// tags, is interpreted.
			StringBuilder commentsIn = new StringBuilder(TextUtils.htmlEncode(sendUserName));
			String recoverUserServerId = "";
			// The reply part is added only when a recipient exists and differs from the sender; a
			// self-reply reads like a plain comment.
			if (comment.getToUser() != null
					&& !comment.getToUser().getUserId()
							.equals(comment.getSendUser().getUserId())) {
				commentsIn.append(context
						.getString(com.example.is.R.string.recover));
				recoverUserServerId = comment.getToUser().getUserName();
				commentsIn.append(TextUtils.htmlEncode(recoverUserServerId));
			}
			commentsIn.append(": ").append(comment.getContent());

			MyImageGetter imageGetter = new MyImageGetter(holder.imageView);
			// Set before fromHtml runs, because getDrawable captures this text view at the moment
			// it is called.
			imageGetter.textView = holder.textComment;
			Spanned sp = Html.fromHtml(commentsIn.toString(),
					imageGetter, null);
			final SpannableString spannableString = new SpannableString(sp);

			// 设置超链接
			spannableString.setSpan(
					new NoLineClickSpan(comment.getSendUser()),
					0,
					sendUserName.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			spannableString
					.setSpan(
							new ForegroundColorSpan(UIUtils.getColor(context, com.example.is.R.color.text_user_blue)),
							0,
							sendUserName.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			if (comment.getToUser() != null
					&& !comment.getToUser().getUserId()
							.equals(comment.getSendUser().getUserId())) {
				// 设置超链接
				spannableString.setSpan(
						new NoLineClickSpan(comment.getToUser()),
						sendUserName.length()
								+ context
										.getString(
												com.example.is.R.string.recover)
										.length(),
						sendUserName.length()
								+ context
										.getString(
												com.example.is.R.string.recover)
										.length() + recoverUserServerId.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				spannableString
						.setSpan(
								new ForegroundColorSpan(UIUtils.getColor(
										context,
										com.example.is.R.color.text_user_blue)),
								sendUserName.length()
										+ context
												.getString(
														com.example.is.R.string.recover)
												.length(),
								sendUserName.length()
										+ context
												.getString(
														com.example.is.R.string.recover)
												.length()
										+ recoverUserServerId.length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			holder.textComment.setText(spannableString);
			// 为了使ClickableSpan起效果
			final ViewHolder holder1 = holder;
			// Taps are resolved by hand: a tap on a name runs its span, and any other tap goes to
			// the Handler.
			holder.textComment.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						TextView text_comment = (TextView) v;
						int x = (int) event.getX();
						int y = (int) event.getY();
						// Converts the touch point to layout coordinates by subtracting padding
						// and adding scroll, so getOffsetForHorizontal works in the same space the
						// text was laid out in.
						x -= text_comment.getTotalPaddingLeft();
						y -= text_comment.getTotalPaddingTop();
						x += text_comment.getScrollX();
						y += text_comment.getScrollY();

						Layout layout = text_comment.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);
						// A zero-width query returns the spans covering that offset; if several
						// match, the first one is used.
						ClickableSpan[] link = spannableString.getSpans(off,
								off, ClickableSpan.class);
						if (link.length != 0) {
							link[0].onClick(text_comment);
						} else {
							// 分发事件
							Message msg = new Message();
							msg.what = 1023;
							msg.arg1 = position;
							msg.obj = holder1.textComment;
							mHandler.sendMessage(msg);

						}
						break;

					}

					// Returning true consumes every event, including down and move, so the view's
					// own click handling never runs.
					return true;
				}

			});

			return convertView;
		}

		class ViewHolder {
			TextView textComment;
			ImageView imageView;
		}

		/**
		 * A new getter is made for each bind and tied to that row's image view and text view;
		 * fromHtml calls it once for each img tag.
		 */
		private class MyImageGetter implements Html.ImageGetter {
			ImageView imageView;
			TextView textView;

			MyImageGetter(ImageView imageView) {
				this.imageView = imageView;
			}

			@Override
			public Drawable getDrawable(String arg0) {
				// Glide loads asynchronously into the row's image view. A holder drawable is
				// returned; it receives the image when ready and the text view is then refreshed.
				final LevelListDrawable holderDrawable = new LevelListDrawable();
				final TextView textView = this.textView;
				GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(
						imageView) {

					@Override
					public void onResourceReady(GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> animation) {
						super.onResourceReady(resource, animation);
						GlideImgManager.showHtmlImage(holderDrawable, resource, textView);
					}

					@Override
					public void onLoadStarted(Drawable placeholder) {
						super.onLoadStarted(placeholder);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
					}
				};
				Glide.with(context).load(arg0)
				.placeholder(
						com.example.is.R.color.white).crossFade()
				.thumbnail(0.5f).into(target);
				return holderDrawable;

			}
		}

		/**
		 * A link-coloured, non-underlined span that opens the given user's info.
		 */
		private class NoLineClickSpan extends ClickableSpan {
			private QuanUser zanUser;

			NoLineClickSpan(QuanUser zanUser) {
				this.zanUser = zanUser;

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				// 取消下划线
				ds.setUnderlineText(false);

			}

			@Override
			public void onClick(View widget) {
				// Accounts whose school ID contains edu get no action. Otherwise the user's ID,
				// name and head path are packed, together with an app key, into the map that
				// gotoUserInfo reads.
				LoginResultInfoBean login = ((ISApplication) context
						.getApplication()).getLoginInfo();
				if (login.getSchoolID() != null
						&& login.getSchoolID().contains("edu")) {
					return;
				}

				Map<String, String> content = new HashMap<String, String>();
				// 环信ID（老师或学生id）
				content.put("huanxinID", zanUser.getUserId());
				// 老师或学生昵称
				content.put("huanxinNick", zanUser.getUserName());
				// 头像
				content.put("huanxinImg", zanUser.getHeadPath());
				content.put("appkey", "YOUR_APP_KEY");
				ChatOperationUtil.gotoUserInfo(
								schoolIP,
								content, context);

			}

		}

	}
