/*
 * Shows a red-packet chat message as a row and runs the flow for grabbing it. onSetUpView sizes
 * the bubble to 65% of the screen width. It reads local DBRedPacket records keyed by message id,
 * user id and school id to choose the grabbed or ungrabbed look, and sets a click that builds the
 * grab request from the message's custom params and the login info. snatchRedPacket either opens
 * the detail screen when a local record already exists, or shows a centred popup whose open button
 * spins, posts the request after one second and saves the outcome locally with state 1. A long
 * press shows a small menu popup above the bubble.
 */
package com.example.is.utils.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.chat.RedPacketDetailActivity;
import com.example.is.bean.jsonbean.GrabRedPacketDetailJsonBean;
import com.example.is.bean.jsonbean.GrabRedPacketJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.ui.HongbaoAnimation;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.bean.dbbean.DBRedPacket;
import com.obvalia.base.db.DBHelper;
import com.obvalia.base.db.RedPacketDao;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.obvalia.isptchat.EaseConstant;
import com.obvalia.isptchat.adapter.EaseMessageAdapter;
import com.obvalia.isptchat.widget.PopUpwindowLayout;
import com.obvalia.isptchat.widget.chatrow.EaseChatRow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onSetUpView and onBubbleLongClick use the view fields that onFindViewById fills, so those
 * lookups must have run before either is called.
 */
public class EaseChatRowRedPacketMessage extends EaseChatRow{
    private ImageView imageView;
    private TextView contentView;
    private LinearLayout bubbleLayout;
    private RelativeLayout bgLayout;
    /**
     * This is the long-press menu. It is built on the first long press and reused after that,
     * unlike the grab popup, which is created fresh on each click.
     */
    private PopupWindow popupWindow;
    /**
     * Kept from the constructor and used for the application object, string and colour resources,
     * the database session and window attributes.
     */
    private Activity mActivity;
    /**
     * Content of the long-press menu. It is measured once when created, and that size is used to
     * place the menu on every later show.
     */
    private View popView;

    public EaseChatRowRedPacketMessage(Activity activity, EMMessage message, int position, BaseAdapter adapter) {
        super(activity, message, position, adapter);
        mActivity=activity;
    }

    @Override
    protected void onInflateView() {
        // Received messages get the received layout, and every other direction gets the sent
        // layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_red_packet : R.layout.ease_row_sent_red_packet, this);
    }

    @Override
    protected void onFindViewById() {
        bubbleLayout = (LinearLayout) findViewById(R.id.bubble);
        contentView = (TextView) findViewById(R.id.hongbao_content);
        bgLayout = (RelativeLayout) findViewById(R.id.bg_red_view);
        imageView = (ImageView) findViewById(R.id.hongbao_logo);
    }

    @Override
    protected void onSetUpView() {
        ViewGroup.LayoutParams layoutParams = bubbleLayout.getLayoutParams();
        // The cast assumes the bubble sits in a RelativeLayout; a different parent would throw
        // ClassCastException here.
        RelativeLayout.LayoutParams pa = (RelativeLayout.LayoutParams) layoutParams;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager m = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives a bubble 702 px wide.
        pa.width = (int) (dm.widthPixels * 0.65);
        LoginResultInfoBean loginInfo = ((ISApplication) mActivity.getApplication()).getLoginInfo();
        String userId = loginInfo.getUserID();
        String schoolId = loginInfo.getSchoolID();
        // Finds the records for this message that belong to the logged-in user and school; the
        // same query with request values decides in snatchRedPacket whether to open the popup at
        // all.
        List<DBRedPacket> dbRedPackets = ISApplication.getDaoSession(mActivity)
                .queryBuilder(DBRedPacket.class)
                .where(
                        RedPacketDao.Properties.msgid.eq(String.valueOf(message.getMsgId())),
                        RedPacketDao.Properties.userid.eq(userId),
                        RedPacketDao.Properties.schoolid.eq(schoolId)
                )
                .orderAsc(RedPacketDao.Properties.id)
                .list();
        // Any record with state 1 marks the packet as grabbed. If records exist but none has state
        // 1, neither branch runs, and the views keep the background, text and icon they already
        // had.
        if(dbRedPackets != null && dbRedPackets.size() > 0){
            boolean isGrabed = false;
            for(DBRedPacket packet:dbRedPackets){
                if(packet.getState() == 1){
//                    已抢
                    isGrabed = true;
                    break;
                }
            }
            if(isGrabed){
               bgLayout.setBackgroundResource(R.drawable.shape_hongbao_red_read);
               contentView.setText(mActivity.getString(R.string.chat_hongbao_is_grabed));
               imageView.setImageResource(R.drawable.chat_icon_layout_null);
            }
        }else {
//            未抢
            bgLayout.setBackgroundResource(R.drawable.shape_hongbao_red_unread);
            contentView.setText(mActivity.getString(R.string.chat_grab_hongbao));
            imageView.setImageResource(R.drawable.chat_icon_layout_have);
        }

        // The grab request is assembled at click time, so it uses whatever login info the
        // application holds at that moment.
        bubbleLayout.setOnClickListener(v -> {
            EMCustomMessageBody messageBody = (EMCustomMessageBody) message.getBody();
            Map<String, String> params = messageBody.getParams();
            // These values come from the custom message body's params map; a missing key yields
            // null, which later becomes the text "null" through String.valueOf.
            String senduserphoto = params.get("senderPhoto");
            String senduserid = params.get("senderID");
            String sendusername = params.get("senderName");
            String redpacketID = params.get("redpacketID");
            LoginResultInfoBean logoninfo = ((ISApplication) mActivity.getApplication()).getLoginInfo();
            Map<String,Object> requestMap = new HashMap<>();
            requestMap.put("rp_id",redpacketID);
            requestMap.put("userid",logoninfo.getUserID());
            requestMap.put("username",logoninfo.getChatName());
            requestMap.put("sl_id",logoninfo.getSchoolID());
            requestMap.put("sl_name",logoninfo.getSchoolName());
            requestMap.put("userphoto",logoninfo.getChatPhoto());
            requestMap.put("senduserid",senduserid);
            requestMap.put("senduserphoto",senduserphoto);
            requestMap.put("sendusername",sendusername);
            // The endpoint is the school server address followed by the grab method path from
            // string resources.
            String URL = logoninfo.getSchoolIp() + mActivity.getString(R.string.method_grab_hongbao);
            // The dismiss listener refreshes the adapter so the row is redrawn from the database,
            // which by then may hold a state 1 record. It also undoes the 0.5 dimming applied when
            // the popup is shown.
            PopupWindow hongbaoWindow = new PopupWindow(mActivity);
            //拆开红包项
            hongbaoWindow.setOnDismissListener(()->{
                //..点击空白销毁视图
                adapter.notifyDataSetChanged();
                backgroundAlpha(mActivity,1f);
            });
            // When a local record already exists, snatchRedPacket returns before showing this
            // popup, so the dismiss listener never fires.
            snatchRedPacket(hongbaoWindow,URL,requestMap);
        });
    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onBubbleLongClick() {
        // Delete is always the first entry, which is why the click handler below treats index 0 as
        // delete.
        ArrayList<String> mlist = new ArrayList<>();
        mlist.add("删除");
        // The withdraw entry is added only for admins or for messages that were not received.
        if (EaseConstant.isAdmin || message.direct() != EMMessage.Direct.RECEIVE) {
            mlist.add("撤回");
        }
        // The list is applied only when the popup is first built, so a later change to
        // EaseConstant.isAdmin does not change an existing row's menu.
        if (popupWindow == null) {
            popView = inflater.inflate(R.layout.layout_popupwindow, null);
            PopUpwindowLayout llayout = (PopUpwindowLayout) popView.findViewById(R.id.llayout_popupwindow);
            llayout.initViews(context, mlist,false);
            //创建PopupWindow对象，其中：
            // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
            // 第三个参数是PopupWindow的高度
            popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Measuring with unspecified specs gives the content's natural size, which the
            // placement below depends on.
            popView.measure(0, 0);
            //设置PopupWindow的背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            //设置PopupWindow是否能响应外部点击事件
            popupWindow.setOutsideTouchable(true);
            //设置PopupWindow是否能响应点击事件
            popupWindow.setFocusable(true);
            // Only index 0 acts here: it removes the message from its conversation by id, closes
            // the menu and refreshes the adapter.
            llayout.setClickListener((positon, serialnumber, msg) -> {
                String tousername = message.conversationId();
                // 删除
                if (msg == 0) {
                    EMClient.getInstance().chatManager().getConversation(tousername).removeMessage(message.getMsgId());
                    popupWindow.dismiss();
                    ((EaseMessageAdapter) adapter).refresh();
                }
            });
        }
        // Closes a menu left open from an earlier press before showing it again.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        int with = popView.getMeasuredWidth();
        int height = popView.getMeasuredHeight();
        int[] locations = new int[2];
        bgLayout.getLocationOnScreen(locations);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The menu is centred over the bubble with its bottom edge at the top of bgLayout. For
        // example, bgLayout at (100, 800), a 400 px bubble and a 200×80 menu give x = 100 + 200 −
        // 100 = 200 and y = 800 − 80 = 720.
        popupWindow.showAtLocation(bubbleLayout, Gravity.NO_GRAVITY,
                (locations[0] + bubbleLayout.getWidth() / 2) - with / 2, locations[1] - height);
    }


    /***
     * 抢红包流程
     * */
    private void snatchRedPacket(PopupWindow popupWindow,String url,Map<String,Object> requestMap) {
        // Same lookup as onSetUpView, but keyed by the request's userid and sl_id. The list is
        // also kept for the success callback below.
        List<DBRedPacket> dbRedPackets = ISApplication.getDaoSession(mActivity)
                .queryBuilder(DBRedPacket.class)
                .where(
                        RedPacketDao.Properties.msgid.eq(String.valueOf(message.getMsgId())),
                        RedPacketDao.Properties.userid.eq(requestMap.get("userid")),
                        RedPacketDao.Properties.schoolid.eq(requestMap.get("sl_id"))
                )
                .orderAsc(RedPacketDao.Properties.id)
                .list();
        // Any local record means this user has already opened the packet. The detail screen for
        // the first record's rpid opens instead, and no popup or request follows.
        if(dbRedPackets != null && dbRedPackets.size() > 0){
                DBRedPacket packet = dbRedPackets.get(0);
                RedPacketDetailActivity.startRedPacketDetailActivity(mActivity,packet.getRpid());
                return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixel = dm.widthPixels;

        // Inflated without a parent; its final size comes from the width and height set on the
        // popup below.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_chai_hongbao_pop, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon_chai_view);
        TextView textView = (TextView) view.findViewById(R.id.close_hongbao_view);
        ISAvatarImageView headView = (ISAvatarImageView) view.findViewById(R.id.head_hongbao_view);
        TextView nameView = (TextView) view.findViewById(R.id.name_hongbao_view);
        TextView tagView = (TextView) view.findViewById(R.id.tag_ungarb_view);
        TextView greetingView = (TextView) view.findViewById(R.id.greeting_view);
        TextView yuanView = (TextView) view.findViewById(R.id.textview_yuan);
        TextView gotoDetailView = (TextView) view.findViewById(R.id.goto_detail_view);

        // The sender's user type, derived from senderID, picks the badge colour drawn with the
        // avatar.
        String userType = IsStringUtil.getUserType(String.valueOf(requestMap.get("senduserid")));
        int badgeColorByUserType = IsStringUtil.getBadgeColorByUserType(mActivity, userType);
        UserHeadBean userHeadBean = new UserHeadBean(String.valueOf(requestMap.get("senduserid")), String.valueOf(requestMap.get("sendusername")), String.valueOf(requestMap.get("senduserphoto")), "", badgeColorByUserType);
        ImageViewSetUtil.setISUserAvater(mActivity, headView, userHeadBean);
        nameView.setText(String.valueOf(requestMap.get("sendusername")));
//        自己查看自己的红包则显示
        boolean isOwner = (requestMap.get("sl_id") + "_" + requestMap.get("userid")).toLowerCase().equals(message.getFrom().toLowerCase());
        if(isOwner){
            gotoDetailView.setVisibility(View.VISIBLE);
        }
        //拆红包Button适配
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // v is the popup height, 80% of the screen width times 740/536. The open button's side is
        // 25% of v and its top margin is 60% of v. On a 1080 px screen, v ≈ 1192.8, so the button
        // is 298 px square with a 715 px top margin.
        if (params == null) {
            double v = (double) widthPixel * 0.8 * 740.0 / 536.0;
            params = new RelativeLayout.LayoutParams((int) (v * 0.25), (int) (v * 0.25));
            params.setMargins(0, (int) (v * 0.6), 0, 0);
        } else {
            double v = (double) widthPixel * 0.8 * 740.0 / 536.0;
            params.setMargins(0, (int) (v * 0.6), 0, 0);
            params.height = params.width = (int) (v * 0.25);
        }
        imageView.setLayoutParams(params);
        // Closing fires the dismiss listener set by the caller, which refreshes the list and
        // restores the window alpha.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Opens details for the request's rp_id whether or not the popup was still showing.
        gotoDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();}
                RedPacketDetailActivity.startRedPacketDetailActivity(mActivity,String.valueOf(requestMap.get("rp_id")));
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once when FastDoubleClickUtil.fastDoubleClick() is true, so a quick
                // second tap does not post another grab request.
                if (FastDoubleClickUtil.fastDoubleClick()) {
                    return;
                }
//                打开红包NetServiceRequest
                float centerX = v.getWidth() / 2.0f;
                float centerY = v.getHeight() / 2.0f;
//开红包动画
                HongbaoAnimation animation = new HongbaoAnimation(HongbaoAnimation.ROTATE_Y, 360, 0, centerX, centerY, 0);
                animation.setDuration(800);
                animation.setInterpolator(new LinearInterpolator());
                animation.setFillAfter(true);
                // The animation repeats without end; only v.clearAnimation in onFinish stops it.
                animation.setRepeatCount(Animation.INFINITE);
                v.startAnimation(animation);
                // The Handler is made on the click's thread, so the request starts there one
                // second after the spin begins. The UI updates in the callbacks touch these views
                // directly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ISHttpUtils.post(url, null, requestMap, new CommonHttpCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                // Stays "0.00" unless rpd_money is a positive float string. For
                                // example, "1.5" is formatted to "1.50", while "0" or "abc" keep
                                // "0.00".
                                String money = "0.00";
                                Gson gson = new Gson();
                                GrabRedPacketJsonBean grabRedPacketJsonBean = gson.fromJson(response, GrabRedPacketJsonBean.class);
                                boolean flag = grabRedPacketJsonBean.isFlag();
                                // A true flag shows the amount with the yuan label. A false flag
                                // shows the no-packet text and hides the label. Both cases hide
                                // the open button and tag and show the detail link.
                                if (flag) {
//                                    已抢
                                    GrabRedPacketDetailJsonBean redPacketDetail = grabRedPacketJsonBean.getRedPacketDetail();
                                    imageView.setVisibility(View.GONE);
                                    tagView.setVisibility(View.GONE);
                                    greetingView.setVisibility(View.VISIBLE);
                                    if (BaseStringUtil.strIsPositiveFloat(redPacketDetail.getRpd_money())) {
                                        double e = Double.parseDouble(redPacketDetail.getRpd_money());
                                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                        money = decimalFormat.format(e);
                                    }
                                    greetingView.setText(money);
                                    int color = mActivity.getResources().getColor(R.color.hongbao_text_yellow);
                                    greetingView.setTextColor(color);
                                    yuanView.setVisibility(View.VISIBLE);
                                    gotoDetailView.setVisibility(View.VISIBLE);
                                } else {
                                    imageView.setVisibility(View.GONE);
                                    tagView.setVisibility(View.GONE);
                                    greetingView.setVisibility(View.VISIBLE);
                                    greetingView.setText(mActivity.getString(R.string.chat_have_not_redpacket));
                                    int color = mActivity.getResources().getColor(R.color.hongbao_text_yellow);
                                    greetingView.setTextColor(color);
                                    yuanView.setVisibility(View.GONE);
                                    gotoDetailView.setVisibility(View.VISIBLE);
                                }
//                                手动更新db
                                if(dbRedPackets != null && dbRedPackets.size() > 0){
                                  for(DBRedPacket packet:dbRedPackets){
                                      packet.setState((long) 1);
                                      DBHelper.getInstance(mActivity).addRedPacket(packet);
                                  }
                                }else {
                                    // On a false flag, money is still "0.00", so that is what gets
                                    // stored.
                                    DBRedPacket packet = new DBRedPacket(
                                            String.valueOf(message.getMsgId()),
                                            String.valueOf(requestMap.get("rp_id")),
                                            money,
                                            (long) 1,
                                            String.valueOf(requestMap.get("userid")),
                                            String.valueOf(requestMap.get("sl_id"))
                                    );
                                    DBHelper.getInstance(mActivity).addRedPacket(packet);
                                }
                            }

                            @Override
                            public void onFail(String Message, String json) {
                                // Shows the failure message passed to the callback.
                                ToastUtil.showToast(mActivity, Message);
                            }

                            @Override
                            public void onFail(int error, String errorMsg) {
                                ToastUtil.showToast(mActivity, error);
                            }

                            @Override
                            public void onFinish() {
                                // Stops the spin started before the request; a failure leaves the
                                // open button visible, so it can be tapped again.
                                v.clearAnimation();
                            }

                            @Override
                            public void onCancelled() {

                            }

                            @Override
                            public void onProgress(double progress) {

                            }
                        });
                    }
                }, 1000);
            }
        });
        // The popup is 80% of the screen width, and its height keeps the 740:536 ratio that v
        // above assumes. On a 1080 px screen it is 864 × 1192 px.
        popupWindow.setContentView(view);
        double width = (double) widthPixel * 0.8;
        popupWindow.setWidth((int) width);
        popupWindow.setHeight((int) (width * 740.0 / 536.0));
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Shown centred over the row's root view, with the activity window then dimmed to half
        // opacity.
        popupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        backgroundAlpha(mActivity,0.5f);
    }
    /*
     * 透明度
     * */
    private void backgroundAlpha(Activity activity, float alpha) {
        // Changes the whole activity window's alpha: 0.5 while the grab popup is open and 1 again
        // when it is dismissed.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Nothing refreshes here; the grabbed state is re-read from the database on each onSetUpView.
     */
    @Override
    protected void onViewUpdate(EMMessage msg) {

    }
}
