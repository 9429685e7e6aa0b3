/*
 * Shows the chat message list by hosting a ChatFragment under a shared title-and-frame layout
 * whose title bar is hidden. onCreate removes the window title before setting the content, then
 * initActivity runs inintViews, initData and the status-bar setup in that order, because the last
 * two both use the title layout that inintViews looks up. initData reads the navigation colour
 * from the application's login info and adds the fragment only when the frame is empty. The static
 * startChatActivity is the entry point and launches the screen from any non-null Context.
 */
package com.example.is.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.fragments.ChatFragment;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;

/**
 * 聊天消息列表界面
 */
public class ChatActivity extends BaseActivitySimple {

    //标题栏布局
    private RelativeLayout layout;
    //导航栏色值
    private String navicolor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before this call, because Android refuses window
        // features once content has been added.
        setContentView(R.layout.activity_title_and_frame);

        initActivity();
    }

    private void initActivity() {
        inintViews();
        initData();
        // This runs after inintViews, so the layout passed here is already found and set to GONE.
        StatusBarUtil.initSystemBar(this, layout);
    }

    private void inintViews() {
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        layout.setVisibility(View.GONE);

    }


    private void initData() {
        LoginResultInfoBean bean = ((ISApplication) getApplication()).getLoginInfo();
        if (bean != null) {
            navicolor = bean.getNavicolor();
        }
        // A value such as "0xFF3366" becomes "#FF3366" and the background is left untouched; any
        // other value, including null when there is no login info, gets the fixed colour resource.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        // After a configuration change the framework restores the earlier fragment into this
        // container, so checking first avoids stacking a second ChatFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_chat_friend) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();// 开启一个事务
            ft.add(R.id.frame_chat_friend, new ChatFragment());
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 聊天消息列表页
     *
     * @param context
     */
    public static void startChatActivity(Context context) {
        // A null context launches nothing and does not throw.
        if (context != null) {
            Intent in = new Intent(context, ChatActivity.class);
            context.startActivity(in);
        }
    }
}
