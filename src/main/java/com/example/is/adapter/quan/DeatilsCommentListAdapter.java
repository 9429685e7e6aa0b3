/*
 * Binds comment-detail rows. Each row shows the sender's avatar with a user-type badge colour, the
 * sender's name, the send time as yyyy-MM-dd HH:mm, and the content rendered from HTML with inline
 * images loaded by Glide. Replies to another user are prefixed with the reply word and the
 * recipient's name in blue. Tapping the avatar opens the sender's info through ChatOperationUtil
 * unless the login's school ID contains edu. Recycled views are reused only when they carry this
 * adapter's marker tag; anything else is inflated afresh.
 */
package com.example.is.adapter.quan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.example.is.ISApplication;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.quan.QuanComment;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.chat.ChatOperationUtil;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.utils.ui.glide.GlideImgManager;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeatilsCommentListAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports an empty list.
     */
    private ArrayList<QuanComment> list;
    private LayoutInflater inflater;
    private Activity context;
    private String schoolIP;

    @Override
    public int getCount() {
        // Null and empty lists both give zero rows.
        if (list != null && list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    public DeatilsCommentListAdapter(ArrayList<QuanComment> list, Activity context, String schoolIP) {
        this.list = list;
        this.context = context;
        this.schoolIP = schoolIP;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolderComment holder = null;

        if (v == null) {
            v = inflater.inflate(com.example.is.R.layout.quan_item_comment_deatil, parent, false);
            holder = new ViewHolderComment();
            holder.addComment = (ImageView) v.findViewById(com.example.is.R.id.add_comment);
            holder.userHeadView = (ISAvatarImageView) v.findViewById(com.example.is.R.id.user_head);
            holder.userNameView = (TextView) v.findViewById(com.example.is.R.id.user_name);
            holder.senDateView = (TextView) v.findViewById(com.example.is.R.id.send_time);
            holder.replyContentView = (TextView) v.findViewById(com.example.is.R.id.tv_reply_content);
            holder.replyContentImage = (ImageView) v.findViewById(com.example.is.R.id.iv_temp_unuse);
            // Keyed tags need resource IDs as keys, so two string resource IDs serve as keys: one
            // holds the comment marker and the other holds the holder.
            v.setTag(com.example.is.R.string.quanzi_add_upload, "comment");
            v.setTag(com.example.is.R.string.quanzi_add_content_hint, holder);

        } else {
            // A recycled view without the comment marker is not reused; a fresh row is inflated
            // exactly as in the first branch, so the two branches must stay in step.
            if ("comment".equals(v.getTag(com.example.is.R.string.quanzi_add_upload))) {
                holder = (ViewHolderComment) v.getTag(com.example.is.R.string.quanzi_add_content_hint);

            } else {
                v = inflater.inflate(com.example.is.R.layout.quan_item_comment_deatil, parent, false);
                holder = new ViewHolderComment();
                holder.addComment = (ImageView) v.findViewById(com.example.is.R.id.add_comment);
                holder.userHeadView = (ISAvatarImageView) v.findViewById(com.example.is.R.id.user_head);
                holder.userNameView = (TextView) v.findViewById(com.example.is.R.id.user_name);
                holder.senDateView = (TextView) v.findViewById(com.example.is.R.id.send_time);
                holder.replyContentView = (TextView) v.findViewById(com.example.is.R.id.tv_reply_content);
                holder.replyContentImage = (ImageView) v.findViewById(com.example.is.R.id.iv_temp_unuse);
                v.setTag(com.example.is.R.string.quanzi_add_upload, "comment");
                v.setTag(com.example.is.R.string.quanzi_add_content_hint, holder);
            }
        }

        String UserId= list.get(position).getSendUser().getUserId();
        String UserName=list.get(position).getSendUser().getUserName();
        // The user type is derived from the sender's ID and picks the badge colour; both travel in
        // a UserHeadBean to ImageViewSetUtil, which draws the avatar.
        String userType = IsStringUtil.getUserType(list.get(position).getSendUser().getUserId());
        int badgeColor = IsStringUtil.getBadgeColorByUserType(context, userType);
        UserHeadBean userBean=new UserHeadBean(UserId,UserName,list.get(position).getSendUser().getHeadPath(),userType,badgeColor);
        ImageViewSetUtil.setISUserAvater(context,holder.userHeadView,userBean);
        holder.userNameView.setText(list.get(position).getSendUser().getUserName());
        // A formatter is built for each row; the output uses a 24-hour clock with minutes and no
        // seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 定义格式，不显示毫秒
        String tsStr = sdf.format(list.get(position).getSendTime());
        holder.senDateView.setText(tsStr);
        // The reply prefix appears only when a recipient exists and is a different user from the
        // sender.
        if (list.get(position).getToUser() != null
                && !list.get(position).getToUser().getUserId()
                .equals(list.get(position).getSendUser().getUserId())) {
            // The recipient name is HTML-encoded but the content is not, so markup and img tags in
            // the content are interpreted.
            String content = context.getString(com.example.is.R.string.recover)
                    + TextUtils.htmlEncode(list.get(position).getToUser().getUserName()) + " :"
                    + list.get(position).getContent();
            Spanned sp = Html.fromHtml(content, new MyImageGetter(
                    holder.replyContentImage, holder.replyContentView), null);
            SpannableString ss = new SpannableString(sp);
            // Blue runs from the end of the reply word over the recipient name: with a
            // two-character reply word and recipient Bob, offsets 2 to 5.
            ss.setSpan(new ForegroundColorSpan(UIUtils.getColor(context, com.example.is.R.color.text_user_blue)),
                            context.getString(com.example.is.R.string.recover).length(),
                            context.getString(com.example.is.R.string.recover).length()
                                    + list.get(position).getToUser().getUserName().length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.replyContentView.setText(ss);
        } else {
            String content = list.get(position).getContent();
            // Without a reply prefix the content is parsed directly and no spans are added.
            holder.replyContentView.setText(Html.fromHtml(content,
                    new MyImageGetter(holder.replyContentImage, holder.replyContentView), null));
        }

        // Set on every bind, whatever the comment holds.
        holder.addComment.setImageResource(com.example.is.R.drawable.comment);

        // The position is captured on each bind, so after recycling the listener reads the comment
        // the row currently shows.
        holder.userHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                LoginResultInfoBean login = ((ISApplication) context
                        .getApplication()).getLoginInfo();
                // Accounts whose school ID contains edu get no profile action.
                if (login.getSchoolID() != null
                        && login.getSchoolID().contains("edu")) {
                    return;
                }

                // Packs the sender's ID, name and head path with an app key for gotoUserInfo,
                // which also receives the schoolIP given to the constructor.
                Map<String, String> content = new HashMap<String, String>();
                // 环信ID（老师或学生id）
                content.put("huanxinID",
                        list.get(position).getSendUser().getUserId());
                // 老师或学生昵称
                content.put("huanxinNick",
                        list.get(position).getSendUser().getUserName());
                // 头像
                content.put("huanxinImg",
                        list.get(position).getSendUser().getHeadPath());
                content.put("appkey", "YOUR_APP_KEY");
                ChatOperationUtil
                        .gotoUserInfo(
                                schoolIP,
                                content, context);
            }
        });

        return v;
    }

    private class ViewHolderComment {
        ImageView addComment;
        ISAvatarImageView userHeadView;
        TextView userNameView;
        TextView senDateView;
        TextView replyContentView;
        ImageView replyContentImage;
    }

    /**
     * Builds the drawable handed to fromHtml for each img tag; this adapter always uses the
     * two-argument constructor, so textView is set.
     */
    private class MyImageGetter implements Html.ImageGetter {
        ImageView imageView;

        TextView textView;

        public MyImageGetter(ImageView imageView) {
            this.imageView = imageView;
        }

        public MyImageGetter(ImageView imageView, TextView textView) {
            this(imageView);
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String arg0) {
            // Each image gets a fresh LevelListDrawable, so every tag keeps its own container.
            final LevelListDrawable drawable = new LevelListDrawable();

            // Glide loads asynchronously into the row's image view. fromHtml gets an empty
            // container that is filled when the image arrives, and the text is then laid out again.
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(
                    imageView) {

                @Override
                public void onResourceReady(GlideDrawable resource,
                                            GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    GlideImgManager.showHtmlImage(drawable, resource, textView);
                }

                // These overrides only delegate, so placeholder and failure display are the base
                // target's behaviour.
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                }
            };

            Glide.with(context).load(arg0).placeholder(com.example.is.R.color.white).crossFade()
                    .thumbnail(0.5f).into(target);

            // The container takes the image's intrinsic bounds once it is loaded.
            return drawable;
        }

    }

}
