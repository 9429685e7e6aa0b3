package com.example.is.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.example.is.R;
import com.example.is.bean.jsonbean.DesktopThirdJsonBean;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.isptchat.model.EaseAtMessageHelper;
import com.obvalia.isptchat.utils.EaseSmileUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Message rows with title, time, icon, content and an unread badge. Content is rendered one of two
 * ways depending on the item's view name.
 */
public class DesktopThirdAdapter extends BaseAdapter {
    private ArrayList<DesktopThirdJsonBean> items = new ArrayList<DesktopThirdJsonBean>();

    private Context context;
    private LayoutInflater inflater;
    private HashMap<String, CharSequence> mSmilyContentCache = new HashMap<>();

    public DesktopThirdAdapter(ArrayList<DesktopThirdJsonBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DesktopThirdJsonBean data = items.get(position);
        // A null item skips all binding and returns convertView exactly as passed in.
        if (data == null) {
            return convertView;
        }
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.desktop_adapter_third_list, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_info_title);
            holder.mentionedTest = (TextView) convertView.findViewById(R.id.mentioned);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_info_content);
            holder.tempImage = (ImageView) convertView.findViewById(R.id.img_temp);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_info_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_info_flag);
            holder.newFlagView = (ImageView) convertView.findViewById(R.id.img_isnew_flag);
            holder.newNumView = (TextView) convertView.findViewById(R.id.badge_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null fields are replaced with empty strings in the bean itself, so Html.fromHtml,
        // setText and Glide always receive a non-null string.
        if (data.getTitle() == null) {
            data.setTitle("");
        }
        if (data.getContent() == null) {
            data.setContent("");
        }
        if (data.getLastTime() == null) {
            data.setLastTime("");
        }
        if (data.getImagePath() == null) {
            data.setImagePath("");
        }


        // Group chat items show their content with emoji spans. All other items are parsed as
        // HTML, and inline images are fetched through MyImageGetter.
        if ("ISHuanxinGroupChatViewController".equals(data.getViewName())) {
            Spannable span = EaseSmileUtils.getSmiledText(context, data.getContent());
            // 设置内容
            holder.contentText.setText(span, TextView.BufferType.SPANNABLE);

            // The mention marker comes from the helper's state for this context, not from this
            // item's fields. Every group chat row therefore shows the same value.
            if (EaseAtMessageHelper.get(context).hasAtMeMsg()) {
                holder.mentionedTest.setVisibility(View.VISIBLE);
            } else {
                holder.mentionedTest.setVisibility(View.GONE);
            }
        } else {
            Spanned spannable = Html.fromHtml(data.getContent(), new MyImageGetter(holder.tempImage), null);
            holder.contentText.setText(spannable, TextView.BufferType.SPANNABLE);
            holder.mentionedTest.setVisibility(View.GONE);
        }
        holder.titleText.setText(data.getTitle());
        holder.timeText.setText(data.getLastTime());
        Glide.with(context).load(data.getImagePath())
                .placeholder(R.drawable.shouye_load_fail)
                .error(R.drawable.shouye_load_fail)
                .centerCrop().into(holder.imageView);

        // Short-circuit order keeps parseInt from running until isNumeric has passed. An empty,
        // non-numeric or non-positive count hides the number and falls back to the isNew flag.
        if (IsStringUtil.isEmpty(data.getUnCount()) || (!BaseStringUtil.isNumeric(data.getUnCount())) || (Integer.parseInt(data.getUnCount()) <= 0)) {
            holder.newNumView.setVisibility(View.GONE);

            if (data.isNew()) {
                holder.newFlagView.setVisibility(View.VISIBLE);
            } else {

                holder.newFlagView.setVisibility(View.GONE);
            }
        } else {
            // The number badge and the new flag are never visible at the same time.
            holder.newNumView.setVisibility(View.VISIBLE);
            // Counts over 99 show num_surpass_max instead of the number. For example, "150" shows
            // that string, while "99" shows "99".
            if (Integer.parseInt(data.getUnCount()) > 99) {
                holder.newNumView.setText(context.getString(R.string.num_surpass_max));
            } else {
                holder.newNumView.setText(data.getUnCount());
            }
            holder.newFlagView.setVisibility(View.GONE);
        }
        return convertView;

    }

    class ViewHolder {
        TextView titleText;
        TextView mentionedTest;
        TextView contentText;
        ImageView tempImage;
        TextView timeText;
        ImageView newFlagView;
        ImageView imageView;
        TextView newNumView;
    }


    /**
     * Supplies drawables for img tags found in HTML content, loading each url with Glide into the
     * row's tempImage view.
     */
    private class MyImageGetter implements Html.ImageGetter {
        ImageView imageView;

        MyImageGetter(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Drawable getDrawable(String url) {
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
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

            Glide.with(context).load(url).placeholder(R.color.white)
                    .crossFade()
                    .into(target);
            // The Glide load above runs asynchronously, so this is whatever the target holds right
            // now. It can be the white placeholder or null.
            Drawable resource = target.getCurrentDrawable();

            // Html draws an image within its bounds, so they are set to the intrinsic size. For
            // example, a 48x32 image gets bounds (0, 0, 48, 32). A null result is returned to Html
            // unchanged.
            if (resource != null) {
                resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
            }
            return resource;
        }
    }

}
