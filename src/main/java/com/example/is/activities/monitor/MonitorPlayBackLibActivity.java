/*
 * Playback screen that reuses the library playback activity and only fills in its hooks with login
 * data and title-bar styling. initOtherData copies the user and school fields from the login
 * result held by the application. initOtherView reads the navigation colour field that
 * initOtherData sets, so the colour check depends on the data hook having run first. getJumpIntent
 * builds the intent that opens this screen with a monitor item attached.
 */
package com.example.is.activities.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.ui.MonitorPlayBackActivity;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;

public class MonitorPlayBackLibActivity extends MonitorPlayBackActivity {
    private String userType;
    private String schoolID;
    private String schoolIP;
    private String userID;
    private String userRight;
    private String navicolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initOtherData() {
        //获取登陆实体bean信息
        LoginResultInfoBean loginResultInfoBean =  ((ISApplication) getApplication()).getLoginInfo();
        this.userType = loginResultInfoBean.getUserType();
        this.schoolID = loginResultInfoBean.getSchoolID();
        this.schoolIP = loginResultInfoBean.getSchoolIp();
        this.userID = loginResultInfoBean.getUserID();
        this.userRight = loginResultInfoBean.getUserRight();
        this.navicolor = loginResultInfoBean.getNavicolor();
    }

    @Override
    protected void initOtherView() {
        titleLayout.setBackgroundResource(R.drawable.bg_title);
        StatusBarUtil.initSystemBar(this, titleLayout);
        // Only a value containing "0x" is rewritten, e.g. "0x1E90FF" becomes "#1E90FF" and the
        // bg_title background is left as set. A null value or any other value replaces that
        // background with the fixed zhuangtailan colour.
        if(navicolor != null && navicolor.contains("0x")){
            navicolor = navicolor.replace("0x","#");
        }else{
            titleLayout.setBackgroundColor(UIUtils.getColor(this,R.color.zhuangtailan));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The item is put under the "item" key, so the receiving side must read that same key;
     * MonitorItem has to be Parcelable or Serializable for putExtra to accept it.
     */
    public static Intent getJumpIntent(Context context, MonitorItemJsonBean.MonitorItem item){
        Intent intent = new Intent(context, MonitorPlayBackLibActivity.class);
        intent.putExtra("item", item);
        return intent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
