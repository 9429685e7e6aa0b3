/*
 * Hosts PhoneContactFragment in R.id.frame_chat_friend and keeps its own title layout hidden.
 * onCreate runs findViews, initData and inintViews in that order, because inintViews needs both
 * the layout and selectSchoolId. The login fields and selectSchoolId are read from saved state or
 * from the application and Intent, and are written back in onSaveInstanceState. Of these, only
 * selectSchoolId is passed on to the fragment.
 */
package com.example.is.activities.myis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.fragments.PhoneContactFragment;
import com.obvalia.base.base.BaseActivitySimple;

public class PhonePersonMVPActivity extends BaseActivitySimple {
    private PhoneContactFragment mFragment;
    private RelativeLayout layout;

    /**
     * 登录用户信息
     */
    private String schoolIp;
    private String userId;
    private String userNmae;
    private String schoolId;
    private String userType;
    /**
     * Null when the activity was started with the one-argument StartPhonePersonActivity, and then
     * passed on to the fragment as null.
     */
    private String selectSchoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_title_and_frame);

        findViews();
        initData(savedInstanceState);
        inintViews();



    }

    /**
     * 查找控件
     */
    private void findViews() {
        layout = (RelativeLayout) findViewById(R.id.web_title_layout);
    }

    /**
     * 初始化控件
     */
    private void inintViews() {
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // rather than added a second time; its restored arguments stay as they were.
        mFragment = (PhoneContactFragment) getSupportFragmentManager().findFragmentById(R.id.frame_chat_friend);
        if (mFragment != null) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Only on a fresh start: the title layout is hidden and a new fragment is added, with
        // arguments needTitle and needBack both true plus selectSchoolId.
        mFragment = new PhoneContactFragment();

        layout.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_chat_friend, mFragment);
        transaction.commit();
        Bundle bundle=new Bundle();
        bundle.putBoolean("needTitle",true);
        bundle.putBoolean("needBack",true);
        bundle.putString("selectSchoolId",selectSchoolId);
        mFragment.setArguments(bundle);
    }

    /**
     * 初始化数据
     * @param savedInstanceState
     */
    private void initData(Bundle savedInstanceState) {
        // Saved state takes precedence; otherwise fields come from login info and the Intent, and
        // stay null when the login info is null.
        if (savedInstanceState != null) {
            schoolIp = savedInstanceState.getString("schoolIP");
            schoolId = savedInstanceState.getString("schoolID");
            userId = savedInstanceState.getString("userID");
            userNmae = savedInstanceState.getString("userName");
            userType = savedInstanceState.getString("userType");
            selectSchoolId = savedInstanceState.getString("selectSchoolId");

        } else {
            LoginResultInfoBean loginInfo= ((ISApplication)getApplication()).getLoginInfo();
            if (loginInfo != null){
                 schoolIp = loginInfo.getSchoolIp();
                schoolId = loginInfo.getSchoolID();
                userId = loginInfo.getUserID();
                userNmae = loginInfo.getUserName();
                userType =loginInfo.getUserType();
            }
            if (getIntent()!=null){
                selectSchoolId=getIntent().getStringExtra("selectSchoolId");
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All six values are written even when null, so a restore reads back exactly what was
        // held.
        outState.putString("schoolIP", schoolIp);
        outState.putString("schoolID", schoolId);
        outState.putString("userID", userId);
        outState.putString("userName", userNmae);
        outState.putString("userType", userType);
        outState.putString("selectSchoolId", selectSchoolId);
        super.onSaveInstanceState(outState);
    }

    /**
     * 跳转到本界面
     * @param context
     */
    public static void StartPhonePersonActivity(Context context) {
        Intent intent = new Intent(context, PhonePersonMVPActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转到本界面
     * @param context
     * @param selectSchoolId 指定学校
     */
    public static void StartPhonePersonActivity(Context context,String selectSchoolId) {
        Intent intent = new Intent(context, PhonePersonMVPActivity.class);
        intent.putExtra("selectSchoolId",selectSchoolId);
        context.startActivity(intent);
    }
}
