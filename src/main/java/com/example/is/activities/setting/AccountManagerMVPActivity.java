/*
 * Shows the accounts stored in the local database as a swipeable list and lets the user add an
 * account, log out of the current one, switch to a logged-out one or delete it. onCreate calls
 * findViews, initData, initViews and setListener in that order, so the layout and the account list
 * exist before the adapter is built. Clicking a logged-out account copies its stored credentials
 * into the shared loginInfo field and calls p.sendToGetConfig. The results come back through the
 * view callbacks getLoginConfig, loginSuccess, loginFail and logoutFinish. Both loginFail
 * overloads read loginInfo back to prefill the credential screen, then call
 * ActivityController.finishAll.
 */
package com.example.is.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.login.InputUserAndPasswordActvity;
import com.example.is.adapter.AccountManagerAdapter;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.AccoutManagerPresenter;
import com.example.is.view.IAccoutView;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.thirdparty.swipemenulistview.SwipeMenu;
import com.obvalia.base.Utils.thirdparty.swipemenulistview.SwipeMenuCreator;
import com.obvalia.base.Utils.thirdparty.swipemenulistview.SwipeMenuItem;
import com.obvalia.base.Utils.thirdparty.swipemenulistview.SwipeMenuListView;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseMVPActivity;
import com.obvalia.base.bean.dbbean.DBAccount;
import com.obvalia.base.db.DBHelper;

import java.util.List;
import java.util.Map;

public class AccountManagerMVPActivity extends
        BaseMVPActivity<IAccoutView, AccoutManagerPresenter> implements IAccoutView {
    /**
     * Keys and flag values read from the configuration map in getLoginConfig. A flag of "1" means
     * success and "0" means a server-reported error; any other non-empty flag is treated as an
     * outdated app version.
     */
    private static final String KEY_FLAG = "flag";
    private static final String KEY_MSG = "msg";
    private static final String KEY_NEED_CHANGE_PWD = "errorPswCheck";
    private static final String FLAG_RESULT_OK = "1";
    private static final String FLAG_RESULT_ERROR = "0";

    private SwipeMenuListView lv_accouListView;
    private DBAccount mAccount;
    private AccountManagerAdapter accountAdapter;
    private LinearLayout title_layout;
    /**
     * Loaded once in initData and handed to the adapter. The click listeners take item types and
     * items from the adapter, not from this list.
     */
    private List<DBAccount> accountList;
    private TextView titleView;
    private ImageButton backBtn;
    /**
     * Reused for every switch attempt. The values of the last clicked account stay here, and
     * loginFail and the change-password dialog read them back.
     */
    private InputLoginInfoBean loginInfo = new InputLoginInfoBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViews();
        initData();
        initViews();
        setListener();
    }

    /**
     * Reads all stored accounts. It is called only from initData, so the list shows the database
     * as it was when the activity was created.
     */
    private void queryAccountList() {
        accountList = DBHelper.getInstance(this).getAllAccount();
    }

    public void findViews() {
        // 注意：下面一行必须放在setContentView之前，不然报错
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_list);

        lv_accouListView = findViewById(R.id.lv_account_list);
        title_layout = findViewById(R.id.title_layout);
        backBtn = findViewById(R.id.titleBack);
        titleView = findViewById(R.id.title);
    }

    public void initData() {
        queryAccountList();
    }

    /**
     * Needs findViews and initData to have run first, because it uses the found views and the
     * loaded accountList.
     */
    public void initViews() {
        StatusBarUtil.initSystemBar(this, title_layout);
        titleView.setText(R.string.account_manager);
        accountAdapter = new AccountManagerAdapter(this, 0, accountList);
        lv_accouListView.setAdapter(accountAdapter);
        initSwipeListView();
    }

    /**
     * Only rows whose view type is 2 get a menu item: a single red delete button 90dp wide. Every
     * other row type gets an empty menu, so swiping it shows nothing.
     */
    private void initSwipeListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 我们操作的是 已登出的账户列表
                int itemViewType = menu.getViewType();
                if (itemViewType == 2) {
                    switch (menu.getViewType()) {
                        case 2:
                            SwipeMenuItem deleteItem = new SwipeMenuItem(
                                    AccountManagerMVPActivity.this);
                            // set item background
                            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                                    0x25)));
                            // set item width
                            deleteItem.setWidth(dp2px(90));
                            // set item title
                            deleteItem.setTitle(R.string.delete);
                            // set item title fontsize
                            deleteItem.setTitleSize(18);
                            // set item title font color
                            deleteItem.setTitleColor(Color.WHITE);
                            // add to menu
                            menu.addMenuItem(deleteItem);
                            break;
                        default:
                            break;
                    }
                }

            }
        };

        // Menus open by swiping to the left.
        lv_accouListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_accouListView.setMenuCreator(creator);
    }

    /**
     * Converts dp to pixels with the screen density, and the cast drops any fraction. For example,
     * 90 dp at density 2.0 gives 180.0, which becomes 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityController.finishSingleActivity(AccountManagerMVPActivity.this);
            }
        });
        lv_accouListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 opens the credential screen. Type 1 is the current account and logs it
                // out. Any other type is treated as a logged-out account to switch to.
                int itemType = accountAdapter.getItemViewType(position);
                // currentAccount is used only in the type 1 branch; the switch branch uses the
                // clicked row's account instead.
                DBAccount currentAccount = accountAdapter.getSelectedItem();
                DBAccount account = accountAdapter.getItem(position);
                if (itemType == 0) {
                    InputUserAndPasswordActvity.startInputUserAndPasswordActivity(
                            AccountManagerMVPActivity.this, true, false);
                } else if (itemType == 1) {
                    // 点击了当前登录的帐户，登出
                    p.logoutAndClearDb(currentAccount);
                } else {
                    // 点击了已登出的帐户，进行登入
                    ISApplication application = (ISApplication) getApplication();
                    // The pair is written only when the start time is positive. A zero start time
                    // leaves any previously saved pair unchanged.
                    if ("学生".equals(application.getLoginInfo().getUserType())
                            && application.getStartTime() > 0) {
                        // 执行判断操作，如果本地有登录信息的话，并且为学生的话，获取开始时间和结束时间（主要是为了从后台切换学校，留存之前的使用时间）
                        SPUtils.put(
                                AccountManagerMVPActivity.this,
                                "residueStartTime",
                                application.getStartTime());
                        SPUtils.put(
                                AccountManagerMVPActivity.this,
                                "residueEndTime",
                                System.currentTimeMillis());
                    }
                    // The account's ext value is sent as the token, and loginInputID is kept so
                    // loginFail can prefill the username.
                    mAccount = account;
                    String userID = mAccount.getUserID();
                    String userPassword = mAccount.getUserPassword();
                    String encryptedPassword = mAccount.getEncryptedPassword();
                    String phoneNo = mAccount.getPhoneNo();
                    String schoolID = mAccount.getSchoolID();
                    String ext = mAccount.getExt();
                    String loginInputID = mAccount.getLoginInputID();
                    String loginInterfaceIP = mAccount.getLoginInterfaceIP();
                    loginInfo.setSchoolId(schoolID);
                    loginInfo.setPassword(userPassword);
                    loginInfo.setEncryptedPassword(encryptedPassword);
                    loginInfo.setUserId(userID);
                    loginInfo.setPhone(phoneNo);
                    loginInfo.setToken(ext);
                    loginInfo.setLoginInputID(loginInputID);
                    // In debug builds a saved customIP replaces the stored interface address. This
                    // happens only when customIP is non-empty, differs from the built-in default
                    // address and ends with "/isschool". A value ending in anything else is
                    // ignored.
                    if (ISConstant.DEBUG_MODE) {//debug模式
                        Object customIP = SPUtils.get(AccountManagerMVPActivity.this, "customIP", "");
                        String sCustomIP = String.valueOf(customIP);
                        if (!IsStringUtil.isEmpty(sCustomIP) && !"http://app.portal.example:8084/isschool".equals(sCustomIP) && sCustomIP.endsWith("/isschool")) {
                            loginInterfaceIP = sCustomIP;
                        }
                    }
                    loginInfo.setLoginInterfaceIP(loginInterfaceIP);
                    loginInfo.setAPPVersion(AppInfoUtil.getVersionName(AccountManagerMVPActivity.this));
                    // Without a token or an interface address no request is sent, and loginFail
                    // sends the user to the credential screen with what loginInfo now holds.
                    if (IsStringUtil.isEmpty(ext) || IsStringUtil.isEmpty(loginInterfaceIP)) {
                        loginFail(R.string.please_relogin);
                    } else {
                        // hideLoading is called in loginFail and in the change-password branch of
                        // getLoginConfig.
                        showLoading(R.string.login_next, false);
                        p.sendToGetConfig(loginInfo);
                    }
                }
            }
        });
        lv_accouListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // 查看时关闭上次操作
                lv_accouListView.CloseMenu();
                // Only type 2 rows carry a menu item, so the index is not checked. After
                // p.clearDb, refresh is called on the adapter.
                int itemType = accountAdapter.getItemViewType(position);
                DBAccount account = accountAdapter.getItem(position);
                if (itemType == 2) { // 已登出的帐户
                    // 用户点击删除时
                    p.clearDb(account);
                    accountAdapter.refresh();
                }

                // The returned value is false in every case.
                return false;
            }
        });

    }

    /**
     * The username comes from the login input ID, or from the user ID when that is empty.
     * Credentials are prefilled only when both the username and the password are present. A
     * username containing "F" marks a phone-bound account; it is prefilled with the stored phone
     * number only if that number is numeric, otherwise the form stays blank. For example, login ID
     * "F12" with phone "5551234" prefills "5551234" and the password.
     */
    @Override
    public void loginFail(int msgResId) {
        hideLoading();
        showToastMsg(msgResId);
        String userName = loginInfo.getLoginInputID();
        if (IsStringUtil.isEmpty(userName)) {
            userName = loginInfo.getUserId();
        }
        String userPwd = loginInfo.getPassword();
        String phoneNum = loginInfo.getPhone();
        if (IsStringUtil.isEmpty(userName) || IsStringUtil.isEmpty(userPwd)) {
            InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, "", "");
        } else {
            if (userName.contains("F")) {//绑定手机用户登录使用
                if (BaseStringUtil.isNumeric(phoneNum)) { //存的是电话号码才使用
                    InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, phoneNum, userPwd);
                } else {
                    InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, "", "");
                }
            } else {
                InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, userName, userPwd);
            }
        }
        // The credential screen is started before finishAll is called.
        ActivityController.finishAll();

    }

    /**
     * Same routing as the overload that takes a resource id, but the toast shows the text it was
     * given, such as the server message from getLoginConfig.
     */
    @Override
    public void loginFail(String msg) {
        hideLoading();
        showToastMsg(msg);
        //将输入登录用户名密码回填
        String userName = loginInfo.getLoginInputID();
        if (IsStringUtil.isEmpty(userName)) {
            userName = loginInfo.getUserId();
        }
        String userPwd = loginInfo.getPassword();
        String phoneNum = loginInfo.getPhone();
        if (IsStringUtil.isEmpty(userName) || IsStringUtil.isEmpty(userPwd)) {
            InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, "", "");
        } else {
            if (userName.contains("F")) {//绑定手机用户登录使用
                if (BaseStringUtil.isNumeric(phoneNum)) { //存的是电话号码才使用
                    InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, phoneNum, userPwd);
                } else {
                    InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, "", "");
                }
            } else {
                InputUserAndPasswordActvity.startInputUserAndPasswordActivityWithUserInfo(this, false, false, userName, userPwd);
            }
        }
        ActivityController.finishAll();
    }

    /**
     * Replaces the application's login info with a new empty result bean before opening the
     * credential screen. Both launch flags are false here.
     */
    @Override
    public void logoutFinish() {
        ((ISApplication) getApplication()).setLoginInfo(new LoginResultInfoBean());
        InputUserAndPasswordActvity.startInputUserAndPasswordActivity(this, false, false);
        ActivityController.finishAll();
    }

    @Override
    public AccoutManagerPresenter createPersenter() {
        return new AccoutManagerPresenter(this);
    }

    /**
     * Launches this screen from any Context, with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AccountManagerMVPActivity.class);
        context.startActivity(intent);
    }

    /**
     * Calls finishAllWithoutClass with this activity, starts the tab screen, and then finishes
     * this activity as well.
     */
    @Override
    public void loginSuccess() {
        ActivityController.finishAllWithoutClass(this);
        TabActivity.startTabActivity(this);
        finish();
    }

    /**
     * A null map is reported as a network error. An errorPswCheck value of "1" opens a
     * change-password prompt. Otherwise the flag decides: an empty or missing flag is a network
     * error, "1" goes to p.saveLoginInfo, "0" shows the server's message, and any other value asks
     * for an app update.
     */
    @Override
    public void getLoginConfig(Map<String, Object> configMap) {
        if (configMap == null) {
            loginFail(R.string.network_error);
        } else {
            Object needChangePwdFlag = configMap.get(KEY_NEED_CHANGE_PWD);
            // A missing key gives the text "null", which is neither empty nor "1", so it falls
            // through to the flag check.
            String flagString = String.valueOf(needChangePwdFlag);
            if (!IsStringUtil.isEmpty(flagString) && "1".equals(flagString)) {
                hideLoading();
                // A missing message key shows the text "null" in the dialog.
                String errorMsg = String.valueOf(configMap.get(KEY_MSG));
                ISAlertDialog alertDialog = new ISAlertDialog(this,
                        R.style.ISDialogTheme);
                alertDialog.setTitle(R.string.alert);
                alertDialog.setMessage(errorMsg);
                // The dialog cannot be cancelled, so the confirm button is its only exit.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog dialog, View whichButton) {
                        // Starts from the built-in address. In debug builds the same customIP rule
                        // as the item click can replace it.
                        String changePwdURL = "http://app.portal.example:8084/isschool";
                        dialog.dismiss();
                        if (ISConstant.DEBUG_MODE) {
                            //debug模式
                            Object customIP = SPUtils.get(AccountManagerMVPActivity.this,
                                    "customIP", "");
                            String sCustomIP = String.valueOf(customIP);
                            if (!IsStringUtil.isEmpty(sCustomIP)
                                    && !"http://app.portal.example:8084/isschool".equals(sCustomIP)
                                    && sCustomIP.endsWith("/isschool")) {
                                changePwdURL = sCustomIP;
                            }
                        }
                        // Passes the school, user ID and password of the account being switched
                        // to, all taken from loginInfo.
                        ChangePsdActivity.startChangePsdActivity(
                                AccountManagerMVPActivity.this,
                                changePwdURL,
                                loginInfo.getSchoolId(),
                                loginInfo.getUserId(),
                                loginInfo.getPassword(),
                                false);
                    }
                });
                alertDialog.show();
            } else {
                Object flagObj = configMap.get(KEY_FLAG);
                // A missing flag becomes an empty string so that the empty check below catches it.
                String flag = flagObj == null ? "" : String.valueOf(flagObj);
                if (IsStringUtil.isEmpty(flag)) {
                    loginFail(R.string.network_error);
                    return;
                }
                if (FLAG_RESULT_OK.equals(flag)) {
                    p.saveLoginInfo(loginInfo, configMap);
                } else if (FLAG_RESULT_ERROR.equals(flag)) {
                    // The server's error text is shown through the String overload of loginFail.
                    loginFail(String.valueOf(configMap.get(KEY_MSG)));
                } else {
                    loginFail(R.string.please_update_version);
                }
            }
        }
    }
}
