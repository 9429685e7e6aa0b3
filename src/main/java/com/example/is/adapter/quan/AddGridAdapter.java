/*
 * Supplies up to ten square tiles for a media-picking grid, one per entry of the shared path list,
 * each sized from the screen width read once in the constructor. In image mode Glide loads either
 * a bundled button drawable, for the two marker strings, or the entry itself as a path. In video
 * mode, chosen by setIsVideo, each bind starts a background thread that extracts a thumbnail and
 * posts it back to the UI thread. A single cached bitmap and the path it came from sit in fields
 * shared by all rows.
 */
package com.example.is.adapter.quan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.example.is.R;

import java.util.ArrayList;

public class AddGridAdapter extends BaseAdapter {
	private ArrayList<String> paths;
	private LayoutInflater inflater;
	private int phoneWidth;
	private boolean isVideo = false;
	private Activity context;
	private String videoPath = "";
	private Bitmap bitmap;

	public AddGridAdapter(ArrayList<String> paths, Activity context) {
		this.paths = paths;
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		// Read once here; every tile later takes its side from this width, and nothing rereads it.
		phoneWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

	}

	@Override
	public int getCount() {
		// Caps the grid at ten tiles: with twelve paths only positions 0 to 9 are shown, and the
		// rest stay in the list untouched.
		if (paths.size() <= 10) {
			return paths.size();

		} else {
			return 10;
		}
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;

	}

	@Override
	public Object getItem(int paramInt) {
		return paths.get(paramInt);
	}

	@Override
	public View getView(final int paramInt, View convertView, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item, paramViewGroup, false);

			holder.imageview = (ImageView) convertView.findViewById(R.id.image_grid_90);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_grid_90);
			holder.videoFlag = (ImageView) convertView.findViewById(R.id.flag_video);

			// The cast requires the tile layout's parent in gridview_item to be a LinearLayout.
			// The side is width/3.5, so 1080 px gives 308 px and three tiles plus margins fit
			// across; setMargins takes pixels.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
			layoutParams.width = (int) (phoneWidth / 3.5);
			layoutParams.height = (int) (phoneWidth / 3.5);
			layoutParams.setMargins(5, 20, 0, 0);
			holder.layout.setLayoutParams(layoutParams);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.layout.setVisibility(View.VISIBLE);
		holder.imageview.setVisibility(View.VISIBLE);

		// Each bind in video mode starts its own thread because createVideoThumbnail decodes the
		// file and blocks; both image updates are posted with runOnUiThread since views may only
		// be touched on the UI thread.
		if (isVideo) {
			holder.videoFlag.setVisibility(View.VISIBLE);

			final ViewHolder v = holder;
			final int position = paramInt;

			// 延时加载视频缩略图
			new Thread(new Runnable() {

				@Override
				public void run() {
					
					// 加载中 占位图
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							v.imageview.setImageDrawable(context.getResources().getDrawable(
									R.drawable.quan_loading_img));
						}
					});

					// 加载真实缩略图
					if (!videoPath.equals(paths.get(position)) || bitmap == null) {
						bitmap = getVideoThumb2(paths.get(position));
						videoPath = paths.get(position);
					}

					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							v.imageview.setImageBitmap(bitmap);

						}

					});
				}
			}).start();

		} else {

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap = null;
			}

			holder.videoFlag.setVisibility(View.GONE);

			// Marker strings in the list stand for the camera and select buttons and load bundled
			// drawables; any other entry is handed to Glide as a path.
			if ("add_camera_flag".equals(paths.get(paramInt))) {
				Glide.with(context).load(R.drawable.add_camera_btn).asBitmap().placeholder(R.drawable.quan_loading_img)
						.error(R.drawable.quan_error_img).centerCrop().thumbnail(0.5f).into(holder.imageview);
			} else {
				if ("add_select_flag".equals(paths.get(paramInt))) {
					Glide.with(context).load(R.drawable.add_select_btn).asBitmap()
							.placeholder(R.drawable.quan_loading_img).error(R.drawable.quan_error_img).centerCrop()
							.thumbnail(0.5f).into(holder.imageview);
				} else {
					Glide.with(context).load(paths.get(paramInt)).asBitmap().placeholder(R.drawable.quan_loading_img)
							.error(R.drawable.quan_error_img).centerCrop()
							.thumbnail(0.5f).into(holder.imageview);
				}

			}

		}

		return convertView;
	}

	/**
	 * Only getView reads this flag, so a change shows once the rows are bound again, for example
	 * after notifyDataSetChanged.
	 */
	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	// Load Video thumb

	private Bitmap getVideoThumb2(String path) {
		// MINI_KIND asks for a reduced-size frame; the call returns null when no frame can be
		// extracted, and the tile is then given a null bitmap.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	private class ViewHolder {
		ImageView imageview;
		RelativeLayout layout;
		ImageView videoFlag;

	}

}
