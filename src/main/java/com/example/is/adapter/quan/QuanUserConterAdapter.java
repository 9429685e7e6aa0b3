/*
 * Binds a list of QuanItem posts into the rows of a user's post timeline. getView reuses rows
 * through ViewHolder and renders each post's HTML content, with inline images fetched by
 * MyImageGetter. It shows the first attachment in a cropped preview, with a video badge for file
 * type 2, and splits the post time into separate day and month labels. The item list and context
 * are held by reference for the adapter's lifetime.
 */
package com.example.is.adapter.quan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.is.R;
import com.example.is.bean.quan.ImageBean;
import com.example.is.bean.quan.QuanItem;
import com.example.is.utils.ui.glide.GlideImgManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public class QuanUserConterAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so outside changes to the list show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<QuanItem> items;
	private LayoutInflater inflater;
	private Context context;

	public QuanUserConterAdapter(ArrayList<QuanItem> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids change when items are inserted or removed.
		return position;
	}

	/**
	 * Stored in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView monthText;
		TextView dayText;
		TextView contentText;
		ImageView contentImage;
		ImageView imageView;
		RelativeLayout imageLayout;
		ImageView videoFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.quan_user_list_item, parent, false);
			holder.dayText = (TextView) convertView.findViewById(R.id.day_text);
			holder.monthText = (TextView) convertView.findViewById(R.id.month_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_temp_unuse);
			holder.imageView = (ImageView) convertView.findViewById(R.id.quan_image);
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_quan_image);
			holder.videoFlag = (ImageView) convertView.findViewById(R.id.flag_video);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QuanItem item = items.get(position);
		// Images inside the HTML are fetched by MyImageGetter, which shows them in the text once
		// they have loaded.
		holder.contentText.setText(Html.fromHtml(item.getContent(), new MyImageGetter(holder.imageView, holder.contentText), null));
		// With at least one attachment, the preview block shows and the text background is fully
		// transparent. Without one, the block is hidden and the background is opaque light grey.
		// Both branches set each toggled property because a recycled row would otherwise keep the
		// previous post's state.
		if (item.getImagePaths().size() > 0) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.contentText.setBackgroundColor(Color.argb(0, 243, 243, 245));
			// Only the first attachment is previewed. The entry is cast to ImageBean, so an entry
			// of any other type throws ClassCastException. The loading drawable serves as both
			// placeholder and error image.
			Glide.with(context).load(((ImageBean) item.getImagePaths().get(0)).getPath())
					.asBitmap()
					.centerCrop()
					.thumbnail(0.5f)
					.error(R.drawable.quan_loading_img)
					.placeholder(R.drawable.quan_loading_img)
					.into(holder.imageView);
			// file type 2 is video, 1 is image
			if (item.getFileType() == 2) {
				holder.videoFlag.setVisibility(View.VISIBLE);
			} else if (item.getFileType() == 1) {
				holder.videoFlag.setVisibility(View.GONE);
			} else {
				holder.videoFlag.setVisibility(View.GONE);
			}
		} else {
			holder.imageLayout.setVisibility(View.GONE);
			holder.contentText.setBackgroundColor(Color.argb(255, 243, 243, 245));
		}
		// The fixed pattern puts year digits at indexes 0-3, 年 at 4, month digits at 5-6, 月 at 7,
		// day digits at 8-9 and 日 at 10, assuming a four-digit year. So substring(8, 10) gives the
		// two day digits, and substring(5, 8) gives the month digits with 月 attached, for example
		// 05月.
		Date time = item.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String s = format.format(time);
		String day = s.substring(8, 10);
		String month = s.substring(5, 8);
		holder.dayText.setText(day);
		holder.monthText.setText(month);
		return convertView;

	}

	/**
	 * fromHtml calls getDrawable once per img tag. The Glide load runs asynchronously, so an empty
	 * holder drawable is returned and filled in when the image is ready.
	 */
	private class MyImageGetter implements Html.ImageGetter {
		ImageView imageView = null;

		TextView textView = null;

		/**
		 * Leaves textView null, and that null is what showHtmlImage later receives.
		 */
		MyImageGetter(ImageView imageView) {
			this.imageView = imageView;
		}

		MyImageGetter(ImageView imageView, TextView textView) {
			this.imageView = imageView;
			this.textView = textView;
		}

		@Override
		public Drawable getDrawable(String url) {

			// Returned empty at once so fromHtml can place it in the text. The target below keeps
			// a reference to it for when the load completes.
			final LevelListDrawable drawable = new LevelListDrawable();
			SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
					// Passes the empty drawable handed to fromHtml, the loaded image and the text
					// view to GlideImgManager, which handles the display.
					GlideImgManager.showHtmlImage(drawable, resource, textView);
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
			// The URL is the img tag's source as fromHtml passes it, loaded with a white
			// placeholder, a cross-fade and a half-resolution thumbnail.
			Glide.with(context)
					.load(url)
					.placeholder(R.color.white)
					.crossFade()
					.thumbnail(0.5f)
					.into(target);
			return drawable;
		}
	}
}
