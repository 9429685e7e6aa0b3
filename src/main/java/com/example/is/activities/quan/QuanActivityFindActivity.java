/*
 * Search entry screen that offers three ways into QuanActivitiesListActivity. From the login info
 * it keeps only the title-bar colour. A typed keyword opens the list with range "1". The school
 * row opens it with an empty title and range "0", and the all row opens it with an empty title and
 * range "1". No results are fetched here; the list screen runs the query.
 */
package com.example.is.activities.quan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.view.IQuanActivityView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.EdittextWithFindBtn;
import com.obvalia.base.base.BaseActivitySimple;

public class QuanActivityFindActivity extends BaseActivitySimple implements IQuanActivityView{

    private String navicolor;

    //返回按钮
    private ImageButton backView;
    private TextView titleView;

    private LinearLayout titleLayout;//标题栏

    private EdittextWithFindBtn findEditText;
    private RelativeLayout schoolActivityLayout, allActivityLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_quan_activity);

        findViews();
        initData();
        initView();
    }

    private void findViews() {
        backView = findViewById(R.id.titleBack);
        titleView = findViewById(R.id.title);
        titleLayout = findViewById(R.id.title_layout);

        findEditText = findViewById(R.id.input_filter_edit);
        schoolActivityLayout = findViewById(R.id.layout_school_activity);
        allActivityLayout = findViewById(R.id.layout_all_activity);
    }

    private void initData() {
        LoginResultInfoBean resultInfo = ((ISApplication) getApplication()).getLoginInfo();
        resultInfo.getSchoolID();
        resultInfo.getUserName();
        navicolor = resultInfo.getNavicolor();
        resultInfo.getUserType();
        resultInfo.getUserImage();
        resultInfo.getSchoolIp();
    }

    private void initView() {
        titleView.setText(R.string.bt_find);
        StatusBarUtil.initSystemBar(this, titleLayout);
        // A navicolor containing "0x" is rewritten into "#" form; otherwise the title bar uses the
        // default colour resource.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            titleLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findEditText.setClickListener(new EdittextWithFindBtn.IClickListener() {
            @Override
            public void findBean() {
                // The text is checked with IsStringUtil.isEmpty, so an empty search shows a prompt
                // toast instead of opening the list. The same text is read again when the list
                // screen is started.
                String content = findEditText.getText().toString();
                if (IsStringUtil.isEmpty(content)) {
                    showToastMsg(R.string.enter_keywords_to_find);
                } else {
                    QuanActivitiesListActivity.startActivity(QuanActivityFindActivity.this, findEditText.getText().toString(), "1");
                }
            }
        });

        schoolActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row passes an empty title with range "0". The all-activity row below passes
                // range "1", the same range a keyword search uses.
                QuanActivitiesListActivity.startActivity(QuanActivityFindActivity.this, "", "0");
            }
        });

        allActivityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanActivitiesListActivity.startActivity(QuanActivityFindActivity.this, "", "1");
            }
        });
    }

    @Override
    protected void onPause() {
        // The soft keyboard is hidden when the screen is left, but only if some view holds focus.
        // Any exception is only printed, so super.onPause still runs.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(getCurrentFocus()!=null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    //跳转
    public static void startFindActivity(Context context) {
        // No extras are sent; this screen needs nothing beyond the application's login info.
        Intent intent = new Intent(context, QuanActivityFindActivity.class);
        context.startActivity(intent);
    }
}
