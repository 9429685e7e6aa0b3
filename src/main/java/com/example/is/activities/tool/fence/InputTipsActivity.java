/*
 * Lets the user type a place keyword and pick one of the AMap input suggestions, then returns the
 * chosen Tip to the caller. startMyActivity launches it for a result with a city name. initData
 * reads that city from the intent or, after recreation, from the state saved in
 * onSaveInstanceState. Each text change in the SearchView sends an asynchronous Inputtips query
 * for that city, and onGetInputtips refills the shared mCurrentTipList that InputTipsAdapter
 * displays. onItemClick puts the tapped Tip into the result intent as "tip" and finishes.
 */
package com.example.is.activities.tool.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.obvalia.base.Constant.ISKeyConstant;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.SoftInputUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;

import java.util.ArrayList;
import java.util.List;

public class InputTipsActivity extends BaseActivitySimple implements SearchView.OnQueryTextListener, Inputtips.InputtipsListener, AdapterView.OnItemClickListener{
	
	public static final int REQUEST_SUC = 1000;
	/**
	 * Shared by reference with InputTipsAdapter: it is cleared and refilled in place and the
	 * adapter is then notified, so replacing the object would leave the adapter showing the old
	 * list.
	 */
	private List<Tip> mCurrentTipList = new ArrayList<Tip>();
	private InputTipsAdapter mIntipAdapter;
	private ListView mInputListView;// 结果列表
	// 默认城市
	public static String DEFAULT_CITY = "南昌";
	
	public static final int RESULT_CODE_INPUTTIPS = 101;
	private ISApplication app;
	/**
	 * City passed to every suggestion query. It starts as DEFAULT_CITY, but initData overwrites it
	 * with the intent extra or the saved state, which is null when that extra is absent.
	 */
	private String cityInfo = DEFAULT_CITY;
	
	private ImageButton titleBack;
	private ImageButton cleanView;
	private SearchView searchView;
	
	//暂存学校id
	private String schoolID;
	//暂存用户id
	private String userID;
	private RelativeLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_input_tips);
		super.onCreate(savedInstanceState);
		titleBack = (ImageButton) findViewById(R.id.titleBack);
		layout = (RelativeLayout) findViewById(R.id.title_layout);
		mInputListView = (ListView) findViewById(R.id.inputtip_list);
		cleanView = (ImageButton) findViewById(R.id.cleanBtn);
		searchView = (SearchView) findViewById(R.id.keyWord);
		// initData must run after the views are found because it colours the title layout.
		// initViews creates the adapter last, and onQueryTextChange guards against a null adapter.
		initData(savedInstanceState);
		initSearchView();
	
		initViews();
	}
	
	private void initData(Bundle savedInstanceState) {
		
		app = (ISApplication) getApplication();
		LoginResultInfoBean loginInfo = app.getLoginInfo();
		schoolID = loginInfo.getSchoolID();
		userID = loginInfo.getUserID();
		String navicolor = loginInfo.getNavicolor();
		StatusBarUtil.initSystemBar(this, layout);
		if(null!=navicolor && navicolor.contains("0x")) {
			navicolor.replace("0x", "#");
		} else {
			layout.setBackgroundColor(UIUtils.getColor(this, com.example.is.R.color.zhuangtailan));
		}
		// After recreation the city comes from the saved bundle, not from the intent.
		if (savedInstanceState != null) {
			cityInfo = savedInstanceState.getString("defaultCity");
		} else {
			if (getIntent() == null) {
				showToastMsg(R.string.toast_no_data);
				this.finish();
				return;
			}
			cityInfo = getIntent().getStringExtra("defaultCity");
		}
	}
	
	private void initSearchView() {
		View plate = findViewById(com.example.is.R.id.search_plate);
		View submitArea = findViewById(com.example.is.R.id.submit_area);
		plate.setBackground(null);
		submitArea.setBackground(null);
		searchView.setOnQueryTextListener(this);
		// Expands the search field at once, so the user can type without first tapping the icon.
		searchView.setIconified(false);
		searchView.onActionViewExpanded();
		searchView.setIconifiedByDefault(true);
		searchView.setSubmitButtonEnabled(false);
		
	}

	private void initViews() {
		titleBack.setOnClickListener(l -> {
				SoftInputUtil.hideSoftInput(InputTipsActivity.this, searchView);
				finish();
			});
		mInputListView.setOnItemClickListener(this);
		cleanView.setOnClickListener(l -> {
				// Setting an empty query fires onQueryTextChange with empty text, which clears the
				// suggestion list.
				searchView.setQuery("", false);
			});
		
		mIntipAdapter = new InputTipsAdapter(getApplicationContext(),
				mCurrentTipList);
		mInputListView.setAdapter(mIntipAdapter);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the query city across recreation; initData reads it back under the same key.
		outState.putString("defaultCity", cityInfo);
		super.onSaveInstanceState(outState);
	}


	/**
	 * 输入提示结果的回调
	 */
	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Only an rCode equal to REQUEST_SUC counts as success. Any other code is shown in a toast
		// and leaves the current list unchanged.
		if (rCode == REQUEST_SUC) {// 正确返回
			mCurrentTipList.clear();
			for (Tip tip : tipList) {
				// Tips whose name or address IsStringUtil.isEmpty reports as empty are dropped and
				// never shown.
				if (!IsStringUtil.isEmpty(tip.getName()) && !IsStringUtil.isEmpty(tip.getAddress())) {
					mCurrentTipList.add(tip);
				}
			}
			mIntipAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "错误码 :" + rCode, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mCurrentTipList != null) {
			// The item comes from the adapter, which indexes mCurrentTipList by position.
			Tip tip = (Tip) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			// The caller receives the Tip under the "tip" extra with RESULT_OK; leaving through
			// titleBack sets no result.
			intent.putExtra("tip", tip);
			setResult(RESULT_OK, intent);
			SoftInputUtil.hideSoftInput(InputTipsActivity.this, searchView);
			finish();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String newText) {
		// Returning false leaves submit handling to the SearchView; suggestions come only from
		// text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		
		if (!IsStringUtil.isEmpty(newText)) {
			// 提示
			InputtipsQuery inputquery = new InputtipsQuery(newText, cityInfo);
			Inputtips inputTips = new Inputtips(InputTipsActivity.this,
					inputquery);
			inputTips.setInputtipsListener(this);
			inputTips.requestInputtipsAsyn();
		}else {
			// Empty text clears the suggestions locally without sending a request.
			if (mIntipAdapter != null && mCurrentTipList != null) {
				mCurrentTipList.clear();
				mIntipAdapter.notifyDataSetChanged();
			}
		}
		
		return true;
	}

	public static void startMyActivity(Activity activity, String defaultCity) {
		Intent intent = new Intent(activity, InputTipsActivity.class);
		intent.putExtra("defaultCity", defaultCity);
		// The result arrives in the caller's onActivityResult under
		// ISKeyConstant.INTENT_REQUEST_INPUT_TIPS.
		activity.startActivityForResult(intent, ISKeyConstant.INTENT_REQUEST_INPUT_TIPS);
	}
	
}
