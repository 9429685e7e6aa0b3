/*
 * Shows user avatars in image views and prepares square head images. For the IS avatars, the code
 * strips brackets from the user name and sets a two-character text head. When the head URL is http
 * or https, Glide then loads an image into the same view, and a failed load restores the text
 * head. setISUserAvater also applies the badge border and text, which the no-logo variant leaves
 * out. CropHeadImage downloads to one fixed file, crops the image square, writes it to a second
 * fixed file and reports that path or a failure through the callback.
 */
package com.example.is.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.is.R;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.net.http.DownloadCallBack;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.ui.glide.GlideImgManager;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.CompressImageUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.GlideCircleColorTransform;
import com.obvalia.base.Utils.ui.customView.AvatarImageView;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 所有对ImageView的操作
 */
public class ImageViewSetUtil {
	
	/**
	 * Directory that holds both files CropHeadImage writes; their names are fixed, so each call
	 * overwrites the files from the previous call.
	 */
	private static final String savePath = ISConstant.ISPT_PATH
			+ ISConstant.FILE_SAVE_DIR_USER + "/image/";
	
	public static void setISUserAvaterWithoutLogo(Context context, final ISAvatarImageView imageView, UserHeadBean bean){
		// A null view or bean, or an empty user name, returns without touching the view, since the
		// text head needs a name.
		if (imageView == null || bean == null || IsStringUtil.isEmpty(bean.getUserName())) {
			return;
		}
			// Full-width brackets become ASCII ones, so the loop below has only one kind to
			// handle.
			String userName = bean.getUserName().replaceAll("（", "(").replaceAll("）", ")");
			
			// 去掉括号及括号内的内容
			while(userName.contains("(") || userName.contains(")")){
				// Each pass removes at least one bracket, so the loop ends. A lone ')' is dropped,
				// a '(' with no ')' cuts off the rest, and a ')' before the first '(' is dropped
				// by itself. Otherwise the span from the first '(' to the first ')' is removed.
				// Example: "a)b(c)d" loses its first ')' to give "ab(c)d", then "(c)" to give
				// "abd".
				int left = userName.indexOf("(");
				int right = userName.indexOf(")");
				
				if(left == -1){
					userName = userName.replaceAll("\\)", "");
					continue;
					
				}else if(right == -1){
					userName = userName.substring(0, left);
					continue;
				}

				if(left > right){
					userName = userName.replaceFirst("\\)", "");
					continue;
				}else if(right > left){
					userName = userName.substring(0, left) + userName.substring(right + 1, userName.length());
				}
				
			}
			
			String userType = IsStringUtil.getUserType(bean.getUserId());
			// The text head is set before any image request, so it shows while the image loads and
			// stays if the URL is not http or https.
			setTextUserHead(userName, userType, bean.getBadgeColor(), imageView);

			// 头像部分图片
			if (!IsStringUtil.isEmpty(bean.getHeadUrl())) {
				if (bean.getHeadUrl().startsWith("http://")
						|| bean.getHeadUrl().startsWith("https://")) {
					final String finalUserName = userName;
					Glide.with(context)
							.load(bean.getHeadUrl())
							.dontAnimate()
							.fitCenter()
							.transform(new BitmapTransformation[]{new GlideCircleColorTransform(context, 1, context.getResources().getColor(R.color.white))})
							.into(new GlideDrawableImageViewTarget(imageView) {
								@Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
									super.onLoadFailed(e, errorDrawable);
									// After the base target has handled the error drawable, the
									// text head is drawn again from the cleaned name held in
									// finalUserName.
									setTextUserHead(finalUserName, userType, bean.getBadgeColor(), imageView);
								}
							});
				}
			}
	}
	/**
	 * IS身份头像设置
	 * 
	 * @param context
	 * @param imageView
	 * @param bean
	 */
	public static void setISUserAvater(Context context, final ISAvatarImageView imageView, UserHeadBean bean) {

		// Same guard as the no-logo variant; returning here also skips the badge step at the end.
		if (imageView == null || bean == null || IsStringUtil.isEmpty(bean.getUserName())) {
			return;
		}
			String userName = bean.getUserName().replaceAll("（", "(").replaceAll("）", ")");
			
			// 去掉括号及括号内的内容
			while(userName.contains("(") || userName.contains(")")){
				// Same bracket removal as above; for example "名字（部门）" becomes "名字".
				int left = userName.indexOf("(");
				int right = userName.indexOf(")");
				
				if(left == -1){
					userName = userName.replaceAll("\\)", "");
					continue;
					
				}else if(right == -1){
					userName = userName.substring(0, left);
					continue;
				}

				if(left > right){
					userName = userName.replaceFirst("\\)", "");
					continue;
				}else if(right > left){
					userName = userName.substring(0, left) + userName.substring(right + 1, userName.length());
				}
				
			}
			
			String userType = IsStringUtil.getUserType(bean.getUserId());
			setTextUserHead(userName, userType, bean.getBadgeColor(), imageView);
		
			// 头像部分图片
			if (!IsStringUtil.isEmpty(bean.getHeadUrl())) {
				if (bean.getHeadUrl().startsWith("http://")
						|| bean.getHeadUrl().startsWith("https://")) {
					final String finalUserName = userName;
					Glide.with(context)
							.load(bean.getHeadUrl())
							.dontAnimate()
							.fitCenter()
							.transform(new BitmapTransformation[]{new GlideCircleColorTransform(context, 1, context.getResources().getColor(R.color.white))})
							.into(new GlideDrawableImageViewTarget(imageView) {
								@Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
									super.onLoadFailed(e, errorDrawable);
									setTextUserHead(finalUserName, userType, bean.getBadgeColor(), imageView);
								}
							});
				}
			}
			
		// logo显示
		setUserHeadLogo(imageView, bean.getBadgeColor(), bean.getBadgeText());
	}
	
	/**
	 * 设置头像logo
	 * @param imageView
	 * @param badgeColor
	 * @param badgeText
	 */
	private static void setUserHeadLogo(ISAvatarImageView imageView, int badgeColor, String badgeText){

		if(imageView == null){
			return ;
		}
		
		// A badge color of -1 or empty badge text switches the border off, which clears a badge
		// the view showed earlier. Otherwise the border color, surface color and text are set and
		// the border shown.
		if(badgeColor == -1 || IsStringUtil.isEmpty(badgeText)){
			imageView.setShowBoarder(false);
			return;
		}

		imageView.setBoarderColor(badgeColor);
		imageView.setShowBoarder(true);
		imageView.setBoarderSurfaceColor(R.color.white);
		imageView.setShowText(badgeText);
	}
	
	/**
	 * 设置微信头像
	 * @param context
	 * @param avatar
	 * @param imageView
	 */
	public static void setWXUserAvater(Context context, String avatar, ImageView imageView){
		// A null or empty avatar loads the default drawable itself; otherwise that drawable is
		// both placeholder and error image while the URL loads.
		if(avatar != null && !avatar.equals("")){
			GlideImgManager.glideLoader(context, avatar, R.drawable.wx_default_avatar, R.drawable.wx_default_avatar, imageView, 0);
		}else{
			GlideImgManager.glideLoader(context, R.drawable.wx_default_avatar, R.drawable.wx_default_avatar, R.drawable.wx_default_avatar, imageView, 0);
		}
	}

	/**
	 * 设置头像文字
	 * @param userName
	 */
	private static void setTextUserHead(
			String userName, String userType, int backColor, AvatarImageView avatarView) {

		// -1 means no badge color, and then no text head is drawn.
		if (userName == null || backColor == -1 || avatarView == null) {
			return;
		}

		if (userType == null) {
			userType = "";
		}

		// Removes every occurrence of the user type from the name; a null type was turned into ""
		// above.
		if (userName.contains(userType)) {
			userName = userName.replace(userType, "");
		}

		// Names of up to two characters show whole. Longer names without Chinese show their first
		// two characters ("Alice" gives "Al"), and longer names with Chinese show their last two.
		if (userName.length() <= 2) {
			avatarView.setTextAndColor(userName, backColor);
		} else {
			if (!BaseStringUtil.isContainChinese(userName)) {
				avatarView.setTextAndColor(userName.substring(0, 2), backColor);
			} else {
				avatarView.setTextAndColor(
						userName.substring(userName.length() - 2,
								userName.length()), backColor);
			}
		}
	}

	public static void CropHeadImage(final Context context,
			String url, final DownloadCallBack<String> callBack) {
		// callBack must not be null. An empty URL, or one ending in "null", fails at once with no
		// download.
		if (IsStringUtil.isEmpty(url) || url.endsWith("null")) {
			callBack.onFail();
			return;
		}
		
		final String _PathName = savePath + "imageHead.jpg";
		final String _PathNameSquare = savePath + "HeadSquare.jpg";
		
		File headFile = new File(_PathName);
		
		// Deletes the earlier download so the file at _PathName comes only from this request.
		if(headFile.exists()) {
			headFile.delete();
		}
		// The response is saved to _PathName. A cancel and both failure overloads turn into
		// callBack.onFail(), while progress and finish are ignored.
		ISHttpUtils.download(url, null, null, new CommonHttpCallback<File>() {

			@Override
			public void onSuccess(File file) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

					// The decoded file is cropped to a square; a null result fails without writing
					// anything.
					bitmap = CompressImageUtil.cropHeadImgToSquare(context,
							bitmap);
					if (bitmap == null) {
						callBack.onFail();
						return;
					}
					
					File pic = new File(_PathNameSquare);
					
					if(pic.exists()) {
						pic.delete();
					}

					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(pic));
					// JPEG at quality 100; the path is reported only after the stream is flushed
					// and closed, and a write error becomes onFail.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();

					callBack.onSuccess(_PathNameSquare);
				} catch (IOException e) {
					e.printStackTrace();
					callBack.onFail();
				}

			}

			@Override
			public void onCancelled() {
				callBack.onFail();
			}

			@Override
			public void onProgress(double progress) {

			}

			@Override
			public void onFail(String errCode, String errInfo) {
				callBack.onFail();
			}

			@Override
			public void onFail(int errCode, String errInfo) { callBack.onFail(); }

			@Override
			public void onFinish() {
				
			}
		}, _PathName, false);
	}
}
