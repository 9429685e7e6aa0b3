/*
 * Shows every chat group by placing a ChatGroupListFragment in a shared title-and-frame layout,
 * with a title and a back button that closes the screen. onCreate removes the window title before
 * setting the content, then calls inintViews before the status-bar setup and initData, because
 * both of those use the title layout that inintViews finds. Nothing assigns navicolor, so initData
 * always gives the title bar the fixed colour resource. The fragment is added only when the frame
 * is empty, so a recreated activity keeps the restored one. startChatGroupListActivity launches
 * the screen and needs a non-null context, since it calls startActivity on it directly.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.example.is.R;
import com.example.is.fragments.ChatGroupListFragment;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.base.BaseActivitySimple;

/**
 * 聊天所有群列表界面
 */
public class ChatGroupListActivity extends BaseActivitySimple {

    //标题栏布局
    private RelativeLayout layout;
    //导航栏色值
    private String navicolor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_title_and_frame);

        inintViews();
        StatusBarUtil.initSystemBar(this, layout);
        initData();
    }

    private void inintViews() {
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
        TextView title = (TextView) findViewById(R.id.title);
        ImageButton back = (ImageButton) findViewById(R.id.titleBack);

        title.setText(R.string.chat_all_group);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(getResources().getColor(R.color.zhuangtailan));
        }

        // Skipping the add when a fragment is already present prevents a duplicate list after a
        // rotation.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_chat_friend) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();// 开启一个事务
            ft.add(R.id.frame_chat_friend, new ChatGroupListFragment());
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 聊天所有群列表
     *
     * @param context
     */
    public static void startChatGroupListActivity(Context context) {
        // No null check is made here, so the caller must pass a live context.
        Intent in = new Intent(context, ChatGroupListActivity.class);
        context.startActivity(in);
    }
}
