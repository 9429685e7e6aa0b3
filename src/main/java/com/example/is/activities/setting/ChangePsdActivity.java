/*
 * Runs the change-password screen. The school address, school id and user id, plus an optional
 * prefilled old password and a flag for showing that field, come from the launching intent or from
 * saved state. initData uses the address to call p.getPwdRule, and setPwdRule stores the returned
 * regex and hint text for the new-password watcher. Each of the three fields drops any space typed
 * into it. On commit, commitRequest checks the fields locally in a fixed order and passes them to
 * p.changePsd only if every check passes.
 */
package com.example.is.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.FlagJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.ChangePsdPresenter;
import com.example.is.view.IChangePsdView;
import com.obvalia.base.Utils.tool.BroadcastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.base.BaseMVPActivity;

/**
 * 修改密码界面
 */
public class ChangePsdActivity extends BaseMVPActivity<IChangePsdView, ChangePsdPresenter> implements IChangePsdView {

    private EditText oldPsdText;
    private EditText newPsdText;
    private EditText verifyPsdText;
    private Button commitBtn;
    /**
     * Whether the old-password field is visible. initViews sets it to true when no old password
     * was supplied, so the field can only be hidden while it holds a prefilled value.
     */
    private boolean needShowOldPwd = true;
    /**
     * Prefilled old password. It can be null when the launching intent has no such extra, because
     * getStringExtra returns null for a missing key.
     */
    private String defultOldPwd = "";

    private TextView pwdStrengthHint;//密码强度提醒
    /**
     * Regular expression taken from setPwdRule. While it is empty, the new-password watcher skips
     * the strength check and leaves the hint as it is.
     */
    private String pwdRule = "";//密码强度规则
    private String ruleAlert = "";//密码强度规则的提示语
    private static final String KEY_OLD_PASSWORD = "oldPwd";
    private static final String KEY_NEED_SHOW_OLD_PASSWORD = "needShowOldPwd";

    private ImageButton backView;
    private LinearLayout layout;
    private TextView titleView;

    private static final String KEY_SCHOOL_ID = "schoolId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_SCHOOL_IP = "schoolIp";

    private String thisSchoolId;
    private String thisUserId;

    /**
     * Address and ids used for both server calls. They are read only from the intent or the saved
     * bundle, never from the login info read in initData.
     */
    private String schoolIP;
    private String schoolID;
    private String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_psd);

        // findViews must run before initViews, which uses its views. initData must also run before
        // initViews, because initViews reads defultOldPwd and needShowOldPwd.
        findViews();
        initData(savedInstanceState);
        initViews();

    }


    private void findViews() {
        oldPsdText = findViewById(R.id.et_psd_old);
        newPsdText = findViewById(R.id.et_psd_new);
        verifyPsdText = findViewById(R.id.et_psd_verify);

        commitBtn = findViewById(R.id.btn_commit);


        pwdStrengthHint = findViewById(R.id.hint_pwd_strength_too_low);

        titleView = findViewById(R.id.title);
        backView = findViewById(R.id.titleBack);
        layout = findViewById(R.id.title_layout);
    }


    private void initData(Bundle savedInstanceState) {
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        thisUserId = loginInfo.getUserID();
        thisSchoolId = loginInfo.getSchoolID();

        // Every key read here from the bundle is written in onSaveInstanceState.
        if (null != savedInstanceState) {
            defultOldPwd = savedInstanceState.getString(KEY_OLD_PASSWORD);
            needShowOldPwd = savedInstanceState.getBoolean(KEY_NEED_SHOW_OLD_PASSWORD);

            schoolID = savedInstanceState.getString(KEY_SCHOOL_ID);
            userID = savedInstanceState.getString(KEY_USER_ID);
            schoolIP = savedInstanceState.getString(KEY_SCHOOL_IP);
        } else if (null != getIntent()) {
            defultOldPwd = getIntent().getStringExtra(KEY_OLD_PASSWORD);
            needShowOldPwd = getIntent().getBooleanExtra(KEY_NEED_SHOW_OLD_PASSWORD, true);

            schoolID = getIntent().getStringExtra(KEY_SCHOOL_ID);
            userID = getIntent().getStringExtra(KEY_USER_ID);
            schoolIP = getIntent().getStringExtra(KEY_SCHOOL_IP);
        }

        // If any one of the three launch values is empty, the data-error toast is shown.
        if (IsStringUtil.isEmpty(schoolID)
                || IsStringUtil.isEmpty(userID)
                || IsStringUtil.isEmpty(schoolIP)) {
            showToastMsg(R.string.data_error_and_reopen);
        }

        // The rule endpoint is the server address followed by the path stored in
        // R.string.method_get_psd_rule. setPwdRule is the view callback that stores the rule.
        String getPwdRuleURl = schoolIP + getString(R.string.method_get_psd_rule);
        p.getPwdRule(getPwdRuleURl, schoolID, userID);

    }

    private void initViews() {
        // 旧密码填充 with 默认旧密码
        if (!IsStringUtil.isEmpty(defultOldPwd)) {
            oldPsdText.setText(defultOldPwd);
        } else {
            needShowOldPwd = true;
        }
        // 显示旧密码
        if (!needShowOldPwd) {
            oldPsdText.setVisibility(View.GONE);
        }

        StatusBarUtil.initSystemBar(this,layout);

        titleView.setText(R.string.title_change_pwd);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePsdActivity.this.finish();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, then validates and submits.
                SoftInputUtil.hideSoftInput(ChangePsdActivity.this, verifyPsdText);
                commitRequest();
            }
        });


        oldPsdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Removes every space by splitting on " " and joining the pieces. Typing a space
                // after "ab" gives "ab " with start 2, so the parts are ["ab"], the text becomes
                // "ab", and the cursor returns to 2. The setText call runs this watcher again, but
                // the new text has no space, so it does not loop.
                if (s.toString().contains(" ")) {

                    String[] parts = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    oldPsdText.setText(withoutSpaces);
                    oldPsdText.setSelection(start);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPsdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same space removal as the old-password field, followed by the strength check.
                if (s.toString().contains(" ")) {

                    String[] parts = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    newPsdText.setText(withoutSpaces);
                    newPsdText.setSelection(start);
                }

                // String.matches needs the whole text to match the rule, so with a rule such as
                // "[0-9]{6}" the input "1234567" shows the hint. An empty field counts as valid,
                // which hides the hint again after the field is cleared.
                if (!IsStringUtil.isEmpty(pwdRule)) {
                    boolean isValid = IsStringUtil.isEmpty(s) || s.toString().matches(pwdRule);
                    pwdStrengthHint.setVisibility(isValid ? View.GONE : View.VISIBLE);

                    // Uses the server's alert text when there is one, otherwise the built-in
                    // low-strength message.
                    if (IsStringUtil.isEmpty(ruleAlert)) {
                        pwdStrengthHint.setText(R.string.input_psd_strength_is_low);
                    } else {
                        pwdStrengthHint.setText(ruleAlert);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyPsdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only removes spaces. Whether this field equals the new password is checked at
                // commit, not while typing.
                if (s.toString().contains(" ")) {

                    String[] parts = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    verifyPsdText.setText(withoutSpaces);
                    verifyPsdText.setSelection(start);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the launch values across recreation. The typed passwords are not written here.
        outState.putString(KEY_OLD_PASSWORD, defultOldPwd);
        outState.putBoolean(KEY_NEED_SHOW_OLD_PASSWORD, needShowOldPwd);
        outState.putString(KEY_SCHOOL_ID, schoolID);
        outState.putString(KEY_USER_ID, userID);
        outState.putString(KEY_SCHOOL_IP, schoolIP);
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks run in this order, and the first failure shows its toast and stops: old password
     * empty, new password empty, new password too long, new and verify differ, new equals old. For
     * example, old "abc", new "abc" and verify "abc" pass every earlier check and stop at the last
     * one.
     */
    private void commitRequest() {
        String oldPwd = oldPsdText.getText().toString();
        String newPwd = newPsdText.getText().toString();
        String verifyPwd = verifyPsdText.getText().toString();


        if (IsStringUtil.isEmpty(oldPwd)) {
            showToastMsg(R.string.old_pwd_is_empty);
            return;
        }

        if (IsStringUtil.isEmpty(newPwd)) {
            showToastMsg(R.string.new_pwd_is_empty);
            return;
        }

        // The limit is 15 characters. A 16-character new password stops here, before it is
        // compared with the verify field.
        if (newPwd.length() > 15) {
            showToastMsg(R.string.pwd_is_too_long);
            return;
        }

        if (!newPwd.equals(verifyPwd)) {
            showToastMsg(R.string.twice_pwd_is_different);
            return;
        }

        if (newPwd.equals(oldPwd)) {
            showToastMsg(R.string.old_new_pwd_is_same);
            return;
        }


        String changeUrl = schoolIP + getString(R.string.method_change_psd);
        // Rereads the field contents instead of using the locals. At this point both hold the same
        // text.
        p.changePsd(changeUrl, schoolID, userID, oldPsdText.getText().toString(), newPsdText.getText().toString());
    }

    @Override
    public ChangePsdPresenter createPersenter() {
        // Builds the presenter with this activity as its view.
        return new ChangePsdPresenter(this);
    }

    @Override
    public void logout() {
        // Sends the "action.is.logout" broadcast through BroadcastUtil. This method does not
        // finish the screen itself.
        Intent intent = new Intent();
        intent.setAction("action.is.logout");
        BroadcastUtil.sendIsBroadcast(this, intent);
    }


    /**
     * 设置密码强度
     *
     * @param bean
     */
    @Override
    public void setPwdRule(FlagJsonBean bean) {
        // A null bean leaves the earlier rule and alert unchanged. The result becomes the regex
        // and the message becomes the hint text.
        if (null != bean) {
            pwdRule = bean.getResult();
            ruleAlert = bean.getMsg();
        }
    }

    /**
     * Puts no old-password extras, so initData reads the visibility flag as its default true and
     * the old-password field is shown.
     */
    public static void startChangePsdActivity(Context context, String schoolIp, String schoolId, String userId) {
        Intent intent = new Intent(context, ChangePsdActivity.class);
        intent.putExtra(KEY_SCHOOL_IP, schoolIp);
        intent.putExtra(KEY_SCHOOL_ID, schoolId);
        intent.putExtra(KEY_USER_ID, userId);
        context.startActivity(intent);
    }

    /**
     * A non-empty oldPwd with needShowOldPwd false hides the old-password field, and the prefilled
     * value is still submitted as the old password.
     */
    public static void startChangePsdActivity(Context context, String schoolIp, String schoolId, String userId, String oldPwd, boolean needShowOldPwd) {
        Intent intent = new Intent(context, ChangePsdActivity.class);
        intent.putExtra(KEY_OLD_PASSWORD, oldPwd);
        intent.putExtra(KEY_NEED_SHOW_OLD_PASSWORD, needShowOldPwd);
        intent.putExtra(KEY_SCHOOL_IP, schoolIp);
        intent.putExtra(KEY_SCHOOL_ID, schoolId);
        intent.putExtra(KEY_USER_ID, userId);
        context.startActivity(intent);
    }
}
