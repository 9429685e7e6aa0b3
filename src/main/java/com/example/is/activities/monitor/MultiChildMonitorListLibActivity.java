/*
 * Drives a camera list screen whose drawer, side menu, buttons and play flow come from
 * MultiChildMonitorListBaseActivity. This subclass fetches the camera group tree from the school
 * server, decides which buttons and playback modes each user may use, and tracks daily trial
 * plays. initData copies login details and intent extras into fields that every request reads.
 * getMonitorAllGroups loads the root groups into a MultiLevelTreeAdapter and expands branches
 * lazily through getAllGroupByServer; a leaf click calls getMonitorGroups, and getMonitorItems
 * turns a group's children into playable items. Trial state lives in the SPUtils keys "playtime",
 * "trytime" and "playTimesNow" and in the fields isVip, trytime and playTimesNow, which onResume,
 * get_isvipv, canPlayMonitor and onClickPlay read and update.
 */
package com.example.is.activities.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.bean.jsonbean.MonitorGetAllGroupJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.monitor.MemInfo;
import com.example.is.utils.net.http.ISHttpCallback;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.monitor.callback.IGetMonitorLeftGroupCallBack;
import com.monitor.callback.IGetMonitorRightItemCallBack;
import com.monitor.callback.IPermissionCheckCallBack;
import com.monitor.entity.MonitorItemJsonBean;
import com.monitor.ui.MultiChildMonitorListBaseActivity;
import com.monitor.utils.treeDirectory.MultiChildrenBean;
import com.monitor.utils.treeDirectory.MultiLevelTreeAdapter;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 多级菜单形式
 * 决定左侧菜单获取时机
 * 以及各类功能触发，同时简单处理UI
 */
public class MultiChildMonitorListLibActivity extends MultiChildMonitorListBaseActivity {

    private static final String TAG = "MonitorActivity";
    private static final String functionMonitorParent="getFMVideoDevice";
    private String selectSchoolID;
    private String userType;
    private String schoolID;
    private String userID;
    private String schoolIP;
    private String userRight;
    private String selectFirstGroup;
    private String navicolor;
    private String selectMonitorType;
    private String monitorParam;
    /**
     * Value canPlayMonitor returns for a non-VIP user who is still inside today's trial allowance:
     * 60 * 1000 = 60000.
     */
    public final long TIME_NO_VIP = 60 * 1000;
    /**
     * Daily trial allowance, 1 by default. It is replaced only when the VIP reply carries a
     * numeric times value, and it is saved under "trytime" when get_isvipv sees a new day.
     */
    private int trytime = 1;
    /**
     * Number of plays started, persisted under "playTimesNow". onClickPlay increments it and
     * get_isvipv zeroes it on a new day.
     */
    private int playTimesNow = 0;
    /**
     * Set true in onResume for IDs of four characters or fewer, or by a server right of "0". For
     * longer IDs it stays false until the asynchronous VIP reply arrives, so checks made before
     * then treat the user as non-VIP.
     */
    private Boolean isVip=false;
    private String webServerUrl;

    /**
     * Root nodes of the side-menu tree. The adapter is built on this same list and lazily loaded
     * subsets hang off its nodes, so it is cleared and refilled rather than replaced.
     */
    private List<MultiChildrenBean> mChildren = new ArrayList<>();

    /**
     * Selection from the last leaf click: selectLeftId holds the leaf's parent id and
     * selectRightId its camera id, which getMonitorItems passes to the item callback. Both are
     * reset to empty whenever the drawer opens.
     */
    private String selectLeftId="";
    private String selectRightId="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Expects a logged-in session, since getLoginInfo is dereferenced directly. userID is
        // later length-checked without null checks in onResume and the playback checks, so it
        // needs a value.
        LoginResultInfoBean loginResultInfoBean = ((ISApplication) getApplication()).getLoginInfo();
        userType = loginResultInfoBean.getUserType();
        schoolID = loginResultInfoBean.getSchoolID();
        schoolIP = loginResultInfoBean.getSchoolIp();
        webServerUrl=loginResultInfoBean.getWebServiceUrl();
        userID = loginResultInfoBean.getUserID();
        userRight = loginResultInfoBean.getUserRight();
        navicolor = loginResultInfoBean.getNavicolor();

        Intent pubIntent = getIntent();
        if (pubIntent != null) {
            // Missing or empty extras fall back to "all" for the monitor type and to the login
            // school for the school id. For example, the no-argument startActivity overload yields
            // "all" and the login school id.
            selectMonitorType = IsStringUtil.isEmpty(pubIntent.getStringExtra("monitortype")) ? "all" : pubIntent.getStringExtra("monitortype");
            selectSchoolID = IsStringUtil.isEmpty(pubIntent.getStringExtra("schoolid")) ? schoolID : pubIntent.getStringExtra("schoolid");
            monitorParam=pubIntent.getStringExtra("monitorParam");
        }

        // Restores the play count persisted by onClickPlay; the result is 0 when nothing has been
        // stored yet.
        playTimesNow = (int) SPUtils.get(this, "playTimesNow", 0);
    }

    @Override
    protected void initView() {
        StatusBarUtil.initSystemBar(this,titleLayout);
        // A colour containing "0x" is rewritten to "#" form and the title gets the bg_title
        // drawable. Any other value, null included, gets the fixed colour resource.
        if (navicolor !=null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
            titleLayout.setBackgroundResource(R.drawable.bg_title);
        } else {
            titleLayout.setBackgroundColor(UIUtils.getColor(this,R.color.zhuangtailan));
        }

        // Voice talk and both playback buttons are hidden when the view is set up.
        voiceTalkBtn.setVisibility(View.GONE);
        playbackBtn.setVisibility(View.GONE);
        streamPlaybackBtn.setVisibility(View.GONE);
        // Opening the drawer clears the remembered selection, so the next item list is not handed
        // the previous camera id.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
            @Override
            public void onDrawerOpened(View drawerView) {
                selectLeftId="";
                selectRightId="";
            }
            @Override
            public void onDrawerClosed(View drawerView) {

            }
            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * 云台回放
     *
     * @param selectedVideo MonitorItem
     */
    @Override
    public Intent canGotoPlayBack(final MonitorItemJsonBean.MonitorItem selectedVideo) {
        // IDs longer than four characters get null, meaning no intent. Shorter IDs get
        // MonitorPlayBackLibActivity's jump intent for the chosen camera.
        if (userID.length() > 4) {
            // 临时用户
            return null;
        } else {
            return MonitorPlayBackLibActivity.getJumpIntent(this, selectedVideo);
        }
    }
    /**
     * 流回放
     *
     * @param selectedVideo MonitorItem
     */
    @Override
    public Intent canGotoStreamPlayBack(final MonitorItemJsonBean.MonitorItem selectedVideo) {
        // Same length rule as canGotoPlayBack: only IDs of four characters or fewer get the stream
        // playback intent.
        if (userID.length() > 4) {
            // 临时用户
            return null;
        } else {
            return MonitorStreamPlayBackLibActivity.getJumpIntent(this, selectedVideo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume" );
        // Re-read on every resume so the count reflects the latest value stored by onClickPlay or
        // reset by get_isvipv.
        playTimesNow = (int) SPUtils.get(this, "playTimesNow", 0);

        /**
         * 判断用户是否是VIP
         */
        if (userID.length() > 4) {
            // Long IDs ask the server, which sets isVip and trytime asynchronously and may reset
            // the daily counters. IDs of four characters or fewer become VIP at once without a
            // request.
            get_isvipv();
        }else{
            isVip=true;
        }
    }

    @Override
    public void getMonitorAllGroups(IGetMonitorLeftGroupCallBack callBack) {
        // Root request: passing null makes getAllGroupByServer send parentId "-1" and give each
        // root a path of just its own id. This method's callBack is not called here; it is handed
        // on to getMonitorGroups when a leaf is clicked.
        getAllGroupByServer(null,new IGetMonitorLeftGroupCallBack() {
            @Override
            public void getDataSucc(ArrayList<MultiChildrenBean> data, MultiChildrenBean model) {
                // Paths are reset to the node's own id and name, the same values
                // getAllGroupByServer gives root nodes. Clearing first keeps repeated loads from
                // duplicating roots.
                mChildren.clear();
                for (MultiChildrenBean child : data) {
                    child.setPath(child.getId());
                    child.setPathName(child.getName());
                    mChildren.add(child);
                }
                final MultiLevelTreeAdapter adapter = new MultiLevelTreeAdapter(MultiChildMonitorListLibActivity.this, mChildren);
                sideMenu.setAdapter(adapter);
                adapter.setOnItemClickListener(new MultiLevelTreeAdapter.OnItemClickListener() {
                    @Override
                    public void onCheckClick(View view, int pos, MultiChildrenBean model) {
                        // 父级点击事件
                        // 获取摄像头
                        monitorPathView.setText(model.getPathName());
                        // selectLeftId takes the leaf's parent id and is passed as both
                        // parentGroup and rightParent. The camera id comes from the node's video
                        // info, which is dereferenced, so a leaf needs one.
                        selectLeftId = model.getParentId();
                        selectRightId = model.getVideoInfo().getMonitorID();
                        getMonitorGroups(model.getParentId(), selectLeftId, model, callBack);
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }

                    @Override
                    public void onOpenChildClick(View view, final int pos,int clickType, final MultiChildrenBean model) {
                        // clickType 0 is a tap on the row itself: nodes whose hasSubset is not "1"
                        // act as leaves and others expand. Any other clickType is handled as a
                        // leaf selection.
                        if(clickType==0){
                            if(model.getHasSubset()==null||!"1".equals(model.getHasSubset())){
                                onCheckClick(view, pos, model);
                            }else{
                                // 进入下级
                                if (model.getSubset() != null && model.getSubset().size() > 0) {
                                    // Children already fetched are only toggled, so each branch is
                                    // requested from the server once.
                                    adapter.setOpenOrClose(mChildren, pos);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // The first expansion fetches children with this node as
                                    // parent and prefixes each child's path and pathName with the
                                    // parent's. For example, parent path 3 and child id 8 give
                                    // 3/8. The list is then stored as the subset and the branch
                                    // toggled open.
                                    getAllGroupByServer(model,new IGetMonitorLeftGroupCallBack() {
                                        @Override
                                        public void getDataSucc(ArrayList<MultiChildrenBean> data, MultiChildrenBean m) {
                                            for (MultiChildrenBean c : data) {
                                                c.setPath(model.getPath() + "/" + c.getId());
                                                c.setPathName(model.getPathName() + "/" + c.getName());
                                            }
                                            model.setSubset(data);
                                            adapter.setOpenOrClose(mChildren, pos);
                                            adapter.notifyDataSetChanged();
                                        }
                                        @Override
                                        public void getDataFail(String msg) {
                                            showToastMsg(msg);
                                        }
                                    });
                                }
                            }
                        }else{
                            // child点击事件
                            onCheckClick(view, pos, model);
                        }
                    }
                });
                // The drawer opens only after the root list arrives; on failure the message is
                // toasted and the drawer is left as it was.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }

            @Override
            public void getDataFail(String msg) {
                showToastMsg(msg);
            }
        });
    }
    /**
     * Posts school id, user id and parent id (or "-1" without a clicked node) to the group list
     * endpoint, parses the reply with Gson and passes the list with the clicked node to callBack.
     * Empty replies and replies whose success flag is false go to getDataFail instead.
     */
    public void getAllGroupByServer(final MultiChildrenBean clickedModel, final IGetMonitorLeftGroupCallBack callBack){
        String url = schoolIP + this.getString(R.string.method_monitor_get_group_list);
        Map<String, Object> param = new HashMap<>();
        param.put("sl_id", schoolID);
        param.put("userid", userID);
        param.put("parentId",(clickedModel!=null?clickedModel.getId():"-1"));
        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onFail(String errorNo, String strMsg) {
                try {
                    callBack.getDataFail(errorNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorNo, String strMsg) {
                try {
                    callBack.getDataFail(getString(errorNo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String spJson) {
                if (spJson == null || spJson.equals("")) {
                    callBack.getDataFail(getString(R.string.network_error));
                } else {
                    Gson gson = new Gson();
                    MonitorGetAllGroupJsonBean groupJsonBean = gson.fromJson(spJson, MonitorGetAllGroupJsonBean.class);
                    if (groupJsonBean.isSuccess()) {
                        ArrayList<MultiChildrenBean> list=groupJsonBean.getData();
                        for (MultiChildrenBean child : list) {
                            // A child's path is the clicked node's path with any "/segment/<id>"
                            // run removed, then "/" and the child id. For example, clicked path
                            // 3/8 with id 8 has no such run, so child 12 gets 3/8/12. Without a
                            // clicked node the path is the bare child id; pathName is built the
                            // same way from names.
                            child.setPath((clickedModel != null ? clickedModel.getPath().replaceAll("/[^/]*/"+clickedModel.getId(), "") + "/" : "") + child.getId());
                            child.setPathName((clickedModel != null ? clickedModel.getPathName().replaceAll("/[^/]*/"+clickedModel.getName(), "") + "/" : "") + child.getName());
                        }
                        callBack.getDataSucc(list, clickedModel);
                    } else {
                        callBack.getDataFail(groupJsonBean.getMessage());
                    }
                }
            }

            @Override
            public void onProgress(double progress) {
            }
        });
    }
    //从服务器获取用户是否是VIP用户
    public void get_isvipv() {
        // Asks the server for the user's membership right and trial count, sending school and user
        // ids. Failures are only logged, leaving isVip and trytime unchanged.
        String url = schoolIP + this.getString(R.string.monitor_is_vip_url);
        Map<String, Object> param = new HashMap<>();

        param.put("schoolid", schoolID);
        param.put("userid", userID);
        ISHttpUtils.HttpStatusPostRequest(url, param, new ISHttpCallback() {

            /**
             * 非正确请求
             *
             * @param errorNo
             *          错误信息
             */
            @Override
            public void onFailure(String errorNo) {
                Log.e("push", errorNo);
            }

            @Override
            public void onFailure(int errorNo) {
                try {
                    // Integer errors become a resource string and are routed to the string
                    // overload; a bad resource id is caught here.
                    onFailure(getString(errorNo));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 正确请求
             *
             * @param response
             *            正常返回数据
             */
            @Override
            public void onSuccess(String response) {
                // Replies that are empty or contain the literal error word are skipped, but the
                // daily reset below still runs.
                if (null != response && !response.equals("") && !response.contains("错误")) {
                    Gson gson = new Gson();
                    MemInfo memInfo = gson.fromJson(response, MemInfo.class);
                    if (null != memInfo && null != memInfo.getRight()) {
                        if ("0".equals(memInfo.getRight())) {// 0 = vip
                            isVip = true;
                        } else {
                            // A non-numeric times value keeps the previous trytime, which starts
                            // at 1.
                            if(BaseStringUtil.isNumeric(memInfo.getTimes())){
                                trytime = Integer.parseInt(memInfo.getTimes());
                            }
                        }
                    }
                }
                // Daily reset: the stored date is compared with today's date formatted in GMT+08,
                // the same zone canPlayMonitor uses. When it differs or is missing, today is
                // stored, trytime is saved, and the play count is zeroed in storage and in the
                // field.
                String playDate = (String) SPUtils.get(MultiChildMonitorListLibActivity.this, "playtime", "");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                String today = dateFormat.format(new Date());
                if (playDate == null || !playDate.equals(today)) {
                    SPUtils.put(MultiChildMonitorListLibActivity.this, "playtime", today);
                    SPUtils.put(MultiChildMonitorListLibActivity.this, "trytime", trytime);
                    SPUtils.put(MultiChildMonitorListLibActivity.this, "playTimesNow", 0);
                    playTimesNow = 0;
                }
            }
        });

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called for a leaf selection. It posts parentGroup to the child group endpoint and returns
     * the children with paths built from leftModel, as in getAllGroupByServer; rightParent is not
     * sent. A null reply, empty data or any failure all report the generic network error string.
     */
    @Override
    public void getMonitorGroups(String parentGroup, String rightParent, final MultiChildrenBean leftModel, final IGetMonitorLeftGroupCallBack callBack) {
        Map<String,Object>param=new HashMap<>();
        String url = schoolIP + this.getString(R.string.method_monitor_get_group_list_by_child);
        param.put("parentId",parentGroup);
        param.put("sl_id", schoolID);
        param.put("userid", userID);

        ISHttpUtils.post(url, null, param, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                MonitorGetAllGroupJsonBean bean = new Gson().fromJson(data, MonitorGetAllGroupJsonBean.class);
                if(bean!=null&&bean.getData()!=null&&bean.getData().size()>0){
                    ArrayList<MultiChildrenBean> childs=bean.getData();
                    for (MultiChildrenBean child : childs) {
                        child.setPath((leftModel != null ? leftModel.getPath().replaceAll("/[^/]*/"+leftModel.getId(), "") + "/" : "") + child.getId());
                        child.setPathName((leftModel != null ? leftModel.getPathName().replaceAll("/[^/]*/"+leftModel.getName(), "") + "/" : "") + child.getName());
                    }
                    callBack.getDataSucc(childs,leftModel);
                }else{
                    callBack.getDataFail(getString(R.string.network_error));
                }
            }

            @Override
            public void onFail(String errorNo, String strMsg) {
                callBack.getDataFail(getString(R.string.network_error));
            }

            @Override
            public void onFail(int errorNo, String strMsg) {
                callBack.getDataFail(getString(R.string.network_error));
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void getMonitorItems(final MultiChildrenBean group, final IGetMonitorRightItemCallBack callBack) {
        // A null group or an empty id returns without a request and without calling callBack. It
        // hides the loading indicator itself, because no request callback will do so.
        if(group==null||IsStringUtil.isEmpty(group.getId())){
            hideLoading();
            return;
        }

        // Uses the same group list endpoint as getAllGroupByServer with this group as parent; each
        // child's videoInfo becomes one item.
        String url = schoolIP + this.getString(R.string.method_monitor_get_group_list);
        Map<String, Object> data = new HashMap<>();
        data.put("parentId", group.getId());
        data.put("sl_id", schoolID);
        data.put("userid", userID);
        ISHttpUtils.post(url, null, data, new CommonHttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                MonitorGetAllGroupJsonBean bean = new Gson().fromJson(data, MonitorGetAllGroupJsonBean.class);
                if(bean!=null&&bean.getData()!=null&&bean.getData().size()>0){
                    ArrayList<MonitorItemJsonBean.MonitorItem> childs=new ArrayList<>();
                    for (int i = 0; i < bean.getData().size(); i++) {
                        MultiChildrenBean child = bean.getData().get(i);
                        MonitorItemJsonBean.MonitorItem videoInfo = child.getVideoInfo();
                        // Each item streams from its url with the AES password flag set to false.
                        // Its display path is the group's pathName plus the child's name, for
                        // example School/Gate plus Camera1 gives School/Gate/Camera1.
                        videoInfo.setStreamUrlStr(videoInfo.getUrl());
                        videoInfo.setAesPwd(false);
                        videoInfo.setPathName(group.getPathName()+"/"+child.getName());
                        childs.add(videoInfo);
                    }
                    // Passes selectRightId, which is the camera id from the last leaf click, or
                    // empty once the drawer has been reopened.
                    callBack.getDataSucc(childs,selectRightId);
                } else{
                    // An empty child list is reported as a failure without a toast, while request
                    // failures toast first.
                    callBack.getDataFail();
                }
            }

            @Override
            public void onFail(String errorNo, String strMsg) {
                showToastMsg(getString(R.string.monitor_toast_not_zi));
                callBack.getDataFail();
            }

            @Override
            public void onFail(int errorNo, String strMsg) {
                showToastMsg(getString(R.string.monitor_toast_not_zi));
                callBack.getDataFail();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onCancelled() {
            }
        });

    }

    /**
     * 是否显示回放
     *
     * @return
     */
    @Override
    public boolean isShowPlayBackBtn(MonitorItemJsonBean.MonitorItem selView) {
        // Only dahua and haikang cameras with isPlayBack "1" show the button; any other type, or
        // an empty type or flag, returns false.
        String monitorItemType = selView.getMonitorType();
        String isPlayBack = selView.getIsplayBack();
        if (!IsStringUtil.isEmpty(monitorItemType)
                && !IsStringUtil.isEmpty(isPlayBack)) {
            switch (monitorItemType) {
                case "dahua":
                case "haikang":
                    return "1".equals(isPlayBack);
            }
        }
        return false;
    }

    /**
     * 是否显示流回放
     *
     * @param selView
     * @return
     */
    @Override
    public boolean isShowStreamPlayBackBtn(MonitorItemJsonBean.MonitorItem selView) {
        // Requires isPlayBack "1" and a user ID of exactly four characters; a three- or
        // five-character ID gets false.
        String isPlayBack = selView.getIsplayBack();
        if ( !IsStringUtil.isEmpty(isPlayBack)
                && "1".equals(isPlayBack)
                && userID.length()==4) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * 是否显示语音对讲
     *
     * @param selView
     * @return
     */
    @Override
    public boolean isShowVoiceTalkBtn(MonitorItemJsonBean.MonitorItem selView) {
        // Only haikang cameras whose isTalk is "1" show voice talk.
        return "haikang".equals(selView.getMonitorType())
                && "1".equals(selView.getIsTalk());
    }

    /**
     * 判断用户可否播放摄像头
     *
     * @return
     */
    @Override
    public long canPlayMonitor() {
        // Returns -1 for null IDs, IDs of seven characters or fewer, or VIPs. Otherwise, if the
        // stored playtime is today and trytime is at least playTimesNow, it returns TIME_NO_VIP:
        // trytime 1 with playTimesNow 1 gives 60000. In every other case today is stored and 0
        // returned, for example trytime 1 with playTimesNow 2.
        String playDate = (String) SPUtils.get(this, "playtime", "");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String today = dateFormat.format(new Date());

        // 判断非VIP权限
        if (null != userID && userID.length() > 7 && !isVip) {
            if (playDate != null && playDate.equals(today) && trytime >= playTimesNow) {
                return TIME_NO_VIP;
            }
            SPUtils.put(this, "playtime", today);
            return 0L;
        }
        return -1L;
    }

    /**
     * 获取默认视屏清晰度
     *
     * @return
     */
    @Override
    public String getDefultVideoStatus(MonitorItemJsonBean.MonitorItem selected) {
        return selected.getVideoStatus();
    }

    /**
     * 播放摄像头后，是否持续播放
     */
    @Override
    public void canKeepPlay() {
        if ("家长".equals(userType)) {
        } else {// 非家长职务，属于正常播放
        }

    }

    /**
     * 是否可以以全屏预览方式播放摄像头
     * @param callBack
     */
    @Override
    public void canGotoFullPreview(IPermissionCheckCallBack callBack) {
        // 非VIP顾客，直接买VIP
        if(!isVip){
            // Without VIP the upgrade dialog is shown and callBack is never invoked.
            showBecomeVIPAlert(getString(R.string.monitor_vip_full));
        }else{
            callBack.onHavePermission();
        }
    }
    /**
     * 是否可以播放极速版摄像头
     * @param callBack
     */
    @Override
    public void canPlayStream(IPermissionCheckCallBack callBack) {
        // 非VIP顾客，直接买VIP
        if(!isVip){
            // Same rule as canGotoFullPreview: non-VIP users see the upgrade dialog and callBack
            // is not called.
            showBecomeVIPAlert(getString(R.string.monitor_vip_jisu));
        }else{
            callBack.onHavePermission();
        }
    }
    /**
     * 弹出开通VIP提示，确认后跳转VIP信息页面
     */
    private void showBecomeVIPAlert(String content){
        // Confirm opens the web view page named vipinfonew.view; cancel dismisses the dialog.
        ISAlertDialog.createDialog(MultiChildMonitorListLibActivity.this, R.string.alert, content, R.string.tv_yes_vip, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog iosAlertDialog, View view) {
                ISFirstWebviewActivity.startActvityWithViewName(MultiChildMonitorListLibActivity.this, "vipinfonew.view", "", "");
            }
        }, R.string.cancel, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog iosAlertDialog, View view) {
                iosAlertDialog.dismiss();
            }
        }).show();
    }

    /**
     * 试看结束后跳转
     */
    @Override
    public void OnTestPlayOver() {
        // Shows the trial-over toast and closes this screen.
        showToastMsg(R.string.monitor_toast_memf);
        finish();
    }

    @Override
    public Intent getFullPreViewIntent(Activity activity) {
        //可直接跳转，不需要先检查权限
        Intent playTypeIntent=new Intent(activity,NewMonitorPreviewLibActivity.class);
        // Passes the current isVip, which is still false for long IDs if get_isvipv has not
        // answered yet.
        playTypeIntent.putExtra("isVip", isVip);
        return playTypeIntent;
    }

    @Override
    public void onClickPlay() {
        // Incremented and saved at once, so the stored count survives the screen being recreated
        // and is what onResume reads back.
        playTimesNow++;
        SPUtils.put(this, "playTimesNow", playTimesNow);
    }

    /**
     * 是否打开声音 教师和指定学校默认为true
     *
     * @param selected MonitorItem
     * @return true or false
     */
    @Override
    public boolean setSoundswith(MonitorItemJsonBean.MonitorItem selected) {
        // Teachers always get sound on. Otherwise sound is on only for a camera whose name equals
        // the school_radio string resource.
        if (null != userType && "教师".equals(userType)) {
            return true;
        }
        // 指定学校
        if (getString(R.string.school_radio).equals(selected.getMonitorName())) {
            return true;
        }
        return false;
    }

    /**
     * No extras: initData falls back to monitor type "all" and the login school.
     */
    public static void startActivity(Context context){
        Intent viewIntent = new Intent(context, MultiChildMonitorListLibActivity.class);
        context.startActivity(viewIntent);
    }
    /**
     * The extra keys match those read in initData; empty values fall back there to the defaults.
     */
    public static void startActivity(Context context,String schoolID,String monitorType){
        Intent viewIntent = new Intent(context, MultiChildMonitorListLibActivity.class);
        viewIntent.putExtra(  "schoolid",schoolID);
        viewIntent.putExtra(  "monitortype",monitorType);
        context.startActivity(viewIntent);
    }
    /**
     * Only monitorParam is set, so monitor type and school fall back to the defaults in initData.
     */
    public static void startActivity(Context context,String monitorParam){
        Intent viewIntent = new Intent(context, MultiChildMonitorListLibActivity.class);
        viewIntent.putExtra("monitorParam",monitorParam);
        context.startActivity(viewIntent);
    }
}
