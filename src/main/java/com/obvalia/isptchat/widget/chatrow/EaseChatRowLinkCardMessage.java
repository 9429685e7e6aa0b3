/*
 * Shows a link-card custom message. onSetUpView takes the title, text, image URL and icon URL from
 * the message's custom params, fills the text views, and loads both images with Glide, falling
 * back to bundled drawables on error. A tap on the image goes to the row's item listener. A long
 * press builds a popup menu once, reuses it afterwards, and places it above the card. Choosing the
 * first entry deletes the message from its conversation and refreshes the message list.
 */
package com.obvalia.isptchat.widget.chatrow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.R;
import com.obvalia.isptchat.adapter.EaseMessageAdapter;
import com.obvalia.isptchat.widget.PopUpwindowLayout;

import java.util.ArrayList;
import java.util.Map;

public class EaseChatRowLinkCardMessage extends EaseChatRow {
    private RelativeLayout bubble;
    private ImageView link_icon;
    private ImageView link_image;
    private TextView link_title;
    private TextView link_content;
    private View popView;
    private PopupWindow popupWindow;

    public EaseChatRowLinkCardMessage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);

    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                        R.layout.ease_row_received_link_card
                        : R.layout.ease_row_sent_link_card,
                this);
    }

    @Override
    protected void onFindViewById() {
        bubble = findViewById(R.id.bubble);
        link_title = (TextView) findViewById(R.id.link_title);
        link_content = (TextView) findViewById(R.id.link_content);
        link_image = (ImageView) findViewById(R.id.link_image);

        link_icon =  (ImageView) findViewById(R.id.link_icon);
    }

    @Override
    protected void onSetUpView() {
        EMCustomMessageBody customMessageBody = (EMCustomMessageBody)message.getBody();
        Map<String, String> params = customMessageBody.getParams();
        String contentStr = params.get("contentStr");
        String imgUrl = params.get("imgUrl");
        String linkUrl = params.get("linkUrl");
        String iconUrl = params.get("iconUrl");
        String title = params.get("titleStr");
        String Empuserid = message.getStringAttribute("ChatUserId", "");
        String Empusername = message.getStringAttribute("ChatUserNick", "");

        link_title.setText(title);
        link_content.setText(contentStr);

        link_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onImageLinkClick(message);
            }
        });

        // When a URL fails to load, Glide shows the given error drawable instead of the image.
        Glide.with(context).load(imgUrl).error(R.drawable.link_card_img_default).into(link_image);
        Glide.with(context).load(iconUrl).error(R.drawable.dialog_icon_alert).into(link_icon);
    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
    }



    @Override
    protected void onBubbleLongClick() {
        // The delete entry is always present and sits at position 0. The second entry is added for
        // admins or for messages this user sent.
        ArrayList<String> menuItems = new ArrayList<String>();
        menuItems.add("删除");
        if (EaseConstant.isAdmin || message.direct()!= EMMessage.Direct.RECEIVE){//是管理或者是自己发的消息
            menuItems.add("撤回");
        }
        // The popup and its menu are built only on the first long press and reused after that, so
        // the item list passed to initViews is the one from that first press.
        if (popupWindow == null) {
            popView = inflater.inflate(R.layout.layout_popupwindow, null);
            PopUpwindowLayout menusView = (PopUpwindowLayout) popView.findViewById(R.id.llayout_popupwindow);
            menusView.initViews(context, menuItems, false);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Measuring with an unspecified size gives the popup's natural width and height before
            // it is shown, and these are needed to centre it.
            popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // With a background set, the outside-touchable and focusable settings let a touch
            // elsewhere or the back key close the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            menusView.setClickListener(new PopUpwindowLayout.OnClickCallback() {
                @Override
                public void onItemClick(LinearLayout itemLayout, int row, int position) {
                    String conversationId = message.conversationId();
                    // Only position 0, the delete entry, has an action here. The message is
                    // removed from the local conversation, then the adapter is refreshed so the
                    // row disappears.
                    if (position == 0){
                        EMClient.getInstance().chatManager().getConversation(conversationId).removeMessage(message.getMsgId());
                        popupWindow.dismiss();
                        ((EaseMessageAdapter)adapter).refresh();
                    }
                }
            });
        }

        // A popup that is already open is closed first so it can be shown again at the new
        // position.
        if (popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        // Example: a title at x=100, y=500, a bubble 400 wide and a popup 200 wide and 80 high
        // give x = 100 + 200 - 100 = 200 and y = 500 - 80 = 420. The popup is centred half the
        // bubble's width right of the title's left edge, just above the title.
        int width = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();
        int[] location = new int[2];// 获取控件在屏幕的位置
        link_title.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation(bubble,
                Gravity.NO_GRAVITY, (location[0] + bubble.getWidth() / 2) - width
                        / 2, location[1] - height);// 设置弹窗位置
    }
}
