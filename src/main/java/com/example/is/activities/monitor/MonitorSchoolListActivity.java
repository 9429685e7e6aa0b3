/*
 * Shows the schools returned for the logged-in user and opens a monitor list for the school the
 * user taps. onCreate binds the views and reads the launch extras, then loads the login fields and
 * may post a request for the school list. A successful, non-empty response fills
 * monitorSchoolList, and setMonitorUI then builds the rows and the click handling. Without a
 * monitortype extra, a dialog asks for a monitor type; with one, that type is passed straight on.
 * The needFirstGroup extra picks which list activity is started.
 */
package com.example.is.activities.monitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.webservice.SchoolJsonBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class MonitorSchoolListActivity.
 */
public class MonitorSchoolListActivity extends BaseActivitySimple {
    /**
     * 监控列表.
     */
    private ListView monitorListView;

    /**
     * The Constant MONITOR_TYPE_ALL.
     */
    private static final String MONITOR_TYPE_ALL = "all";

    /**
     * The Constant MONITOR_TYPE_ANFANG.
     */
    private static final String MONITOR_TYPE_ANFANG = "2";

    private static final String MONITOR_TYPE_CLASS = "0";
    /**
     * The Constant MONITOR_TYPE_CONSTRUCTION.
     */
    private static final String MONITOR_TYPE_CONSTRUCTION = "3";

    /**
     * The monitor list.
     */
    private ArrayList<SchoolJsonBean.School> monitorSchoolList;

    /**
     * Login school ID, sent as the eduschoolid parameter of the school-list request.
     */
    private String schoolID;

    /**
     * Base address that the school-list method path is appended to.
     */
    private String schoolIP;

    /**
     * Login user ID; its length decides whether the list is fetched at all.
     */
    private String userID;

    /**
     * The monito type string.
     */
    private String[] monitoTypeString;

    /**
     * The monitor type.
     */
    private String[] monitorType;

    /**
     * 用于区分监控视频的进入方式
     */
    private String webMonitorType;

    /**
     * 是否需要第一层节点
     */
    private boolean needFirstGroup;

    /**
     * The linear layout.
     */
    private RelativeLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.monitor_list_layout);
        // Views and extras are set up before the request below, because the asynchronous success
        // path uses monitorListView, webMonitorType and needFirstGroup.
        findViewById();
        initData();
        //获取登陆实体bean信息
        LoginResultInfoBean loginResultInfoBean =  ((ISApplication) getApplication()).getLoginInfo();
        schoolID = loginResultInfoBean.getSchoolID();
        userID = loginResultInfoBean.getUserID();
        String navicolor = loginResultInfoBean.getNavicolor();
        schoolIP = loginResultInfoBean.getSchoolIp();
        // The school list is requested only when the user ID is exactly four characters long.
        // Otherwise no adapter is ever set and the list stays blank.
        if(userID.length() == 4) {
            getEduSchoolList();
        }
        StatusBarUtil.initSystemBar(this, linearLayout);
        // Same colour rule as the playback screen: a value containing "0x" is only rewritten, and
        // anything else, including null, gets the fixed zhuangtailan title colour.
        if (navicolor != null && navicolor.contains("0x")){
            navicolor = navicolor.replace("0x", "#");
        }else {
            linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }
    }

    /**
     * Find view by id.
     */
    private void findViewById() {
        linearLayout = (RelativeLayout) findViewById(R.id.title_layout);
        TextView title = ((TextView) findViewById(R.id.title));
        monitorListView = ((ListView) findViewById(R.id.monitorList));
        title.setText(R.string.myis_schoolist);
        ((ImageButton) findViewById(R.id.titleBack)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化数据.
     */
    private void initData(){
        // Dialog labels. The first four line up by index with monitorType, and the fifth, cancel,
        // has no matching type code.
        monitoTypeString = new String[]{getString(R.string.all), getString(R.string.monito_anfang),
                getString(R.string.monitor_class),
                getString(R.string.monitor_project), getString(R.string.cancel)};

        // Type codes handed to the list screens, in the same order as the labels above: index 0
        // "all", 1 "2", 2 "0", 3 "3".
        monitorType = new String[]{"all","2","0","3"};
        Intent intent = getIntent();
        if (intent != null){
            // needFirstGroup defaults to false when the extra is absent; webMonitorType stays
            // null.
            webMonitorType = intent.getStringExtra("monitortype");
            needFirstGroup = intent.getBooleanExtra("needFirstGroup", false);
        }
    }

    /**
     * 获取学校列表.
     */
    private void getEduSchoolList() {
        String url = schoolIP + getString(R.string.method_monitor_get_school_list);
        Map<String,Object> map = new HashMap<>();
        map.put("userid",userID);
        map.put("eduschoolid",schoolID);

        // Posts userid and eduschoolid as form data. Only onSuccess and the two onFail variants
        // act; the other callbacks do nothing.
        ISHttpUtils.post(url, null,map,new CommonHttpCallback<String>(){
            @Override
            public void onSuccess(String result) {
                SchoolJsonBean schoolJsonBean = new Gson().fromJson(result,SchoolJsonBean.class);
                // A null or empty list shows the "no school" toast and leaves any earlier list and
                // adapter as they were.
                if (schoolJsonBean.getList() != null && schoolJsonBean.getList().size() > 0){
                    monitorSchoolList = schoolJsonBean.getList();
                    setMonitorUI();
                }else{
                    showToastMsg(R.string.login_school_no);
                }
            }

            @Override
            public void onFail(String msg, String details) {
                showToastMsg(msg);
            }

            @Override
            public void onFail(int error, String details) {
                showToastMsg(error);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double total) {

            }
        });
    }

    /**
     * 设置UI.
     */
    private void setMonitorUI(){
        // Each row map carries the folder icon plus the school ID and name. Rows are built in list
        // order, so a row position equals its index in monitorSchoolList.
        List<Map<String, Object>> data = new ArrayList<>();
        int listSize = monitorSchoolList.size();
        for (int index = 0; index < listSize; ++ index) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("drawable", R.drawable.folder);
            item.put("schoolid", monitorSchoolList.get(index).getSchoolID());
            item.put("schoolname", monitorSchoolList.get(index).getSchoolName());
            data.add(item);
        }
        // SimpleAdapter pairs the keys with view IDs by position: "drawable" goes to image and
        // "schoolname" goes to monitorname.
        SimpleAdapter adapter = new SimpleAdapter(this, data,
                R.layout.monitor_list_item_layout_dir, new String[] {"drawable", "schoolname" },
                new int[] {R.id.image, R.id.monitorname });

        monitorListView.setAdapter(adapter);
        // A null or empty monitortype means the user must choose a type through the dialog.
        if (webMonitorType == null || webMonitorType.equals("")){
            monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Final so the dialog's click handler can still use the tapped school after
                    // this method returns.
                    final String clickSchoolID = monitorSchoolList.get(position).getSchoolID();
                    new AlertDialog.Builder(MonitorSchoolListActivity.this)
                            .setTitle(R.string.toast_selectmonitor)
                            .setItems(monitoTypeString, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // which equals monitorType.length (4) only for the cancel
                                    // label, so cancel starts nothing. For example, which 1 picks
                                    // type "2".
                                    if (which == monitorType.length) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        String type = monitorType[which];
                                        // needFirstGroup chooses the multi-child list screen;
                                        // otherwise the plain list screen opens with the same
                                        // school and type.
                                        if (needFirstGroup){
                                            MultiChildMonitorListLibActivity.startActivity(MonitorSchoolListActivity.this, clickSchoolID, type);
                                        }else{
                                            NewMonitorListLibActivity.startActivity(MonitorSchoolListActivity.this, clickSchoolID,type);
                                        }
                                    }
                                }
                            }).show();
                }
            });
        }else{
            monitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // With a preset monitortype, tapping a school goes straight to the list screen
                    // without showing the dialog.
                    String clickSchoolID = monitorSchoolList.get(position).getSchoolID();
                    if (needFirstGroup){
                        MultiChildMonitorListLibActivity.startActivity(MonitorSchoolListActivity.this, clickSchoolID, webMonitorType);
                    }else{
                        NewMonitorListLibActivity.startActivity(MonitorSchoolListActivity.this, clickSchoolID,webMonitorType);
                    }
                }
            });
        }
    }
}
