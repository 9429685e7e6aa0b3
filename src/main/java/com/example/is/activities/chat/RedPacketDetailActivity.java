/*
 * Shows one red packet: who sent it, whether and how much the current user received, and the list
 * of everyone who grabbed it. onCreate looks up the views, reads the packet id from the intent
 * and, if one is present, calls getDetails with a URL and parameters built from the login info.
 * The reply comes back through setRpDetails, which fills the header, the received amount, the
 * summary line and the list. With an empty id no request is made, and the views keep their layout
 * defaults.
 */
package com.example.is.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.GrabRPDetailsAdapter;
import com.example.is.bean.jsonbean.RedPacketDetailJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.UserHeadBean;
import com.example.is.presenter.RedPacketDetailPresenter;
import com.example.is.utils.ui.ISAvatarImageView;
import com.example.is.utils.ui.ImageViewSetUtil;
import com.example.is.view.IRedPacketDetailView;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.NaviBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseMVPActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedPacketDetailActivity extends BaseMVPActivity<IRedPacketDetailView, RedPacketDetailPresenter> implements IRedPacketDetailView {

    ImageButton titleBack;
    TextView title;
    LinearLayout layout;
    ISAvatarImageView userHeadImage;
    TextView userNameText;
    TextView grabNumText;
    TextView textviewYuan;
    TextView hbCountMoneyText;
    ListView grabListView;
    TextView saveMoneyText;

    private String userID;
    /**
     * The same key is written by startRedPacketDetailActivity and read in onCreate.
     */
    private static final String INTENT_RP_ID = "rp_id";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_hongbao_details);
        //状态栏颜色
        NaviBarUtil.initSystemBarWithColor(this, R.color.hongbao_bg_red, true);
        findViews();
        initViews();

        String rp_id = getIntent().getStringExtra(INTENT_RP_ID);
        // Without a packet id there is nothing to load, so the screen shows only the title bar set
        // up above.
        if (IsStringUtil.isEmpty(rp_id)) {
            return;
        }
        ISApplication instance = (ISApplication) getApplication();
        LoginResultInfoBean loginInfo = instance.getLoginInfo();
        String schoolUrl = loginInfo.getSchoolIp();
        String schoolID = loginInfo.getSchoolID();
        userID = loginInfo.getUserID();
        // The endpoint is the school server address followed by a method path from the string
        // resources.
        String reqURL = schoolUrl + this.getString(R.string.method_hongbao_details);
        Map<String, Object> params = new HashMap<>();
        params.put("rp_id", rp_id);
        params.put("sl_id", schoolID);
        params.put("userid", userID);
        p.getDetails(reqURL, params);
    }

    private void findViews() {
        titleBack = findViewById(R.id.titleBack);
        title = findViewById(R.id.title);
        layout = findViewById(R.id.title_layout);
        userHeadImage = findViewById(R.id.user_head_image);
        userNameText = findViewById(R.id.user_name_text);
        grabNumText = findViewById(R.id.grab_num_text);
        textviewYuan = findViewById(R.id.textview_yuan);
        hbCountMoneyText = findViewById(R.id.hb_count_money_text);
        grabListView = findViewById(R.id.grab_list_view);
        saveMoneyText = findViewById(R.id.save_money_text);
    }

    private void initViews() {
        title.setText("ischool" + getString(R.string.attach_red_packet));
        layout.setBackgroundColor(UIUtils.getColor(this, R.color.hongbao_bg_red));

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketDetailActivity.this.finish();
            }
        });
    }

    @Override
    public RedPacketDetailPresenter createPersenter() {
        return new RedPacketDetailPresenter();
    }

    public static void startRedPacketDetailActivity(Context context, String rpId) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra(INTENT_RP_ID, rpId);
        context.startActivity(intent);
    }

    @Override
    public void setRpDetails(RedPacketDetailJsonBean.AllRedpacketBean allRedpacketBean, ArrayList<RedPacketDetailJsonBean.GrabRedpacketBean> grabRedpacketBean, RedPacketDetailJsonBean.RedPacketDetail details) {
        //判断用户角色
        String userType = IsStringUtil.getUserType(allRedpacketBean.getUserid());
        int userBadge = IsStringUtil.getBadgeColorByUserType(this, userType);
        UserHeadBean headBean = new UserHeadBean(allRedpacketBean.getUserid(), allRedpacketBean.getUsername(), allRedpacketBean.getUserphoto(), userType, userBadge);
        ImageViewSetUtil.setISUserAvaterWithoutLogo(this, userHeadImage, headBean);
        userNameText.setText(allRedpacketBean.getUsername());

        //判断是否领取过
        if (null == details || !BaseStringUtil.strIsPositiveFloat(details.getRpd_money())) {
            //未领取过
            textviewYuan.setVisibility(View.INVISIBLE);
            grabNumText.setVisibility(View.INVISIBLE);
            saveMoneyText.setText(R.string.chat_redpacket_isnot_got);
        } else {//已经领取
            double rpdMoney = Double.parseDouble(details.getRpd_money());
            textviewYuan.setVisibility(View.VISIBLE);
            grabNumText.setVisibility(View.VISIBLE);
            // Always shows two decimals: 1.5 becomes "1.50" and 3 becomes "3.00".
            DecimalFormat df = new DecimalFormat("0.00");
            grabNumText.setText(df.format(rpdMoney));
            saveMoneyText.setText(R.string.chat_redpacket_is_got);
        }
        //显示红包简介
        String hbCountMoney = grabRedpacketBean.size() + getString(R.string.chat_redpacket_received_people)
                + allRedpacketBean.getRp_money() + getString(R.string.chat_redpacket_received_money);
        hbCountMoneyText.setText(hbCountMoney);

        //显示详细列表
        GrabRPDetailsAdapter adapter = new GrabRPDetailsAdapter(this, grabRedpacketBean);
        grabListView.setAdapter(adapter);
    }
}
