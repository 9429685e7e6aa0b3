/*
 * Shows a list of debug URL entries in a ListView, taken from the DataHolder singleton's debug URL
 * list. The title bar falls back to a default colour when the logged-in user's navigation colour
 * is missing or lacks "0x". onCreate reads the list once. onNewIntent re-reads it and swaps in a
 * new adapter, so the list is rebuilt when the activity is handed a new intent. Closing the screen
 * clears the static pending-share fields in ChatShareUtil.
 */
package com.example.is.activities.tool;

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
import com.example.is.adapter.DebugUrlAdapter;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.utils.DebugUrlBean;
import com.example.is.utils.chat.ChatShareUtil;
import com.example.is.utils.tool.DataHolder;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;

import java.util.List;

public class DebugUrlActivity extends BaseActivitySimple {
    private LinearLayout layout;
    private ImageButton backBtn;
    private ListView listView;
    private List<DebugUrlBean> urlList;

    private TextView title;
    private String navicolor;
    private DebugUrlAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_debug_url);
        // Views are looked up first, because inintViews uses them; initData must fill urlList
        // before the adapter is built from it.
        findViews();
        initData();
        inintViews();
        adapter = new DebugUrlAdapter(urlList, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A fresh DebugUrlAdapter is created rather than notifying the old one, because the old
        // adapter still holds the previous list reference.
        urlList = DataHolder.getInstance().getDebugUrlList();
        adapter = new DebugUrlAdapter(urlList, this);
        listView.setAdapter(adapter);
        super.onNewIntent(intent);
    }

    private void findViews() {
        layout = findViewById(R.id.title_layout);
        backBtn = findViewById(R.id.titleBack);
        listView = findViewById(R.id.list_debug);
        title = findViewById(R.id.title);
    }

    private void initData() {
        // Expects login info to have been stored on the application; its navigation colour and
        // nothing else from it is used here.
        LoginResultInfoBean bean = ((ISApplication)getApplication()).getLoginInfo();
        navicolor = bean.getNavicolor();
        urlList = DataHolder.getInstance().getDebugUrlList();
    }

    private void inintViews() {
        title.setText("调试url");
        StatusBarUtil.initSystemBar(this, layout);
        // Only a value containing "0x" keeps the view's own background; null or any other form
        // gets the R.color.zhuangtailan background.
        if (navicolor == null || !navicolor.contains("0x")) {
            layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        } else {
            navicolor = navicolor.replace("0x", "#");
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Resets the ChatShareUtil static flag and message fields to false and empty strings when
        // this screen is destroyed.
        ChatShareUtil.NEED_SEND_TO_CHAT =false;
        ChatShareUtil.MSG_TYPE_NEED_SEND="";
        ChatShareUtil.MSG_DATA_NEED_SEND="";
        super.onDestroy();
    }

    public static void startDebugActivity(Context context) {
        if(context != null) {
            Intent intent = new Intent(context, DebugUrlActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context such as the
            // application; a null context silently does nothing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
