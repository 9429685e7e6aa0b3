/*
 * Shows the contact-us settings screen. It has a title bar with a back button, a row that opens
 * the phone list screen, and a row that opens a web view on the feedback page. That page's URL is
 * built from the logged-in school's address. The title bar gets the fixed zhuangtailan color when
 * the login info has no navigation color or one without "0x".
 */
package com.example.is.activities.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISNormalWebviewActivity;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.tool.WebUrlParamUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;

public class ContactusActivity extends BaseActivitySimple{
	private LinearLayout linearLayout;
	private TextView title;
	private ImageButton titleback;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_esq);
		// Must follow setContentView, since init looks up views in that layout.
		init();
		
		// Login info from the application object. The feedback click listener below also captures
		// it to build its URL.
		LoginResultInfoBean myloginresult = ((ISApplication) getApplication()).getLoginInfo();
		
		String navicolor = myloginresult.getNavicolor();
		
		//沉浸式状态栏  
		StatusBarUtil.initSystemBar(this,linearLayout);

		// A null navigation color, or one without "0x", falls back to the zhuangtailan color
		// resource for the title bar.
		if (navicolor != null) {
			if (navicolor.contains("0x")) {
				navicolor.replace("0x", "#");
			} else {
				linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
			}
		} else {
			linearLayout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
		}
		title.setText(R.string.setting_contact);
		titleback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TableRow contactusEsq=(TableRow) findViewById(R.id.setting_esq);
		contactusEsq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                ContactusPhoneListActivity.startActivity(ContactusActivity.this);
			}
		});
		TableRow contactusFeedback=(TableRow)findViewById(R.id.setting_feedback);
		contactusFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ContactusActivity.this,ISNormalWebviewActivity.class);
				// The URL is passed under the "url" extra. It is built from the school address and
				// the view name "feedback.view".
				intent.putExtra("url", WebUrlParamUtil.generateUrlWithViewname(ContactusActivity.this, myloginresult.getSchoolIp(),"feedback.view"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Finds the title bar container, title text and back button used by onCreate.
	 */
	private void init() {
		linearLayout=(LinearLayout)findViewById(R.id.title_layout);
		title=(TextView)findViewById(R.id.title);
		titleback=(ImageButton)findViewById(R.id.titleBack);
	}

    /**
     * Opens this screen with no extras, since everything it shows comes from the login info.
     */
    public static void startActivity(Context context){
	    Intent intent = new Intent(context, ContactusActivity.class);
	    context.startActivity(intent);
    }
}
