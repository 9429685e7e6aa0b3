/*
 * Shows FriendListFragment under a title bar with a back button. onCreate looks up the views
 * before the system bar and initData use the title layout. initData then picks the title bar
 * colour from the login info and adds the fragment.
 */
package com.example.is.activities.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.fragments.FriendListFragment;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;

public class FriendListActivity extends BaseActivitySimple {
    private RelativeLayout layout;

    private String navicolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_title_and_frame);

        inintViews();
        StatusBarUtil.initSystemBar(this, layout);
        initData();
    }

    private void inintViews() {
        layout = findViewById(R.id.web_title_layout);
        TextView title = findViewById(R.id.title);
        ImageButton titleBack = findViewById(R.id.titleBack);

        title.setText(R.string.chat_my_friends);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        ISApplication instance = (ISApplication) getApplication();
        LoginResultInfoBean loginInfo = instance.getLoginInfo();
        if (loginInfo != null) {
            navicolor = loginInfo.getNavicolor();
        }
        // A colour string containing "0x" only has its prefix rewritten to "#". A missing login
        // info or any other value gives the title bar the default colour resource.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added inside onCreate only when no restored one is already in the container.
        if (manager.findFragmentById(R.id.frame_chat_friend) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            FriendListFragment friendListFragment = new FriendListFragment();
            transaction.add(R.id.frame_chat_friend, friendListFragment);
            transaction.commit();
        }
    }

    /**
     * Starts the screen as a plain activity, so nothing is returned to the caller.
     */
    public static void startFriendListActivity(Context context) {
        context.startActivity(new Intent(context, FriendListActivity.class));
    }
}
