/*
 * Runs the login screen, with a password form and an SMS-code form that share one
 * InputLoginInfoBean request, which each step fills in and passes to p1. The flag reply arrives in
 * getLoginFlag and either fails, fixes one account, or asks the user to choose among several
 * accounts by a user list, a school picker or a typed phone number. Every chosen account then goes
 * through p1.sendToGetConfig, and getLoginConfig routes to a forced password change, SMS
 * verification or p1.saveLoginInfo; loginSuccess, when called, opens the tab screen. The cascading
 * school picker is filled through p2, and its login button matches selectedSchoolID against the
 * userList kept from the last flag reply. Around this sit a language chooser that rewrites the
 * resource locale, a 60-second resend countdown for SMS codes, and a debug dialog, reached by
 * tapping the title quickly, that stores a server address and ends the process.
 */
package com.example.is.activities.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.activities.setting.ChangePsdActivity;
import com.example.is.adapter.DistrictAdapter;
import com.example.is.adapter.SchoolAdapter;
import com.example.is.adapter.UserSelectAdapter;
import com.example.is.bean.jsonbean.LoginGetFlagJsonBean;
import com.example.is.bean.jsonbean.UserSelectInfoJsonBean;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.bean.utils.DebugAlertBean;
import com.example.is.presenter.InputUserAndPwdPresenter;
import com.example.is.presenter.SchoolPresenter;
import com.example.is.utils.net.AppUpdateUtil;
import com.example.is.utils.tool.InitSDKUtil;
import com.example.is.utils.tool.ServeTacticsUtil;
import com.example.is.view.IInputUserAndPwdView;
import com.example.is.view.ISchoolView;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Constant.ISMsgConstant;
import com.obvalia.base.Utils.BaseStringUtil;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.tool.MDCodingUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.ISAlertDialog;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseMVPWithTwoPresenterActivity;
import com.obvalia.base.bean.dbbean.DBDistrict;
import com.obvalia.base.bean.dbbean.DBSchool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both view interfaces, so the presenter callbacks for login and for the school lists
 * land in this one activity and share its fields.
 */
public class InputUserAndPasswordActvity extends BaseMVPWithTwoPresenterActivity<IInputUserAndPwdView, InputUserAndPwdPresenter, ISchoolView, SchoolPresenter>
        implements IInputUserAndPwdView, ISchoolView {

    private static final String KEY_USERID = "userid";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MSG = "msg";
    private static final String KEY_SCHOOLID = "schoolid";
    private static final String KEY_RESULT = "result";
    /**
     * Keys read from the config map in getLoginConfig. A value of "1" under the password-check key
     * or the SMS-check key sends the login to a password change or an SMS step instead of saving
     * it.
     */
    private static final String KEY_NEED_CHANGE_PWD = "errorPswCheck";
    private static final String KEY_NEED_SMS = "loginSmsCheck";
    private static final String KEY_SMS_PHONE = "loginCheckTel";

    /**
     * Values of the top-level flag in both the login-flag reply and the config map. Any other
     * value reaches a default branch that asks the user to update the app.
     */
    private static final String FLAG_RESULT_OK = "1";
    private static final String FLAG_RESULT_ERROR = "0";

    private static final String FLAG_ONE_USER = "1";
    /**
     * Flag values of the login-flag reply, traced through getLoginFlag: "2" opens the user list,
     * "3" and "5" open the school picker, and "4" opens the phone-number popup. FLAG_ONE_USER and
     * FLAG_USER_PASSWORD_ERROR hold the same strings as FLAG_RESULT_OK and FLAG_RESULT_ERROR, so
     * those cases handle them.
     */
    private static final String FLAG_ONE_SCHOOL_USERS = "2";
    private static final String FLAG_USERS_PHONE_LOGIN = "3";
    private static final String FLAG_USERS_TEACHER_LOGIN = "4";
    private static final String FLAG_USERS_STUDENT_LOGIN = "5";
    private static final String FLAG_USER_PASSWORD_ERROR = "0";

    /**
     * Each tap must follow the one before within 1000 ms. Taps 1 to 10 only raise the count, and
     * the 11th quick tap opens the debug password prompt.
     */
    private final int EXIT_MAX_CLICK = 10;  //连续点击达到该次数后进入调试界面

    /**
     * Levels for the district spinners. showDistrictFromDb maps 0, 1 and 2 to the province, city
     * and county spinners, and any other value to the province one. UI_TYPE_SCHOOL is passed as
     * the next level when a county is picked.
     */
    private final int UI_TYPE_PRONVINCE = 0;
    private final int UI_TYPE_CITY = 1;
    private final int UI_TYPE_COUNTY = 2;
    private final int UI_TYPE_SCHOOL = 3;

    /**
     * Tells which form is visible. changeLoginWay toggles it, and getLoginFlag and changeLanguage
     * read it to choose their texts.
     */
    private static final int LOGIN_STATE_PASSWORD = 0;
    private static final int LOGIN_STATE_SMS = 1;

    private ImageView autoLoginImage;

    public EditText userInput;
    private EditText pwdInput;
    private TextView loginBtn;
    private TextView optionText;
    private TextView forgetPwdBtn;
    private TextView changeLoginWay;
    private RelativeLayout autoLoginLayout;

    //Sms Login
    private TableLayout pwdLoginTabLayout;
    /**
     * Holds the SMS form. changeLoginWay shows it in place of pwdLoginTabLayout.
     */
    private TableLayout smsLoginTabLayout;
    private TextView btnGetSmsCode;
    public EditText SmsUserInput;
    private EditText SmsPwdInput;
    private TextView SmsLoginBtn;

    /**
     * Title area whose rapid taps feed changeIpClickListener.
     */
    private View titleClickBtn;
    private int loginState = LOGIN_STATE_PASSWORD;

    private RelativeLayout parentLayout;

    /**
     * One request object is reused across every step. Each login click clears it first, then the
     * flag, picker and config callbacks add school, user, token, server and password fields in
     * turn. The SMS button clears it with cleanInfoWithoutSms where the password button uses
     * cleanInfo.
     */
    private InputLoginInfoBean requestLoginInfo = new InputLoginInfoBean();

    /**
     * Holds the accounts from the latest multi-account flag reply. The phone popup filters it by
     * phone and the school button filters it by school id to find the account to log in with.
     */
    private ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> userList = new ArrayList<>();
    /**
     * Read from the intent or from saved state, and written back in onSaveInstanceState, so the
     * close button keeps its visibility after the screen is recreated.
     */
    boolean isShowCloseBtn = false;

    //Input Phone
    private PopupWindow inputPhonePopView;
    /**
     * These fields are bound again from a new layout on each showInputPhone call.
     */
    private ImageView inputPhoneCloseBtn;
    private EditText inputPhoneInput;
    private TextView inputPhoneConfirmBtn;
    //End Input Phone

    //User select
    private UserSelectAdapter userSelectAdapter;
    private PopupWindow userSelectPopView;
    private ListView userSelectListView;
    private View userSelectCloseBtn;
    //End User Select

    //School Select
    private PopupWindow schoolSelectPopView;
    private Spinner provinceSelect;
    private Spinner citySelect;
    private Spinner districtSelect;
    private Spinner schoolSelect;
    private Button schoolLoginBtn;
    private ImageButton closeBtn;
    private ImageButton schoolSelectCloseBtn;

    /**
     * Kept from the cascading picker call, so that every later spinner selection can pass the same
     * province list and allowed school ids back to p2.
     */
    private List<DBDistrict> mProvinceList;
    private List<String> mSchoolIDList;
    /**
     * Also set from the change-school intent. The school login button compares it with the school
     * ids in userList.
     */
    private String selectedSchoolID;  //查询后，选中的SchoolID
    /**
     * Level recorded for the last province or city pick. A county entry without a parent id reuses
     * it.
     */
    private int selectedUIType;
    //End School Select

    boolean autoLogin = false;
    /**
     * Holds "en" or "zh-rCN" once a language is picked in the dialog, and is sent with each login
     * request. While it is empty, showOptionText falls back to the stored language_state
     * preference.
     */
    private String nowLanguage = "";
    /**
     * Locale in effect when the screen opened. The back key and the close button put it back.
     */
    private Locale defaultLanguage = null;
    /**
     * Index of the radio item picked in the debug dialog. Index 0 is the fixed first entry, which
     * the confirm handler treats as non-debug.
     */
    private int debugIPMode = 0;
    /**
     * initViews must bind the views before setListener attaches to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_new_layout);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initData();
        initViews(savedInstanceState);
        setListener();
        // The version check runs only after the service-terms agreement flag has been stored as
        // true.
        if((boolean) SPUtils.get(this,"isAgreeTactics",false))
        {
            getNewVersion(savedInstanceState);
        }
    }


    /**
     * Captures the locale before any language change, so that leaving the screen can restore it.
     */
    private void initData() {
        defaultLanguage = getResources().getConfiguration().locale;
    }

    /**
     * Binds the views and restores the inputs from the saved Bundle on recreation, or else from
     * the launching Intent. It then sets the button styles, shows an optional alert and, for a
     * change-school launch, starts the login at once.
     */
    private void initViews(Bundle savedInstanceState) {
        parentLayout = (RelativeLayout) findViewById(R.id.layout_login);
        closeBtn = (ImageButton) findViewById(R.id.titleBack);
        titleClickBtn = findViewById(R.id.click_view);
        optionText = (TextView) findViewById(R.id.optionText);
        userInput = (EditText) findViewById(R.id.UserInput);
        pwdInput = (EditText) findViewById(R.id.passwordInput);
        loginBtn = (TextView) findViewById(R.id.loginButton);
        forgetPwdBtn = (TextView) findViewById(R.id.fg_psd);
        changeLoginWay = (TextView) findViewById(R.id.change_login_way);

        smsLoginTabLayout = (TableLayout) findViewById(R.id.loginTable_sms);
        pwdLoginTabLayout = (TableLayout) findViewById(R.id.loginTable);
        btnGetSmsCode = (TextView) findViewById(R.id.get_sms);
        SmsUserInput = (EditText) findViewById(R.id.UserPhoneInput);
        SmsPwdInput = (EditText) findViewById(R.id.passwordInput_sms);
        SmsLoginBtn = (TextView) findViewById(R.id.loginButton_sms);

        autoLoginLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        autoLoginImage = (ImageView) findViewById(R.id.iv_loading);

        boolean showLoginAlert = false;
        String loginAlertMessage = "";
        // A saved Bundle wins over the Intent, so a recreated screen keeps the text and flags it
        // had rather than the launch values.
        if(null != savedInstanceState){
            String userId = savedInstanceState.getString(ISMsgConstant.INTENT_KEY_USERID);
            String pwd = savedInstanceState.getString(ISMsgConstant.INTENT_KEY_PWD);
            if(!IsStringUtil.isEmpty(userId)){
                userInput.setText(userId);
            }
            if(!IsStringUtil.isEmpty(pwd)){
                pwdInput.setText(pwd);
            }
            isShowCloseBtn = savedInstanceState.getBoolean("isShowClose", false);
            if(isShowCloseBtn){
                closeBtn.setVisibility(View.VISIBLE);
            }else {
                closeBtn.setVisibility(View.GONE);
            }
            showLoginAlert = savedInstanceState.getBoolean("showLoginAlert", false);
            loginAlertMessage = savedInstanceState.getString("loginAlertMessage");
            autoLogin = savedInstanceState.getBoolean("autoLogin", false);
            selectedSchoolID = savedInstanceState.getString(ISMsgConstant.INTENT_KEY_SELECT_SCHOOL_ID, "");
        }else{
            Intent intent = getIntent();
            if(null != intent){
                String userId = intent.getStringExtra(ISMsgConstant.INTENT_KEY_USERID);
                String pwd = intent.getStringExtra(ISMsgConstant.INTENT_KEY_PWD);
                if(!IsStringUtil.isEmpty(userId)){
                    userInput.setText(userId);
                }
                if(!IsStringUtil.isEmpty(pwd)){
                    pwdInput.setText(pwd);
                }
                isShowCloseBtn = intent.getBooleanExtra("isShowClose", false);
                if(isShowCloseBtn){
                    closeBtn.setVisibility(View.VISIBLE);
                }else {
                    closeBtn.setVisibility(View.GONE);
                }
                showLoginAlert = intent.getBooleanExtra("showLoginAlert", false);
                loginAlertMessage = intent.getStringExtra("loginAlertMessage");
                autoLogin = intent.getBooleanExtra("autoLogin", false);
                selectedSchoolID = intent.getStringExtra(ISMsgConstant.INTENT_KEY_SELECT_SCHOOL_ID);
            }
        }
        //禁用登录按钮
        if(IsStringUtil.isEmpty(userInput.getText()) || IsStringUtil.isEmpty(pwdInput.getText())){
            changeLoginBtnStyle(false);
        }else {
            changeLoginBtnStyle(true);
        }
        if(IsStringUtil.isEmpty(SmsUserInput.getText()) || IsStringUtil.isEmpty(SmsPwdInput.getText())){
            changeSmsLoginBtnStyle(false);
        }else {
            changeSmsLoginBtnStyle(true);
        }

        //如果需要显示登录弹窗提示
        if(showLoginAlert){
            ISAlertDialog alertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
            alertDialog.setTitle(getString(R.string.alert));
            alertDialog.setMessage(loginAlertMessage);
            alertDialog.setPositiveButton(R.string.confirm, null);
            alertDialog.setCancelable(true);
            alertDialog.show();
        }

        // With no language picked yet this session, the label falls back to the stored preference.
        showOptionText(nowLanguage);

        // A change-school launch needs both the autoLogin extra and a non-empty school id. It
        // shows the animated overlay, which showLoading leaves alone while autoLogin is true. It
        // then fills the request from the restored fields plus the given school id and sends the
        // flag request without the terms check that the login button makes.
        if(autoLogin && !IsStringUtil.isEmpty(selectedSchoolID)){
            autoLoginLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.loading_change_school).asGif().fitCenter().into(autoLoginImage);
            requestLoginInfo.cleanInfo();
            requestLoginInfo.setAPPVersion(AppInfoUtil.getVersionName(this));
            String usID = String.valueOf(userInput.getText());
            requestLoginInfo.setPassword(String.valueOf(pwdInput.getText()));
            requestLoginInfo.setLanguage(nowLanguage);
            if(!IsStringUtil.isEmpty(usID)){
                requestLoginInfo.setLoginInputID(usID);
            }
            requestLoginInfo.setSchoolId(selectedSchoolID);
            p1.sendToGetLoginFlag(requestLoginInfo);
        }
    }

    /**
     * Attaches the click and text listeners. The login, SMS-login and forgot-password buttons each
     * show the agreement dialog instead of acting until the agreement flag is stored.
     */
    private void setListener() {

        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap that FastDoubleClickUtil reports as too fast is dropped, so one tap
                // cannot start two SMS requests or two countdowns.
                if(FastDoubleClickUtil.fastDoubleClick()){
                    return;
                }
                String phone = SmsUserInput.getText().toString();

                // A code is requested only for non-empty text that IsStringUtil accepts as a phone
                // number. Otherwise a toast is shown and the button stays enabled.
                if(!IsStringUtil.isEmpty(phone) && IsStringUtil.isPhoneNumber(phone)){
                    p1.requestSmsCode(phone);
                    btnGetSmsCode.setEnabled(false);
                    // The countdown starts at 60000 ms, shown as "60 S". Each runnable tick
                    // subtracts 1000, so the label reads 59 S, 58 S and so on, and after 60 ticks
                    // the button is enabled again.
                    getSmsInterval = 60000;
                    btnGetSmsCode.setText( getSmsInterval / 1000 + " S");
                    GetSmsBtnEnabledHandler.postDelayed(GetSmsBtnEnabledRunnable, 1000);  //发送验证码后，获取验证码按钮不可用倒计时
                    SmsPwdInput.requestFocus();
                }else {
                    showToastMsg(R.string.inputPhoneNum);
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is cleared before the terms check, so even a click that only shows
                // the agreement dialog discards fields from an earlier attempt.
                requestLoginInfo.cleanInfo();
                requestLoginInfo.setAPPVersion(AppInfoUtil.getVersionName(InputUserAndPasswordActvity.this));
                boolean isAgreeTactics = (boolean) SPUtils.get(InputUserAndPasswordActvity.this,"isAgreeTactics",false);
                if (!isAgreeTactics) {
                    // Agreeing only initialises the SDKs; this callback does not send the login,
                    // so the user taps again.
                    ServeTacticsUtil.showServeTacticsAlert(InputUserAndPasswordActvity.this, null,
                            new ServeTacticsUtil.ServeTacticsCallBack() {
                                @Override
                                public void onSuccess() {
                                    InitSDKUtil.initSDK(getApplication());
                                }
                                @Override
                                public void onFailed() {
                                }
                            });

                }else{
                    SoftInputUtil.hideSoftInput(InputUserAndPasswordActvity.this, pwdInput);

                    String usID = String.valueOf(userInput.getText());
                    requestLoginInfo.setPassword(String.valueOf(pwdInput.getText()));
                    requestLoginInfo.setLanguage(nowLanguage);
                    // When the account field is empty, the login id stays as cleared above.
                    if (!IsStringUtil.isEmpty(usID)) {
                        requestLoginInfo.setLoginInputID(usID);
                    }
                    //发送获取LoginFlag网络请求
                    p1.sendToGetLoginFlag(requestLoginInfo);
                }
            }
        });
        SmsLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoginInfo.cleanInfoWithoutSms();
                requestLoginInfo.setAPPVersion(AppInfoUtil.getVersionName(InputUserAndPasswordActvity.this));
                boolean isAgreeTactics = (boolean) SPUtils.get(InputUserAndPasswordActvity.this,"isAgreeTactics",false);
                if (!isAgreeTactics) {
                    ServeTacticsUtil.showServeTacticsAlert(InputUserAndPasswordActvity.this, null,
                            new ServeTacticsUtil.ServeTacticsCallBack() {
                                @Override
                                public void onSuccess() {
                                    InitSDKUtil.initSDK(getApplication());
                                }
                                @Override
                                public void onFailed() {
                                }
                            });

                }else{
                    SoftInputUtil.hideSoftInput(InputUserAndPasswordActvity.this, SmsPwdInput);

                    String usID = String.valueOf(SmsUserInput.getText());
                    // SMS login sends an empty password and puts the code in its own field, with
                    // the phone text as login id. getLoginFlag picks its error text by loginState,
                    // so an SMS failure shows the SMS-specific message.
                    requestLoginInfo.setPassword("");
                    requestLoginInfo.setSmsCode(String.valueOf(SmsPwdInput.getText()));
                    requestLoginInfo.setLanguage(nowLanguage);
                    if (!IsStringUtil.isEmpty(usID)) {
                        requestLoginInfo.setLoginInputID(usID);
                    }
                    //发送获取LoginFlag网络请求
                    p1.sendToGetLoginFlagBySms(requestLoginInfo);
                }
            }
        });

        // Switches between the two forms by swapping the visible tables, buttons and
        // forgot-password link. Going from SMS to password copies any non-empty phone text into
        // the account field. Going from password to SMS copies the account text only when its
        // trimmed form passes the phone check, and otherwise empties the phone field.
        changeLoginWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginState == LOGIN_STATE_SMS){
                    smsLoginTabLayout.setVisibility(View.GONE);
                    pwdLoginTabLayout.setVisibility(View.VISIBLE);
                    loginBtn.setVisibility(View.VISIBLE);
                    SmsLoginBtn.setVisibility(View.GONE);
                    forgetPwdBtn.setVisibility(View.VISIBLE);
                    changeLoginWay.setText(R.string.login_by_sms);

                    //直接显示手机登录时输入框中内容到用户名输入框
                    String smsPhone = SmsUserInput.getText().toString();
                    if(!IsStringUtil.isEmpty(smsPhone)){
                        userInput.setText(SmsUserInput.getText().toString());
                        userInput.setSelection(userInput.getText().length());  //让光标到最后
                    }

                    loginState = LOGIN_STATE_PASSWORD;
                }else{
                    smsLoginTabLayout.setVisibility(View.VISIBLE);
                    pwdLoginTabLayout.setVisibility(View.GONE);
                    loginBtn.setVisibility(View.GONE);
                    SmsLoginBtn.setVisibility(View.VISIBLE);
                    forgetPwdBtn.setVisibility(View.GONE);
                    changeLoginWay.setText(R.string.login_by_password);

                    //直接显示密码登录时输入框中内容到手机输入框
                    String userName = userInput.getText().toString().trim();
                    if(IsStringUtil.isPhoneNumber(userName)){
                        SmsUserInput.setText(userInput.getText().toString());
                        SmsUserInput.setSelection(SmsUserInput.getText().length());  //让光标到最后
                    }else {
                        SmsUserInput.setText("");
                    }

                    loginState = LOGIN_STATE_SMS;
                }
            }
        });

        // Like the login buttons, this opens the forgot-password screen only after the terms have
        // been agreed.
        forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAgreeTactics = (boolean) SPUtils.get(InputUserAndPasswordActvity.this, "isAgreeTactics",false);
                if (!isAgreeTactics) {
                    ServeTacticsUtil.showServeTacticsAlert(InputUserAndPasswordActvity.this, null,
                            new ServeTacticsUtil.ServeTacticsCallBack() {
                                @Override
                                public void onSuccess() {
                                    InitSDKUtil.initSDK(getApplication());
                                }
                                @Override
                                public void onFailed() {
                                }
                            });
                }else{
                    ForgetPasswordActivity.startActivity(InputUserAndPasswordActvity.this);
                }
            }
        });

        // Puts back the locale captured in initData before finishing. It changes the Configuration
        // from getResources() and applies it with updateConfiguration, so a language tried here
        // does not stay in effect.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != defaultLanguage) {
                    Resources resources = getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration config = resources.getConfiguration();
                    config.locale = defaultLanguage;
                    resources.updateConfiguration(config, dm);
                }
                finish();
            }
        });

        optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageList();
            }
        });

        // Fast title taps feed the debug counter kept in changeIpClickListener.
        titleClickBtn.setOnClickListener(changeIpClickListener);

        // Checks the other field before restyling. Together with the password watcher, this keeps
        // the enabled look only while both fields hold text.
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!IsStringUtil.isEmpty(pwdInput.getText())){
                    if(IsStringUtil.isEmpty(s)){
                        changeLoginBtnStyle(false);
                    }else {
                        changeLoginBtnStyle(true);
                    }
                }
                //清空帐号后，清除请求中的登录帐号
                if(""
                        .contentEquals(s) && start == 0 && before > 0){
                    requestLoginInfo.setLoginInputID("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!IsStringUtil.isEmpty(userInput.getText())){
                    if(IsStringUtil.isEmpty(s)){
                        changeLoginBtnStyle(false);
                    }else {
                        changeLoginBtnStyle(true);
                    }
                }
                //清空密码后，清除请求中的密码
                if(""
                        .contentEquals(s) && start == 0 && before > 0){
                    requestLoginInfo.setPassword("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same paired check for the SMS button style. No request field is cleared from these two
        // watchers.
        SmsUserInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!IsStringUtil.isEmpty(SmsPwdInput.getText())){
                    if(IsStringUtil.isEmpty(s)){
                        changeSmsLoginBtnStyle(false);
                    }else {
                        changeSmsLoginBtnStyle(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        SmsPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!IsStringUtil.isEmpty(SmsUserInput.getText())){
                    if(IsStringUtil.isEmpty(s)){
                        changeSmsLoginBtnStyle(false);
                    }else {
                        changeSmsLoginBtnStyle(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Back restores the opening locale, the same step the close button takes, and then the default
     * handling runs. Other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (null != defaultLanguage) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = defaultLanguage;
                resources.updateConfiguration(config, dm);
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Saves the account and password text when non-empty, plus the close-button flag. initViews
     * falls back to its defaults for the other keys it reads from the Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(!"".equals(String.valueOf(userInput.getText()))){
            outState.putString(ISMsgConstant.INTENT_KEY_USERID, String.valueOf(userInput.getText()));
        }
        if(!"".equals(String.valueOf(pwdInput.getText()))){
            outState.putString(ISMsgConstant.INTENT_KEY_PWD, String.valueOf(pwdInput.getText()));
        }
        outState.putBoolean("isShowClose", isShowCloseBtn);
        super.onSaveInstanceState(outState);
    }

    /**
     * The switch matches the displayed label text, so a choice applies only when the string
     * resources read exactly "English" or "简体中文". Any other text reaches default, which shows an
     * error toast and leaves the locale unchanged.
     */
    private void showLanguageList() {
        final String[] languages = {getString(R.string.language_english),
                getString(R.string.language_simplified_chinese)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_language);
        builder.setItems(languages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                switch (languages[which]) {
                    case "English":
                        config.locale = Locale.ENGLISH;
                        nowLanguage = "en";
                        break;
                    case "简体中文":
                        config.locale = Locale.SIMPLIFIED_CHINESE;
                        nowLanguage = "zh-rCN";
                        break;
                    case "繁體中文":
                        config.locale = Locale.TRADITIONAL_CHINESE;
                        nowLanguage = "zh-rTW";
                        break;
                    default:
                        ToastUtil.showToast(InputUserAndPasswordActvity.this, R.string.toast_get_language_error);
                        return;
                }
                // Applies the locale to the resources, then refreshes the visible texts by hand in
                // changeLanguage, because updateConfiguration does not recreate the activity.
                resources.updateConfiguration(config, dm);
                changeLanguage(nowLanguage);
            }
        });
        builder.create().show();
    }

    /**
     * Switches only the background drawable; the button stays clickable in both styles.
     */
    private void changeLoginBtnStyle(boolean isCancelable){
        if(isCancelable){
            loginBtn.setBackgroundResource(R.drawable.shape_btn_login_cancelable);
        }else {
            loginBtn.setBackgroundResource(R.drawable.shape_btn_login_disable);
        }
    }

    private void changeSmsLoginBtnStyle(boolean isCancelable){
        if(isCancelable){
            SmsLoginBtn.setBackgroundResource(R.drawable.shape_btn_login_cancelable);
        }else {
            SmsLoginBtn.setBackgroundResource(R.drawable.shape_btn_login_disable);
        }
    }

    /**
     * An empty argument falls back to the stored language_state preference. Every case, default
     * included, shows the option text with the select-language label.
     */
    private void showOptionText(String language) {
        if (IsStringUtil.isEmpty(language)) {
            language = String.valueOf(SPUtils.get(this, "language_state", ""));
        }
        switch (language) {
            case "zh-rCN":
            case "zh-rTW":
            case "en":
            default:
                optionText.setVisibility(View.VISIBLE);
                optionText.setText(R.string.select_language);
                break;
        }
    }

    /**
     * Re-reads each visible string resource after the locale update, looking up forgetPwdBtn and
     * the welcome text by id again. The switch-way text follows loginState, so it still names the
     * other form.
     */
    private void changeLanguage(String language) {
        forgetPwdBtn = (TextView) findViewById(R.id.fg_psd);
        TextView welcome = (TextView) findViewById(R.id.tv_welcome);
        userInput.setHint(R.string.inputUserPrompt);
        pwdInput.setHint(R.string.inputPasswordPrompt);
        loginBtn.setText(R.string.login);
        forgetPwdBtn.setText(R.string.fg_psd);
        welcome.setText(R.string.login_welcome);
        changeLoginWay.setText(loginState == LOGIN_STATE_SMS ? R.string.login_by_password : R.string.login_by_sms);

        btnGetSmsCode.setText(R.string.get_sms_code);
        SmsUserInput.setHint(R.string.inputPhoneNum);
        SmsPwdInput.setHint(R.string.inputSMS_Prompt);
        SmsLoginBtn.setText(R.string.login);
        showOptionText(language);
    }

    ///////////////////////////////////连续快速点击标题进入调试模式
    private View.OnClickListener changeIpClickListener = new View.OnClickListener() {
        int clickNum = 0;
        long lastClickTime = 0;
        @Override
        public void onClick(View v) {
            long nowTime = System.currentTimeMillis();
            if((nowTime - lastClickTime) > 1000){
                clickNum = 0;
            }
            lastClickTime = nowTime;
            if(clickNum < EXIT_MAX_CLICK){
                clickNum ++;
            }else {
                clickNum = 0;
                final ISAlertDialog alertDialog = new ISAlertDialog(InputUserAndPasswordActvity.this, R.style.ISDialogTheme);
                alertDialog.setTitle(InputUserAndPasswordActvity.this.getString(R.string.debug_input_pwd));
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                    @Override
                    public void OnClick(ISAlertDialog alertDialog, View v) {
                        alertDialog.dismiss();
                        Calendar calendar = Calendar.getInstance();
                        // The expected code is the first six characters of the md5Coding result
                        // for a fixed prefix followed by the current year, month and day. The
                        // month is 1-based from Calendar.MONTH + 1, and the parts are joined
                        // without padding, so the code changes daily with the device clock.
                        String md5Str = "isphone" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH);
                        String md5Pwd = MDCodingUtil.md5Coding(md5Str);
                        String inputPwd = alertDialog.getEditView().getText().toString();
                        String compareStr = md5Pwd.substring(0, 6);
                        // An empty entry gives a toast and a wrong one just closes the prompt;
                        // only a match opens the server list.
                        if(inputPwd.equals("") ){
                            showToastMsg(R.string.pwd_empty_and_entry);
                        }else {
                            if(inputPwd.equals(compareStr)){
                                showDebugAlert();
                            }
                        }
                    }
                });
                alertDialog.setNegativeButton(R.string.cancel, null);
                alertDialog.setEditVisibility(true);
                alertDialog.show();
            }
        }
    };

    /**
     * Builds the server list for the debug dialog. The fixed official address is always index 0,
     * and the stored customIP follows when present, so the list has one or two entries.
     */
    private List<DebugAlertBean> getInitDebugList(Context context){
        List<DebugAlertBean> debugAlertBeanList = new ArrayList<>();
        //第一个是正式地址
        DebugAlertBean debugAlertBean = new DebugAlertBean();
        debugAlertBean.setUrl("http://app.example:8084/isschool");
        debugAlertBean.setName("正式URL");
        debugAlertBeanList.add(debugAlertBean);
        //第二个是上次使用的
        String customIP = String.valueOf(SPUtils.get(context, "customIP", ""));
        if(!IsStringUtil.isEmpty(customIP)){
            DebugAlertBean ipDebugBean = new DebugAlertBean();
            ipDebugBean.setUrl(customIP);
            ipDebugBean.setName("上次使用的IP");
            debugAlertBeanList.add(ipDebugBean);
        }
        return debugAlertBeanList;
    }

    /**
     * Radio items preselect index 0 and write debugIPMode on each tap. Non-empty text in the
     * custom field takes priority over the radio choice.
     */
    private void showDebugAlert(){
        final List<DebugAlertBean> debugAlertBeanList = getInitDebugList(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int size = debugAlertBeanList.size();
        String[] items = new String[size];
        for(int i=0;i<size;i++){
            items[i] = debugAlertBeanList.get(i).getName() + "(" + debugAlertBeanList.get(i).getUrl() + ")";
        }
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                debugIPMode = which;
            }
        });

        final EditText customEdit = new EditText(this);
        customEdit.setHint("自定义IP(例:http://192.168.0.140:8080/isschool)");
        builder.setView(customEdit);
        builder.setPositiveButton(R.string.confirm, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        if(dialog.getWindow() != null){
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//软键盘出现
        }
        dialog.show();

        //在show之后设置确认按钮的点击监听，点击后对话框不会自动消失
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(InputUserAndPasswordActvity.this, customEdit);
                String customStr = String.valueOf(customEdit.getText());
                if(IsStringUtil.isEmpty(customStr)){
                    // With no custom text, the picked entry's URL is stored as customIP, and debug
                    // mode is on for any index except 0. For example, picking the stored IP at
                    // index 1 sets DEBUG_MODE to true.
                    String customIP = debugAlertBeanList.get(debugIPMode).getUrl();
                    SPUtils.put(InputUserAndPasswordActvity.this, "customIP", customIP);
                    ISConstant.DEBUG_MODE = debugIPMode != 0;
                    SPUtils.put(InputUserAndPasswordActvity.this, "debugMode", ISConstant.DEBUG_MODE);  //保存DEBUG模式
                    dialog.dismiss();
                    Animation zoom_exit = AnimationUtils.loadAnimation(InputUserAndPasswordActvity.this, R.anim.anim_zoom_exit);
                    parentLayout.startAnimation(zoom_exit);
                    // A background thread waits one second while the zoom animation runs on the UI
                    // thread. It then finishes all activities through ActivityController and ends
                    // the process with System.exit(0).
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                ActivityController.finishAll();
                                System.exit(0);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }else {
                    if(checkInputIp(customStr)){
                        if(!customStr.startsWith("http")) {
                            customStr = "http://" + customStr;
                        }
                        SPUtils.put(InputUserAndPasswordActvity.this, "customIP", customStr);
                        ISConstant.DEBUG_MODE = true;
                        SPUtils.put(InputUserAndPasswordActvity.this, "debugMode", ISConstant.DEBUG_MODE);  //保存DEBUG模式
                        dialog.dismiss();
                        Animation zoom_exit = AnimationUtils.loadAnimation(InputUserAndPasswordActvity.this, R.anim.anim_zoom_exit);
                        parentLayout.startAnimation(zoom_exit);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    ActivityController.finishAll();
                                    System.exit(0);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }else {
                        ToastUtil.showToast(InputUserAndPasswordActvity.this, "请输入正确的ip!");
                    }
                }
            }
        });
    }

    private boolean checkInputIp(String ip){
        return true;
    }

    /////////////////////////////////////////////////////////LoginBack
    @Override
    public void getLoginFlag(LoginGetFlagJsonBean loginFlag) {
        if(null == loginFlag){
            loginFail(R.string.network_error);
            return;
        }
        String flag = loginFlag.getFlag();
        if(IsStringUtil.isEmpty(flag)){
            loginFail(R.string.network_error);
            return;
        }
        switch (flag){
            // Calls hideLoading and resets the overlay and autoLogin directly rather than through
            // loginFail, so it can choose between the server message and a default text.
            case FLAG_RESULT_ERROR:
                hideLoading();
                autoLoginLayout.setVisibility(View.GONE);
                autoLogin = false;
                if(IsStringUtil.isEmpty(loginFlag.getMsg())){
                    ToastUtil.showToast(this, loginState == LOGIN_STATE_SMS? R.string.loginSmsError : R.string.loginError);
                }else {
                    ToastUtil.showToast(this, loginFlag.getMsg());
                }
                break;

            case FLAG_RESULT_OK:
                List<LoginGetFlagJsonBean.LoginUserInfoBean> result = loginFlag.getResult();
                // Only the first account is used. With a null or empty list, or a null first
                // entry, the switch ends with no toast and no loading change.
                if(null != result && result.size() > 0){
                    LoginGetFlagJsonBean.LoginUserInfoBean userInfoBean = result.get(0);
                    if(null != userInfoBean){
                        requestLoginInfo.setSchoolId(String.valueOf(userInfoBean.getSchoolid()));
                        requestLoginInfo.setUserId(String.valueOf(userInfoBean.getUserid()));
                        requestLoginInfo.setPhone(String.valueOf(userInfoBean.getTel()));
                        requestLoginInfo.setToken(loginFlag.getToken());
                        requestLoginInfo.setLoginInterfaceIP(String.valueOf(userInfoBean.getWebServerHttp()));
                        if (!IsStringUtil.isEmpty(userInfoBean.getMixPassword())) {
                            requestLoginInfo.setEncryptedPassword(userInfoBean.getMixPassword());
                        }
                        // An empty school id stops here with a toast instead of sending the config
                        // request.
                        if(IsStringUtil.isEmpty(requestLoginInfo.getSchoolId())){
                            showToastMsg(R.string.network_error);
                        }else {
                            p1.sendToGetConfig(requestLoginInfo);
                        }
                    }
                }

                break;

            case FLAG_ONE_SCHOOL_USERS:
                // The token and the full account list are stored before any picker opens, because
                // the phone popup and the school button filter userList later.
                requestLoginInfo.setToken(loginFlag.getToken());
                userList = loginFlag.getResult();
                ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> schoolSelectList = loginFlag.getResult();
                p1.getUserSelectInfoList(schoolSelectList);
                break;

            case FLAG_USERS_PHONE_LOGIN:
                requestLoginInfo.setToken(loginFlag.getToken());
                userList = loginFlag.getResult();
                ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> inputPhoneList = loginFlag.getResult();
                p1.getSchoolSelectInfoList(inputPhoneList);
                break;

            case FLAG_USERS_TEACHER_LOGIN:
                requestLoginInfo.setToken(loginFlag.getToken());
                userList = loginFlag.getResult();
                hideLoading();
                // Loading is hidden before the phone popup opens, since the next request waits for
                // the typed number.
                showInputPhone();
                break;

            case FLAG_USERS_STUDENT_LOGIN:
                requestLoginInfo.setToken(loginFlag.getToken());
                userList = loginFlag.getResult();
                ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> schoolList = loginFlag.getResult();
                p1.getSchoolSelectInfoList(schoolList);
                break;

            default:
                loginFail(R.string.please_update_version);
                break;
        }
    }

    //登录时获取配置信息后的回调
    @Override
    public void getLoginConfig(final Map<String, Object> result) {
        if(null == result){
            loginFail(R.string.network_error);
            return;
        }

        // String.valueOf on a missing key gives the text "null", which never equals "1", so an
        // absent key means no password change.
        String needChangePwd = String.valueOf(result.get(KEY_NEED_CHANGE_PWD));
        if (!IsStringUtil.isEmpty(needChangePwd) && FLAG_RESULT_OK.equals(needChangePwd)){
            hideLoading();
            String msg = String.valueOf(result.get(KEY_MSG));
            final ISAlertDialog alertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
            alertDialog.setTitle(R.string.alert);
            alertDialog.setMessage(msg);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
                @Override
                public void OnClick(ISAlertDialog alertDialog, View v) {
                    alertDialog.dismiss();
                    // The server address for the change-password screen is the reply's
                    // webserverhttp entry when present, otherwise the fixed default.
                    String normalUrl = "http://app.example:8084/isschool";
                    if (!IsStringUtil.isEmpty(String.valueOf(result.get("webserverhttp")))) {
                        normalUrl = String.valueOf(result.get("webserverhttp"));
                    }
                    //如果是DEBUG模式，且自定义Ip也应该提交
                    if(ISConstant.DEBUG_MODE){
                        String customIP = String.valueOf(SPUtils.get( InputUserAndPasswordActvity.this, "customIP", ""));
                        // In debug mode, a stored custom address is used only if it differs from
                        // the default and ends with "/isschool".
                        if(!IsStringUtil.isEmpty( customIP ) && !"http://app.example:8084/isschool".equals(customIP) && customIP.endsWith("/isschool")){
                            normalUrl = customIP;
                        }
                    }

                    // Passes the plain password held in the request, which the SMS login set to
                    // empty.
                    ChangePsdActivity.startChangePsdActivity(InputUserAndPasswordActvity.this,
                            normalUrl, requestLoginInfo.getSchoolId(),
                            requestLoginInfo.getUserId(), requestLoginInfo.getPassword(), false);
                }
            });
            alertDialog.show();
        }else {

            String needSms = String.valueOf(result.get(KEY_NEED_SMS));
            // An SMS check stores the phone from KEY_SMS_PHONE and hands the whole request to the
            // SMS verification screen.
            if ( !IsStringUtil.isEmpty(needSms) && FLAG_RESULT_OK.equals(needSms) ) {
                hideLoading();
                requestLoginInfo.setSmsPhone(String.valueOf(result.get(KEY_SMS_PHONE)));
                SMSVerificationActvity.startSmsActivity(this, requestLoginInfo);
            }else {
                // Unlike the check keys, a missing flag maps to empty here and fails with a
                // network error. "1" saves the login through p1, and "0" shows the server message.
                String flag = result.get(KEY_FLAG) == null ? "" : String.valueOf(result.get(KEY_FLAG));
                if (IsStringUtil.isEmpty(flag)) {
                    loginFail(R.string.network_error);
                } else {
                    switch (flag) {
                        case FLAG_RESULT_OK:
                            p1.saveLoginInfo(requestLoginInfo, result);
                            break;

                        case FLAG_RESULT_ERROR:
                            loginFail(String.valueOf(result.get(KEY_MSG)));
                            break;

                        default:
                            loginFail(R.string.please_update_version);
                            break;
                    }
                }
            }
        }

    }

    ///////////////////////////////////////////intent
    public static void startInputUserAndPasswordActivity(Context context, boolean isShowClose, boolean needShowLoginAlert){
        // Opens a plain login screen with the close button shown or hidden.
        Intent intent = new Intent(context, InputUserAndPasswordActvity.class);
        intent.putExtra("isShowClose", isShowClose);
        intent.putExtra(ISMsgConstant.INTENT_KEY_KICK_ALERT, needShowLoginAlert);
        context.startActivity(intent);
    }
    public static void startInputUserAndPasswordActivityWithUserInfo(Context context, boolean isShowClose,
                                                                     boolean needShowLoginAlert, String userId, String pwd){
        // Same, and also prefills the account and password, which initViews puts into the fields.
        Intent intent = new Intent(context, InputUserAndPasswordActvity.class);
        intent.putExtra("isShowClose", isShowClose);
        intent.putExtra(ISMsgConstant.INTENT_KEY_KICK_ALERT, needShowLoginAlert);
        intent.putExtra(ISMsgConstant.INTENT_KEY_USERID, userId);
        intent.putExtra(ISMsgConstant.INTENT_KEY_PWD, pwd);
        context.startActivity(intent);
    }
    /**
     * Starts the change-school auto login that initViews sends without user input; the close
     * button is hidden.
     */
    public static void startInputUserAndPasswordActivityAndChangeSchool(Context context, String userId, String pwd, String schoolID){
        Intent intent = new Intent(context, InputUserAndPasswordActvity.class);
        intent.putExtra("isShowClose", false);
        intent.putExtra("autoLogin", true);
        intent.putExtra(ISMsgConstant.INTENT_KEY_USERID, userId);
        intent.putExtra(ISMsgConstant.INTENT_KEY_PWD, pwd);
        intent.putExtra(ISMsgConstant.INTENT_KEY_SELECT_SCHOOL_ID, schoolID);
        context.startActivity(intent);
    }

    //////////////////////////////////////////////////////////////////////////////////Input Phone Num
    @Override
    public void showInputPhone() {
        // Builds a new popup on each call, dims the window to 0.3 and centres the popup shifted 30
        // px to the right. setPopupClickListener must run after the PopupWindow exists, because it
        // registers the dismiss listener that restores full opacity.
        View inputPhone = getLayoutInflater().inflate(R.layout.input_phone_num, null);
        inputPhoneCloseBtn = (ImageView) inputPhone.findViewById(R.id.img_close);
        inputPhoneInput = (EditText) inputPhone.findViewById(R.id.edit_phone);
        inputPhoneConfirmBtn = (TextView) inputPhone.findViewById(R.id.tv_sure);
        inputPhonePopView = new PopupWindow(inputPhone, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setPopupClickListener();
        inputPhonePopView.setFocusable(true);
        inputPhonePopView.setOutsideTouchable(false);
        backgroundAlpha(0.3f);
        inputPhonePopView.setAnimationStyle(R.anim.anim_popupwindow_show);
        inputPhonePopView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 30, 0);
    }
    /**
     * Sets the alpha of the whole activity window, from 0.0 (transparent) to 1.0 (opaque), and
     * adds FLAG_DIM_BEHIND. Popups call it with 0.3 when shown and 1.0 on dismiss.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void setPopupClickListener() {
        inputPhoneCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputPhone();
            }
        });

        // Accepts only all-digit text of at least 11 characters, then keeps the accounts whose tel
        // equals it exactly. Several matches go to the school picker, one logs in through config,
        // and none shows an error toast. For example, "1234567890" has ten digits and is rejected
        // before any matching.
        inputPhoneConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftInput(InputUserAndPasswordActvity.this, inputPhoneInput);
                requestLoginInfo.setPhone(String.valueOf(inputPhoneInput.getText()));
                if(IsStringUtil.isEmpty(requestLoginInfo.getPhone())){
                    showToastMsg(R.string.please_input_right_phone);
                }else {
                    if(BaseStringUtil.isNumeric(requestLoginInfo.getPhone()) && (requestLoginInfo.getPhone().length() >= 11)){
                        ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> tempList = new ArrayList<>();
                        for(LoginGetFlagJsonBean.LoginUserInfoBean userInfoBean : userList){
                            String tel = userInfoBean.getTel();
                            if(requestLoginInfo.getPhone().equals(tel)){
                                tempList.add(userInfoBean);
                            }
                        }
                        if(tempList.size() > 1){
                            // The popup closes only when there are several accounts to pick from;
                            // in the single-match path it stays open while config is requested.
                            hideInputPhone();
                            p1.getSchoolSelectInfoList(tempList);
                        }else if (tempList.size() == 1){
                            requestLoginInfo.setSchoolId(tempList.get(0).getSchoolid());
                            requestLoginInfo.setUserId(tempList.get(0).getUserid());
                            requestLoginInfo.setPhone(String.valueOf(tempList.get(0).getTel()));
                            requestLoginInfo.setLoginInterfaceIP(String.valueOf(tempList.get(0).getWebServerHttp()));
                            if (!IsStringUtil.isEmpty(String.valueOf(tempList.get(0).getMixPassword()))) {
                                requestLoginInfo.setEncryptedPassword(String.valueOf(tempList.get(0).getMixPassword()));
                            }
                            if(IsStringUtil.isEmpty(requestLoginInfo.getSchoolId())){
                                showToastMsg(R.string.network_error);
                            }else {
                                p1.sendToGetConfig(requestLoginInfo);
                            }
                        }else {
                            showToastMsg(R.string.login_input_phone_error);
                        }

                    }else {
                        showToastMsg(R.string.please_input_right_phone);
                    }
                }
            }
        });

        inputPhonePopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }

    @Override
    public void hideInputPhone() {
        if(null != inputPhonePopView && inputPhonePopView.isShowing()){
            inputPhonePopView.dismiss();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////End

    @Override
    public void loginSuccess() {
        TabActivity.startTabActivity(this);
    }

    //////////////////////////////////////////////////////////////////////////////////User select
    @Override
    public void showUserSelectView(List<UserSelectInfoJsonBean> selectList) {
        View userSelect = getLayoutInflater().inflate(R.layout.select_user, null);
        userSelectCloseBtn = userSelect.findViewById(R.id.ib_select_user_close);
        userSelectListView = (ListView) userSelect.findViewById(R.id.lv_user);
        userSelectPopView = new PopupWindow(userSelect, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initUserSelectPopView(selectList);
        userSelectPopView.setFocusable(true);
        userSelectPopView.setOutsideTouchable(true);
        backgroundAlpha(0.3f);
        userSelectPopView.setAnimationStyle(R.anim.anim_popupwindow_show);
        userSelectPopView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Picking a row closes the list and copies that entry's school, user, phone, server and mixed
     * password into the request. It then requests config, or shows a toast if the school id is
     * empty.
     */
    private void initUserSelectPopView(List<UserSelectInfoJsonBean> selectList) {
        userSelectAdapter = new UserSelectAdapter(this, 0, selectList);
        userSelectListView.setAdapter(userSelectAdapter);

        userSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideUserSelectView();
                UserSelectInfoJsonBean userSelectInfoJsonBean;
                userSelectInfoJsonBean = userSelectAdapter.getSelectedItem(position);
                requestLoginInfo.setSchoolId(userSelectInfoJsonBean.getSchoolId());
                requestLoginInfo.setUserId(userSelectInfoJsonBean.getUserId());
                requestLoginInfo.setPhone(String.valueOf(userSelectInfoJsonBean.getPhone()));
                requestLoginInfo.setLoginInterfaceIP(String.valueOf(userSelectInfoJsonBean.getWebServerHttp()));
                if (!IsStringUtil.isEmpty(String.valueOf(userSelectInfoJsonBean.getEncryptedPassword()))) {
                    requestLoginInfo.setEncryptedPassword(String.valueOf(userSelectInfoJsonBean.getEncryptedPassword()));
                }
                if(IsStringUtil.isEmpty(requestLoginInfo.getSchoolId())){
                    showToastMsg(R.string.network_error);
                }else {
                    p1.sendToGetConfig(requestLoginInfo);
                }
            }
        });

        userSelectCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideUserSelectView();
            }
        });

        userSelectPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
    }
    @Override
    public void hideUserSelectView() {
        if(null != userSelectPopView && userSelectPopView.isShowing()){
            userSelectPopView.dismiss();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////End

    //////////////////////////////////////////////////////////////////////////////////School Select
    @Override
    public void showSchoolSelectView(List<DBDistrict> districtList, List<String> schoolIdList) {
        View schoolSelectLayout = getLayoutInflater().inflate(R.layout.select_school_layout, null);
        schoolSelectCloseBtn = (ImageButton) schoolSelectLayout.findViewById(R.id.titleBack);
        provinceSelect = (Spinner) schoolSelectLayout.findViewById(R.id.provinceSelect);    //省份选择
        citySelect = (Spinner) schoolSelectLayout.findViewById(R.id.citySelect);            //城市选择
        districtSelect = (Spinner) schoolSelectLayout.findViewById(R.id.districtSelect);    //区县选择
        schoolSelect = (Spinner) schoolSelectLayout.findViewById(R.id.schoolSelect);        //学校选择
        schoolLoginBtn = (Button) schoolSelectLayout.findViewById(R.id.loginButton);        //确认登录按钮

        // Sized to 80% of the screen in each direction, so a 1920 by 1080 px screen gives a popup
        // 1536 high and 864 wide.
        int popHeight =  (int)(UIUtils.getScreenHeight(this) * 0.8);
        int popWidth =  (int)(UIUtils.getScreenWidth(this) * 0.8);
        schoolSelectPopView = new PopupWindow(schoolSelectLayout, popWidth, popHeight);
        backgroundAlpha(0.3f);
        // Runs after the new views are bound, so it disables these spinners and wires the close
        // and login buttons of this layout.
        initSchoolSelectPopView();
        mProvinceList = districtList;
        mSchoolIDList = schoolIdList;
        DBDistrict district = new DBDistrict("0", "0", 0L, "0");
        p2.initDBSchoolListByProvinceListAndSchoolList(this, district, 0, 0, districtList, schoolIdList);
        schoolSelectPopView.setFocusable(true);
        schoolSelectPopView.setOutsideTouchable(false);
        schoolSelectPopView.setAnimationStyle(R.anim.anim_popupwindow_show);
        schoolSelectPopView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        schoolSelectPopView.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    @Override
    public void showSchoolSelectView(List<DBSchool> schoolList) {
        View schoolThisPage = getLayoutInflater().inflate(R.layout.select_school_this_page_layout, null);
        schoolSelectCloseBtn = (ImageButton) schoolThisPage.findViewById(R.id.titleBack);
        schoolSelect = (Spinner) schoolThisPage.findViewById(R.id.schoolSelect);        //学校选择
        schoolLoginBtn = (Button) schoolThisPage.findViewById(R.id.loginButton);        //确认登录按钮

        int popHeight =  (int)(UIUtils.getScreenHeight(this) * 0.8);
        int popWidth =  (int)(UIUtils.getScreenWidth(this) * 0.8);
        schoolSelectPopView = new PopupWindow(schoolThisPage, popWidth, popHeight);
        backgroundAlpha(0.3f);
        initSchoolSelectPopView();
        showSchoolFromDb(schoolList, 0);

        schoolSelectPopView.setFocusable(true);
        schoolSelectPopView.setOutsideTouchable(false);
        schoolSelectPopView.setAnimationStyle(R.anim.anim_popupwindow_show);
        schoolSelectPopView.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        schoolSelectPopView.setOnDismissListener(() -> backgroundAlpha(1.0f));
    }

    /**
     * Disables each bound spinner until data arrives; showDistrictFromDb and showSchoolFromDb
     * enable the one they fill.
     */
    private void initSchoolSelectPopView() {
        if(null != provinceSelect){
            provinceSelect.setEnabled(false);
        }
        if(null != citySelect){
            citySelect.setEnabled(false);
        }
        if(null != districtSelect){
            districtSelect.setEnabled(false);
        }
        if(null != schoolSelect){
            schoolSelect.setEnabled(false);
        }

        schoolSelectCloseBtn.setVisibility(View.VISIBLE);
        schoolSelectCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSchoolSelectView();
            }
        });

        // Filters userList by the picked school id. Several matches open the user list, one logs
        // in through config, and none shows a toast. In the single-match path the popup stays
        // open.
        schoolLoginBtn.setOnClickListener(v -> {
            if (IsStringUtil.isEmpty(selectedSchoolID)) {
                showToastMsg(R.string.login_school_no);
            } else {
                ArrayList<LoginGetFlagJsonBean.LoginUserInfoBean> tempList = new ArrayList<>();
                for (LoginGetFlagJsonBean.LoginUserInfoBean userInfoBean : userList) {
                    if (selectedSchoolID.equals(userInfoBean.getSchoolid())) {
                        tempList.add(userInfoBean);
                    }
                }
                if (tempList.size() > 1) {
                    hideSchoolSelectView();
                    p1.getUserSelectInfoList(tempList);
                } else if (tempList.size() == 1) {
                    requestLoginInfo.setSchoolId(selectedSchoolID);
                    requestLoginInfo.setUserId(tempList.get(0).getUserid());
                    requestLoginInfo.setPhone(String.valueOf(tempList.get(0).getTel()));
                    requestLoginInfo.setLoginInterfaceIP(String.valueOf(tempList.get(0).getWebServerHttp()));
                    if (!IsStringUtil.isEmpty(String.valueOf(tempList.get(0).getMixPassword()))) {
                        requestLoginInfo.setEncryptedPassword(String.valueOf(tempList.get(0).getMixPassword()));
                    }
                    if (IsStringUtil.isEmpty(requestLoginInfo.getSchoolId())) {
                        showToastMsg(R.string.network_error);
                    } else {
                        p1.sendToGetConfig(requestLoginInfo);
                    }

                } else {
                    ToastUtil.showToast(this, R.string.have_not_school);
                }
            }
        });
    }

    @Override
    public void hideSchoolSelectView() {
        if (null != schoolSelectPopView && schoolSelectPopView.isShowing()) {
            schoolSelectPopView.dismiss();
        }
    }

    //LoginConfigBack
    @Override
    public void loginFail(int msgID){
        hideLoading();
        showToastMsg(msgID);
        autoLoginLayout.setVisibility(View.GONE);
        autoLogin = false;
    }

    /**
     * Same cleanup, with text from the server.
     */
    @Override
    public void loginFail(String msg){
        hideLoading();
        showToastMsg(msg);
        autoLoginLayout.setVisibility(View.GONE);
        autoLogin = false;
    }

    /**
     * Created with the activity, so it posts the countdown ticks to the UI thread; onDestroy
     * removes any pending tick.
     */
    private Handler GetSmsBtnEnabledHandler = new Handler();

    /**
     * Each run subtracts one second and reposts itself until the remainder reaches zero, then
     * restores the button label.
     */
    Runnable GetSmsBtnEnabledRunnable = new Runnable() {
        @Override
        public void run() {
            getSmsInterval = getSmsInterval - 1000;
            if(getSmsInterval <= 0){
                btnGetSmsCode.setEnabled(true);
                btnGetSmsCode.setText(R.string.get_sms_code);
            }else {
                btnGetSmsCode.setEnabled(false);
                btnGetSmsCode.setText( getSmsInterval / 1000 + " S");
                GetSmsBtnEnabledHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Milliseconds left in the resend countdown. The click handler sets it to 60000 and the
     * runnable counts it down.
     */
    private long getSmsInterval;

    @Override
    protected void onDestroy() {
        // Removes a pending countdown tick so that it cannot run after the screen is gone.
        GetSmsBtnEnabledHandler.removeCallbacks(GetSmsBtnEnabledRunnable);
        super.onDestroy();
    }

    @Override
    public void getSmsCodeSuccess(String token) {
        requestLoginInfo.setSmsLoginToken(token);
    }

    @Override
    public void getSmsCodeFail(String msg) {
        final ISAlertDialog alertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
        alertDialog.setIcon(R.drawable.isabout);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog alertDialog, View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
        btnGetSmsCode.setEnabled(true);
        btnGetSmsCode.setText(R.string.get_sms_code);
        GetSmsBtnEnabledHandler.removeCallbacks(GetSmsBtnEnabledRunnable);
    }

    @Override
    public void getSmsCodeFail(int msgID) {
        final ISAlertDialog alertDialog = new ISAlertDialog(this, R.style.ISDialogTheme);
        alertDialog.setIcon(R.drawable.isabout);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setMessage(getString(msgID));
        alertDialog.setPositiveButton(R.string.confirm, new ISAlertDialog.OnClickListener() {
            @Override
            public void OnClick(ISAlertDialog alertDialog, View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
        btnGetSmsCode.setEnabled(true);
        btnGetSmsCode.setText(R.string.get_sms_code);
        GetSmsBtnEnabledHandler.removeCallbacks(GetSmsBtnEnabledRunnable);
    }


    @Override
    public void showLoading(final int msgId, final boolean cancelable) {
        if (!this.isFinishing() && !autoLogin) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(InputUserAndPasswordActvity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    }
                    progressDialog.setMessage(getString(msgId));
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                }
            });
        }

    }

    //////////////////////////////////////////////////////////////////////////////////School Select
    @Override
    public void showDistrictFromDb(List<DBDistrict> districtList, int uiType) {  //省份（市区县）选择
        Spinner mSelectView;
        switch (uiType){
            case UI_TYPE_PRONVINCE:
                mSelectView = provinceSelect;
                break;
            case UI_TYPE_CITY:
                mSelectView = citySelect;
                break;
            case UI_TYPE_COUNTY:
                mSelectView = districtSelect;
                break;
            default:
                mSelectView = provinceSelect;
        }
        final List<DBDistrict> mDistrictList = districtList;

        DistrictAdapter districtAdapter = new DistrictAdapter(this, 0, mDistrictList);
        districtAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
        mSelectView.setAdapter(districtAdapter);
        mSelectView.setEnabled(true);
        if(districtList == null || districtList.size() == 0){
            showToastMsg(R.string.network_error);
            return;
        }
        mSelectView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String thisDtPid = mDistrictList.get(position).getDt_pid();
                // Identifies the spinner by object identity, so the listener set by each call
                // knows its own level.
                if(mSelectView.equals(provinceSelect)){
                    selectedUIType = UI_TYPE_PRONVINCE;
                    p2.initDBSchoolListByProvinceListAndSchoolList(InputUserAndPasswordActvity.this, mDistrictList.get(position), selectedUIType, UI_TYPE_CITY, mProvinceList, mSchoolIDList);
                }else if(mSelectView.equals(citySelect)){
                    // A city entry without a parent id is treated as province level, and a county
                    // entry without one reuses the recorded level. For example, after such a city
                    // entry selectedUIType is 0, so a county without a parent id passes 0 instead
                    // of 2.
                    if(null == thisDtPid || thisDtPid.equals("")){
                        selectedUIType = UI_TYPE_PRONVINCE;
                    }else {
                        selectedUIType = UI_TYPE_CITY;
                    }
                    p2.initDBSchoolListByProvinceListAndSchoolList(InputUserAndPasswordActvity.this, mDistrictList.get(position), selectedUIType, UI_TYPE_COUNTY, mProvinceList, mSchoolIDList);
                }else if(mSelectView.equals(districtSelect)){
                    int districtUiType;
                    if(null == thisDtPid || thisDtPid.equals("")){
                        districtUiType = selectedUIType;
                    }else {
                        districtUiType = UI_TYPE_COUNTY;
                    }
                    p2.initDBSchoolListByProvinceListAndSchoolList(InputUserAndPasswordActvity.this, mDistrictList.get(position), districtUiType, UI_TYPE_SCHOOL, mProvinceList, mSchoolIDList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void showSchoolFromDb(List<DBSchool> schoolList, int selectPosition) {
        SchoolAdapter schoolAdapter = new SchoolAdapter(this, 0, schoolList);
        schoolAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
        schoolSelect.setAdapter(schoolAdapter);
        schoolSelect.setEnabled(true);
        schoolSelect.setSelection(selectPosition, true);
        if(schoolList == null || schoolList.size() == 0){
            showToastMsg(R.string.login_school_no);
            return;
        }
        selectedSchoolID = schoolList.get(0).getSl_id();
        schoolSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSchoolID = schoolList.get(position).getSl_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Checks for an app update only when no account or password was saved in the Bundle and the
     * stored dbVersion_time is not above zero. A fresh launch has a null Bundle, so there only the
     * preference decides.
     */
    private void getNewVersion(Bundle savedInstanceState) {
        String userId = null;
        String pwd = null;
        if(null != savedInstanceState) {
            userId = savedInstanceState.getString(ISMsgConstant.INTENT_KEY_USERID);
            pwd = savedInstanceState.getString(ISMsgConstant.INTENT_KEY_PWD);
        }
        if(IsStringUtil.isEmpty(userId)
                && IsStringUtil.isEmpty(pwd)
                && (long)SPUtils.get(this,"dbVersion_time", 0L) <= 0) {  //第一次使用该App
            AppUpdateUtil.getNewVersion(this, "http://app.example:8084/isschool/isschool/data/phone/getVersionAndColor.json", "", "", false);
        }
    }

    /**
     * Returns the presenter for the login callbacks, giving it this activity when it is
     * constructed.
     */
    @Override
    public InputUserAndPwdPresenter createPresenter1() {
        return new InputUserAndPwdPresenter(this);
    }

    @Override
    public SchoolPresenter createPresenter2() {
        return new SchoolPresenter();
    }

    /**
     * A touch-down that no view consumed hides the keyboard when a focused view is attached to a
     * window; the event still goes to the default handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(this.getCurrentFocus() != null){
                if(this.getCurrentFocus().getWindowToken() != null){
                    SoftInputUtil.hideSoftInput(this, null);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
