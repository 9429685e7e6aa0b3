/*
 * Switches among teacher, student and "my" fragments inside R.id.fl_content using three header
 * tabs. loadFragment adds each fragment once under a fixed tag and afterwards only shows or hides
 * it, recording the visible one in currentFragmentType. That value is saved and used after
 * recreation to show the same tab again, with the "my" fragment as the default. The tab TextViews
 * are static fields, set in initdata and cleared in onDestroy only by the instance that owns them.
 */
package com.example.is.activities.myis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.fragments.MySwitchFragment;
import com.example.is.fragments.StudentFragment;
import com.example.is.fragments.TeacherFragments;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;

public class SwitchActivity extends FragmentActivity {
    public static final int TEACHER_TYPE = 1;
    public static final int STUDENT_TYPE = 2;
    public static final int MY_TYPE = 3;
    /**
     * -1 means no fragment has been loaded yet; onCreate restores a tab only when the saved value
     * is above 0.
     */
    public int currentFragmentType = -1;
    /**
     * Static, so they are shared across instances; onDestroy nulls them only if they still point
     * at this instance's views.
     */
    public static TextView btn_teacher, btn_student,btn_myswitch;

    private StudentFragment studentFragment;
    private TeacherFragments teacherFragment;
    private MySwitchFragment mySwitchFragment;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_switch);
        // Must run first: it sets relativeLayout, which the status-bar and colour code below uses.
        initdata();

        String color = ((ISApplication)getApplication()).getLoginInfo().getNavicolor();
        StatusBarUtil.initSystemBar(this,relativeLayout);
        // When navicolor contains "0x" the header background is left unchanged here; otherwise it
        // gets R.color.zhuangtailan.
        if (color != null && color.contains("0x")){
            color.replace("0x", "#");
        }else {
            relativeLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
        }

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are looked up by their tags before loadFragment runs, so its null checks find
        // the restored instances and show them instead of adding copies.
        if (savedInstanceState != null) {
            int lastfragmentType = savedInstanceState.getInt("lastFragmentTag");
            teacherFragment = (TeacherFragments) fm.findFragmentByTag("wenda");
            studentFragment = (StudentFragment) fm.findFragmentByTag("zhishi");
            mySwitchFragment =(MySwitchFragment)fm.findFragmentByTag("mydatas");
            if (lastfragmentType > 0) {
                loadFragment(lastfragmentType);
            }
        } else {
            // Fresh start: an existing "mydatas" fragment replaces the container content;
            // otherwise the "my" fragment is created through loadFragment.
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag("mydatas");
            if (fragment != null) {
                transaction.replace(R.id.fl_content, fragment);
                transaction.commit();
            } else {
                loadFragment(MY_TYPE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have overwritten the static fields, so they are cleared
        // only when they still hold this activity's view.
        if (btn_teacher == findViewById(R.id.btn_teacher)) {
            btn_teacher = null;
            btn_student = null;
            btn_myswitch = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("lastFragmentTag", currentFragmentType);
    }

    /**
     * 切换
     *
     * @param type
     */
    private void switchFragment(int type) {
        // Unknown types are ignored here, whereas loadFragment treats any value other than 1 or 2
        // as MY_TYPE.
        switch (type) {
            case MY_TYPE:
                loadFragment(MY_TYPE);
                break;
            case TEACHER_TYPE:
                loadFragment(TEACHER_TYPE);
                break;
            case STUDENT_TYPE:
                loadFragment(STUDENT_TYPE);
                break;
        }
    }

    /**加载fragment
     *
     * @param newfragmentType
     */
    private void loadFragment(int newfragmentType) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Each branch adds its fragment with a tag on first use, shows it later, and hides the
        // other two if they exist. For example, tapping student first adds "zhishi", then hides
        // "wenda" and "mydatas" when present.
        if (newfragmentType == STUDENT_TYPE) {
            if (studentFragment == null) {
                studentFragment = new StudentFragment();
                transaction.add(R.id.fl_content, studentFragment, "zhishi");
            } else {
                transaction.show(studentFragment);
            }
            if (teacherFragment != null) {
                transaction.hide(teacherFragment);
            }
            if (mySwitchFragment != null) {
                transaction.hide(mySwitchFragment);
            }
            currentFragmentType = STUDENT_TYPE;

        } else if (newfragmentType == TEACHER_TYPE) {
            if (teacherFragment == null) {
                teacherFragment = new TeacherFragments();
                transaction.add(R.id.fl_content, teacherFragment, "wenda");
            } else {
                transaction.show(teacherFragment);
            }
            if (studentFragment != null) {
                transaction.hide(studentFragment);
            }
            if (mySwitchFragment != null) {
                transaction.hide(mySwitchFragment);
            }
            currentFragmentType = TEACHER_TYPE;
        } else {
            if (mySwitchFragment == null){
                mySwitchFragment = new MySwitchFragment();
                transaction.add(R.id.fl_content,mySwitchFragment,"mydatas");
            }else{
                transaction.show(mySwitchFragment);
            }
            if (studentFragment != null) {
                transaction.hide(studentFragment);
            }
            if (teacherFragment != null) {
                transaction.hide(teacherFragment);
            }
            currentFragmentType = MY_TYPE;
        }
        // commitAllowingStateLoss does not throw if this runs after state has been saved, but such
        // a change can then be missing after a restore.
        transaction.commitAllowingStateLoss();

    }
    private void initdata(){
        ImageButton btn_back = (ImageButton) findViewById(R.id.titleBack);
        btn_teacher = (TextView) findViewById(R.id.btn_teacher);
        btn_student = (TextView) findViewById(R.id.btn_student);
        btn_myswitch = (TextView) findViewById(R.id.btn_myswitch);
        relativeLayout=(RelativeLayout)findViewById(R.id.rl_header);
        btn_teacher.setOnClickListener(onClicker);
        btn_student.setOnClickListener(onClicker);
        btn_back.setOnClickListener(onClicker);
        btn_myswitch.setOnClickListener(onClicker);
    }
    /**
     * Each tab click gives the chosen tab the highlight text colour and my_pink_switch, sets the
     * other two to white on my_trans_switch, then switches the fragment; the title back button
     * finishes the activity.
     */
    private View.OnClickListener onClicker = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_teacher:
                    btn_teacher.setTextColor(Color.parseColor("#1077C4"));
                    btn_student.setTextColor(Color.WHITE);
                    btn_myswitch.setTextColor(Color.WHITE);
                    btn_teacher.setBackgroundResource(R.drawable.my_pink_switch);
                    btn_student.setBackgroundResource(R.drawable.my_trans_switch);
                    btn_myswitch.setBackgroundResource(R.drawable.my_trans_switch);
                    switchFragment(TEACHER_TYPE);
                    break;
                case R.id.btn_student:
                    btn_student.setTextColor(Color.parseColor("#1077C4"));
                    btn_teacher.setTextColor(Color.WHITE);
                    btn_myswitch.setTextColor(Color.WHITE);
                    btn_student.setBackgroundResource(R.drawable.my_pink_switch);
                    btn_teacher.setBackgroundResource(R.drawable.my_trans_switch);
                    btn_myswitch.setBackgroundResource(R.drawable.my_trans_switch);
                    switchFragment(STUDENT_TYPE);
                    break;
                case R.id.btn_myswitch:
                    btn_myswitch.setTextColor(Color.parseColor("#1077C4"));
                    btn_student.setTextColor(Color.WHITE);
                    btn_teacher.setTextColor(Color.WHITE);
                    btn_myswitch.setBackgroundResource(R.drawable.my_pink_switch);
                    btn_student.setBackgroundResource(R.drawable.my_trans_switch);
                    btn_teacher.setBackgroundResource(R.drawable.my_trans_switch);
                    switchFragment(MY_TYPE);
                    break;
                case R.id.titleBack:
                    finish();
                    break;
            }
        }
    };


    /**
     * Starts the activity with a plain Intent, so onCreate takes the fresh-start path and shows
     * the "my" fragment.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SwitchActivity.class));
    }
}
