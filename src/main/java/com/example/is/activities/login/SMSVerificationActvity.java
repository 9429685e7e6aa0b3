/*
 * Runs the SMS code step of login for a login request bean handed over by the caller. The bean
 * comes from the intent or the saved state and is written back on save. Requesting a code starts a
 * 60-second countdown on the request button. getSmsSuccess records the returned token, and the
 * login button refuses to submit until that token exists. getLoginConfig turns the result map into
 * a call to p.saveLoginInfo or a failure toast. loginSuccess opens TabActivity.
 */
package com.example.is.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.activities.TabActivity;
import com.example.is.bean.login.InputLoginInfoBean;
import com.example.is.presenter.SmsLoginPresenter;
import com.example.is.utils.tool.ServeTacticsUtil;
import com.example.is.view.ISMSView;
import com.obvalia.base.Constant.ISConstant;
import com.obvalia.base.Utils.SPUtils;
import com.obvalia.base.Utils.tool.AppInfoUtil;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信验证activity
 */
public class SMSVerificationActvity extends BaseMVPActivity<ISMSView, SmsLoginPresenter> implements ISMSView {

    private ImageButton closeBtn;
    private TextView userInput;
    private EditText pwdInput;
    private TextView loginBtn;
    private TextView getSmsBtn;

    /**
     * Set only in getSmsSuccess. An empty value blocks the login button.
     */
    private String token;


    /**
     * Number of one-second ticks before another code can be requested.
     */
    private final int REGAIN_SMS = 60;
    /**
     * Replaced in initData by the bean from the saved state or the intent.
     */
    private InputLoginInfoBean requestLoginInfo = new InputLoginInfoBean();//账户、密码、验证信息
    /**
     * Changed only inside runOnUiThread, so every read and write happens on the UI thread.
     */
    private int residueTime = 0;//剩余时间
    private String loginIP;
    private static final String KEY_REQUEST_INFO = "requestInfo";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_NEED_SMS = "loginSmsCheck";
    private static final String FLAG_RESULT_OK = "1";
    private static final String FLAG_RESULT_ERROR = "0";
    private static final String KEY_MSG = "msg";
    /**
     * A new Timer is made on each request. It is cancelled when the count reaches zero or in
     * onDestroy.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_verification);

        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);

        // initData runs before initViews because initViews reads requestLoginInfo. If initData
        // finishes early, initViews sees the null bean and finishes again.
        initData(savedInstanceState);
        initViews();
        setListener();
        //显示服务条款对话框
        boolean isAgree = (boolean) SPUtils.get(this, "isAgreeTactics",false);
        if (!isAgree) {
            ServeTacticsUtil.showServeTacticsAlert(this,null,null);
        }
    }

    private void initData(Bundle savedInstanceState) {
        // After recreation the bean saved in onSaveInstanceState takes priority over the intent.
        if(savedInstanceState != null){
            requestLoginInfo = (InputLoginInfoBean) savedInstanceState.getSerializable(KEY_REQUEST_INFO);
        }else{
            Intent intent = getIntent();
            if(intent == null){
                showToastMsg(R.string.http_data_dispose_error);
                finish();
                return;
            }
            requestLoginInfo = (InputLoginInfoBean) intent.getSerializableExtra(KEY_REQUEST_INFO);
        }

        if(requestLoginInfo == null){
            showToastMsg(R.string.http_data_dispose_error);
            finish();
            return;
        }
        // The app version name is added to the bean before any request uses it.
        requestLoginInfo.setAPPVersion(AppInfoUtil.getVersionName(this));//设置app版本
        loginIP = requestLoginInfo.getLoginInterfaceIP();
        // In debug mode a stored "customIP" replaces the login address, unless it is empty or
        // equals the built-in default.
        if(ISConstant.DEBUG_MODE){
            String customIP = String.valueOf(SPUtils.get(this,"customIP",""));
            if(!IsStringUtil.isEmpty(customIP) && !"http://app.example:8084/isschool".equals(customIP)){
                loginIP = customIP;
            }
        }
    }

    @Override
    public SmsLoginPresenter createPersenter() {
        return new SmsLoginPresenter(this);
    }

    private void initViews() {
        closeBtn = findViewById(R.id.titleBack);
        userInput = findViewById(R.id.UserInput);
        pwdInput = findViewById(R.id.passwordInput);
        loginBtn = findViewById(R.id.loginButton);
        getSmsBtn = findViewById(R.id.get_sms);

        if(requestLoginInfo != null){
            String phone = requestLoginInfo.getSmsPhone();
            // The text "null" is checked as well as empty. A valid number is masked by keeping
            // characters 0 to 2 and everything from index 7, so "13812345678" shows as
            // "138****5678".
            if(!IsStringUtil.isEmpty(phone) && !"null".equals(phone)){
                String hidePhone = phone.substring(0,3) + "****" + phone.substring(7);
                userInput.setText(hidePhone);
            }else{
                userInput.setText(requestLoginInfo.getUserId());
            }
        }else{
            showToastMsg(R.string.http_data_dispose_error);
            finish();
        }
        closeBtn.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a token from getSmsSuccess, the code is not submitted.
                if(IsStringUtil.isEmpty(token)){
                    showToastMsg(R.string.sms_code_no_token);
                    return;
                }
                // The code typed into the field is stored in the bean before the bean is sent.
                requestLoginInfo.setSmsCode(pwdInput.getText().toString());
                p.loginWithSms(requestLoginInfo);

            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSmsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated taps are dropped, so one tap sends one request and starts one
                // timer.
                if(FastDoubleClickUtil.fastDoubleClick()){
                    return;
                }
                // With no bean or no login address, nothing is requested and no countdown starts.
                if(requestLoginInfo == null || IsStringUtil.isEmpty(loginIP)){
                    return;
                }
                String requestUrl = loginIP + "/data/phone/sendLoginSmsCheckCode.json";
                p.getSms(requestUrl,requestLoginInfo);
                // The countdown starts as soon as the request is issued, whatever its outcome.
                startTimer();
            }
        });
    }

    private void startTimer(){
        residueTime = REGAIN_SMS;
        getSmsBtn.setEnabled(false);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view updates and residueTime
                // changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick runs at once, so the button shows 59, then 58 and so on.
                        // At 0 the timer stops and the button text and enabled state return.
                        residueTime--;
                        if(residueTime <= 0) {
                            timer.cancel();
                            getSmsBtn.setEnabled(true);
                            getSmsBtn.setText(R.string.get_sms_code);
                        }else{
                            getSmsBtn.setEnabled(false);
                            getSmsBtn.setText(residueTime+" (s)");
                        }
                    }
                });
            }
        };
        // Starts with no delay, then repeats every 1000 ms.
        timer.schedule(task,0,1000);
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            // Cancelling stops ticks that would otherwise keep touching views after the screen is
            // gone.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(requestLoginInfo != null){
            outState.putSerializable(KEY_REQUEST_INFO,requestLoginInfo);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the input fields hides the keyboard, but only when some view has focus
        // and is attached to a window.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    SoftInputUtil.hideSoftInput(this, null);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void getSmsSuccess(String str) {
        requestLoginInfo.setSmsVerifyToken(str);
        // The token is kept in the bean for the login request and in the field that gates the
        // login button.
        token = str;
    }
    @Override
    public void getLoginConfig(Map<String, Object> data) {
        if(data == null){
            loginFail(R.string.network_error); //登陆失败
            return;
        }
        // String.valueOf turns a missing entry into "null", which does not equal "1".
        String isNeedSms = String.valueOf(data.get(KEY_NEED_SMS));
        // A "1" under loginSmsCheck is treated as a failure and shows the server's message. A
        // missing message, which becomes "null", is replaced by the network error text.
        if(!IsStringUtil.isEmpty(isNeedSms) && FLAG_RESULT_OK.equals(isNeedSms)) {
            hideLoading();
            //消息
            String msg = String.valueOf(data.get(KEY_MSG));
            if(IsStringUtil.isEmpty(msg) || "null".equals(msg)){
                msg = getString(R.string.network_error);
            }
            loginFail(msg);
            return;
        }
        // A missing flag is mapped to "" instead of "null" so that it reaches the network error
        // branch.
        String flag = data.get(KEY_FLAG) == null ? "" : String.valueOf(data.get(KEY_FLAG));
        if(IsStringUtil.isEmpty(flag)){
            loginFail(R.string.network_error);
            return;
        }
        // "1" saves the login through p.saveLoginInfo, and "0" shows the server's message. Any
        // other value, such as "2", asks the user to update the app.
        if(FLAG_RESULT_OK.equals(flag)){
            p.saveLoginInfo(requestLoginInfo,data);
        }else if(FLAG_RESULT_ERROR.equals(flag)) {
            String msg = String.valueOf(data.get(KEY_MSG));
            loginFail(msg); //服务器返回错误
        }else{
            loginFail(R.string.please_update_version);
        }
    }

    @Override
    public void loginSuccess() {
        TabActivity.startTabActivity(this);
    }

    /**
     * Both overloads hide the loading indicator before showing the toast, so it never stays on
     * screen after a failure.
     */
    public void loginFail(int  resId){
        hideLoading();
        showToastMsg(resId);
    }
    public void loginFail(String msg){
        hideLoading();
        showToastMsg(msg);
    }

    /**
     * The bean travels as a Serializable extra under the same key that initData reads.
     */
    public static void startSmsActivity(Context context,InputLoginInfoBean bean){
        Intent intent = new Intent(context,SMSVerificationActvity.class);
        intent.putExtra(KEY_REQUEST_INFO,bean);
        context.startActivity(intent);
    }
}
