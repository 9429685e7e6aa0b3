/*
 * Shows a school contact directory with a school picker, a group picker, an A–Z side bar,
 * pull-to-refresh and a search box. onCreateView resolves the school and user fields from saved
 * state, or from login info plus arguments, builds three request URLs and calls getPhoneSchool.
 * The view callback setPhoneSchool then picks the current school and requests groups and people,
 * which come back through setPhoneGroup and setPhonePersonList. The pickers and every person
 * request share nowGroup, nowGroupId, nowGroupIndex and selectSchoolId, and isNewData decides when
 * showing the fragment reloads the list; search filters PersonList in memory and pushes the result
 * into the adapter.
 */
package com.example.is.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.activities.myis.ISFirstWebviewActivity;
import com.example.is.activities.myis.PhonePersonMVPActivity;
import com.example.is.adapter.ContactGroupAdapter;
import com.example.is.adapter.ContactSchoolAdapter;
import com.example.is.adapter.SortAdapter;
import com.example.is.bean.jsonbean.PhoneGroupJsonBean;
import com.example.is.bean.jsonbean.PhoneSchoolJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.bean.setting.PersonBean;
import com.example.is.presenter.PhonePersonPresenter;
import com.example.is.utils.pinyin.PersonBeanComparator;
import com.example.is.utils.ui.SideBar;
import com.example.is.view.IPhonePersonView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.Utils.ui.customView.ISSwipeRefreshLayout;
import com.obvalia.base.base.BaseMVPFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 手机工具包：通讯录
 *
 */
public class PhoneContactFragment extends BaseMVPFragment<IPhonePersonView, PhonePersonPresenter> implements IPhonePersonView {
    private View mView;
    private SortAdapter adapter;
    /**
     * Sorts both the full list and every filtered result, so the side bar letters and the
     * adapter's section positions follow the same order.
     */
    public PersonBeanComparator comparator = new PersonBeanComparator();
    private SideBar sideBar;
    private ListView sortListView;
    private ISSwipeRefreshLayout refreshView;
    private EdittextWithClearBtn mSearchEditText;
    private TextView groupSelect;//组别选择
    private TextView titleView;
    /**
     * Empty until initData appends the person-list method path to schoolIp.
     */
    private String personListUrl = "";

    private String schoolIp;
    private String schoolId;
    private String userId;
    private String navicolor;

    /**
     * Last list delivered to setPhonePersonList; filerData reads it and writes showNumber onto its
     * entries, so filtering changes these shared objects.
     */
    private List<PersonBean> PersonList;
    /**
     * Together with nowGroupId -1 and nowGroupIndex 0, these are the values restored whenever a
     * different school is picked; every person request sends nowGroup and nowGroupId.
     */
    private String nowGroup = "全部";//当前选择组别名
    private int nowGroupId = -1;//当前选择组别id
    /**
     * Index into the group list given to setPhoneGroup, used to pick the group label shown on
     * groupSelect.
     */
    private int nowGroupIndex = 0;//当前选中组别下标

    /**
     * False means the next onResume or un-hide should reload the list; it is set true when a load
     * starts and false again when the fragment is hidden.
     */
    private boolean isNewData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle saveinstance) {
        // findViews must run before initData, because initData calls getPhoneSchool and the
        // setPhoneSchool callback writes to schoolSelect; initViews runs last because it reads
        // needTitle, needBack and navicolor, which initData sets.
        mView = inflater.inflate(R.layout.fragment_phone_contact, parent, false);
        findViews();
        initData(saveinstance);
        initViews();
        return mView;
    }

    @Override
    public void onResume() {

        // Only the first resume after creation, or after being hidden, shows the loading prompt
        // and requests the person list.
        if (!isNewData) {
            isNewData = true;
            showLoading(R.string.loading, false);
            getPhonePerson();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Un-hiding reloads only if the fragment was hidden since the last load, the same check
        // onResume makes.
        if (!hidden) {
            if (!isNewData) {
                isNewData = true;
                showLoading(R.string.loading, false);
                getPhonePerson();
            }
        } else {
            //刷新页面
            mSearchEditText.setText("");
            isNewData = false;
        }
        super.onHiddenChanged(hidden);
    }


    private String userType;
    private String userNmae;
    //是否有顶部标题栏
    private boolean needTitle = false;
    //是否显示返回按钮
    private boolean needBack = false;
    private RelativeLayout layout;
    private ImageButton backImg;
    private ImageButton groupImg;
    private TextView schoolSelect;
    private String selectSchoolId;
    private String schoolName;
    private PopupWindow popupWindow;
    //网络请求接口
    String SchoolUrl = "";
    String GroupUrl = "";

    private void findViews() {
        layout = mView.findViewById(R.id.web_title_layout);
        titleView = mView.findViewById(R.id.title);
        backImg = mView.findViewById(R.id.titleBack);
        groupImg = mView.findViewById(R.id.optionBtn);
        sideBar = mView.findViewById(R.id.sild_bar);
        mSearchEditText = mView.findViewById(R.id.input_filter_edit);
        sortListView = mView.findViewById(R.id.listview_user_list);
        refreshView = mView.findViewById(R.id.swipe_fresh);
        schoolSelect = mView.findViewById(R.id.schoolSelect);
        groupSelect = mView.findViewById(R.id.groupSelect);
    }

    private void initViews() {
        //设置标题栏的隐藏显示
        titleView.setText(getNowGroup());
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes the whole host activity rather than just this fragment.
                getActivity().finish();
            }
        });
        // needTitle and needBack come from the arguments or saved state, and both default to
        // false, so by default the title bar is GONE.
        if (needTitle) {
            layout.setVisibility(View.VISIBLE);
            if (needBack) {
                backImg.setVisibility(View.VISIBLE);
            } else {
                backImg.setVisibility(View.INVISIBLE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
        // The option button is hidden and its click handler is empty.
        groupImg.setVisibility(View.GONE);
        groupImg.setBackgroundResource(R.drawable.android_btn_opt);

        groupImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        StatusBarUtil.initSystemBar(getActivity(), layout);
        // A navicolor containing "0x" is rewritten into "#" form; only the other branch sets the
        // title bar background, to the default colour.
        if (navicolor != null && navicolor.contains("0x")) {
            navicolor = navicolor.replace("0x", "#");
        } else {
            layout.setBackgroundColor(UIUtils.getColor(getActivity(), R.color.zhuangtailan));
        }
        // The swipe only starts a refresh when the list cannot scroll further up.
        refreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Returns true while rows remain above the top edge, so a downward swipe scrolls
                // the list instead of starting a refresh.
                return sortListView.canScrollVertically(-1);
            }
        });
        refreshView.setColorSchemeResources(R.color.zhuangtailan);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                getPhonePerson();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Refresh is enabled only when scrolling has stopped with row 0 as the first
                // visible item; any other state disables it so list scrolling does not trigger a
                // reload.
                if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                    refreshView.setEnabled(true);
                } else {
                    refreshView.setEnabled(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //获取第一个可见的条目
                this.firstVisibleItem = firstVisibleItem;
            }
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Start, replaced length and inserted count all zero means nothing changed, as
                // when an already empty box is set to "", so filtering is skipped.
                if (i == 0 && i1 == 0 && i2 == 0) {
                    return;
                }
                try {
                    //根据输入框中的值来过滤数据并更新ListView
                    filerData(charSequence.toString());
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The Bundle keys read here must match those written in onSaveInstanceState; needTitle and
     * needBack are read as Boolean objects and unboxed.
     */
    private void initData(Bundle saveinstance) {
        //如果是当前页面恢复则复盖默认值
        if (saveinstance != null) {
            schoolIp = saveinstance.getString("schoolIP");
            schoolId = saveinstance.getString("schoolID");
            schoolName = saveinstance.getString("schoolName");
            userId = saveinstance.getString("userID");
            userNmae = saveinstance.getString("userName");
            userType = saveinstance.getString("userType");
            navicolor = saveinstance.getString("navicolor");
            selectSchoolId = saveinstance.getString("selectSchoolId");
            needTitle = (Boolean) saveinstance.get("needTitle");
            needBack = (Boolean) saveinstance.get("needBack");
        } else {

            // Without saved state, the school and user fields come from the login info held by the
            // application, and the flags and selected school come from the fragment arguments.
            LoginResultInfoBean loginResultInfoBean = ((ISApplication) getActivity().getApplication()).getLoginInfo();
            if (loginResultInfoBean != null) {
                schoolIp = loginResultInfoBean.getSchoolIp();
                schoolId = loginResultInfoBean.getSchoolID();
                schoolName = loginResultInfoBean.getSchoolName();
                userId = loginResultInfoBean.getUserID();
                userNmae = loginResultInfoBean.getUserName();
                userType = loginResultInfoBean.getUserType();
                navicolor = loginResultInfoBean.getNavicolor();
            }
            if (getArguments() != null) {
                selectSchoolId = getArguments().getString("selectSchoolId");
                needTitle = getArguments().getBoolean("needTitle", false);
                needBack = getArguments().getBoolean("needBack", false);
            }

        }
        // Each URL is schoolIp followed by a method path from string resources, so schoolIp has to
        // be set by this point.
        SchoolUrl = schoolIp + getString(R.string.method_get_phone_school);
        GroupUrl = schoolIp + getString(R.string.method_get_phone_group);
        personListUrl = schoolIp + getString(R.string.method_get_phone_person_list);

        // select_slid is sent only when a school was chosen; sl_id and userID are always sent.
        Map<String, Object> param = new HashMap<>();
        param.put("sl_id", schoolId);
        param.put("userID", userId);
        if (!IsStringUtil.isEmpty(selectSchoolId)) {
            param.put("select_slid", selectSchoolId);
        }
        p.getPhoneSchool(SchoolUrl, param);
    }

    /**
     * Builds the person request from the current school and group state, so any change to
     * nowGroup, nowGroupId or selectSchoolId must happen before this is called.
     */
    private void getPhonePerson() {
        Map<String, Object> param = new HashMap<>();
        param.put("sl_id", schoolId);
        param.put("userID", userId);
        param.put("subject", nowGroup);
        param.put("subjectId", nowGroupId);
        if (!IsStringUtil.isEmpty(selectSchoolId)) {
            param.put("select_slid", selectSchoolId);
        }
        p.getPhonePerson(personListUrl, param);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys initData reads back on recreation; group state and the person list
        // are not saved.
        outState.putString("schoolIP", schoolIp);
        outState.putString("schoolID", schoolId);
        outState.putString("schoolName", schoolName);
        outState.putString("userID", userId);
        outState.putString("userName", userNmae);
        outState.putString("userType", userType);
        outState.putString("navicolor", navicolor);
        outState.putString("selectSchoolId", selectSchoolId);
        outState.putBoolean("needTitle", needTitle);
        outState.putBoolean("needBack", needBack);
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates every row through getView with no recycled view, measures it with UNSPECIFIED specs
     * and sums the heights; for example, rows measuring 48, 48 and 60 px give 156. Returns 0 when
     * no adapter is set.
     */
    private int getListHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null) {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight;
    }

    /**
     * 按照输入的值进行筛选
     */
    private void filerData(String filterStr) throws BadHanyuPinyinOutputFormatCombination {
        // With no loaded contacts, only a toast is shown and the adapter is left unchanged.
        if (PersonList == null || PersonList.size() <= 0) {
            showToastMsg(R.string.no_more_contacts);
            return;
        }
        List<PersonBean> filterDateList = new ArrayList<>();
        // An empty filter resets every showNumber to 0 and reuses PersonList itself, so the sort
        // below reorders the source list in place; the side bar is shown again.
        if (IsStringUtil.isEmpty(filterStr)) {
            for (PersonBean person : PersonList) {
                person.setShowNumber(0);
            }
            filterDateList = PersonList;
            sideBar.setVisibility(View.VISIBLE);
        } else {
            filterDateList.clear();
            for (PersonBean person : PersonList) {
                ArrayList<String> nameArray = person.getNameArray();
                String phone1 = person.getPhone1();
                String phone2 = person.getPhone2();
                String shortPhone = person.getShortPhone();
                boolean hasfilter = false;
                for (String spell :
                        nameArray) {
                    // Matches the text as typed or upper-cased, so "zh" finds a spelling
                    // containing "ZH"; the check is case-sensitive otherwise.
                    if (spell.contains(filterStr) || spell.contains(filterStr.toUpperCase())) {
                        hasfilter = true;
                        break;
                    }
                }
                // A name match takes precedence: the person is shown with showNumber 0 even if a
                // phone also contains the text.
                if (hasfilter) {
                    person.setShowNumber(0);
                    filterDateList.add(person);
                    continue;
                }
                // Only the first phone field containing the text counts; for example, with "138",
                // an empty phone1 and phone2 "13800001111", showNumber becomes 2.
                if (!IsStringUtil.isEmpty(phone1) && phone1.contains(filterStr)) {
                    filterDateList.add(person);
                    person.setShowNumber(1);
                } else if (!IsStringUtil.isEmpty(phone2) && phone2.contains(filterStr)) {
                    person.setShowNumber(2);
                    filterDateList.add(person);
                } else if (!IsStringUtil.isEmpty(shortPhone) && shortPhone.contains(filterStr)) {
                    person.setShowNumber(3);
                    filterDateList.add(person);
                }
            }
            // The letter side bar is hidden while a non-empty filter is applied.
            sideBar.setVisibility(View.INVISIBLE);
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, comparator);
        adapter.updateListView(filterDateList);
    }

    /**
     * Receives the school list, wires the school picker dialog, selects the user's own school and
     * then requests its groups and people.
     */
    @Override
    public void setPhoneSchool(ArrayList<PhoneSchoolJsonBean> resultList) {
        //如果当前用户学校类别没数据 则本用户为默认学校
        if (resultList == null || resultList.size() <= 0) {
            resultList = new ArrayList<>();
            resultList.add(new PhoneSchoolJsonBean(schoolName, schoolId));
        }
        final ArrayList<PhoneSchoolJsonBean> finalResultList1 = resultList;
        schoolSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ISDialogTheme).create();
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_school_group, null);
                TextView title = dialogView.findViewById(R.id.dialogTitle);
                ListView listView = dialogView.findViewById(R.id.lv_data);
                ImageView closeImg = dialogView.findViewById(R.id.isDialogClose);

                ContactSchoolAdapter arrayAdapter = new ContactSchoolAdapter(getActivity(),
                        0, finalResultList1);

                arrayAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The group state is reset before getPhonePerson runs, because that call
                        // reads nowGroup and nowGroupId; reversing the order would request people
                        // for the old group in the new school.
                        selectSchoolId = finalResultList1.get(i).getSchoolId();
                        //重置当前选择的group
                        nowGroup = "全部";
                        nowGroupId = -1;
                        nowGroupIndex = 0;
                        Map<String, Object> param = new HashMap<>();
                        param.put("sl_id", schoolId);
                        param.put("userID", userId);
                        if (!IsStringUtil.isEmpty(selectSchoolId)) {
                            param.put("select_slid", selectSchoolId);
                        }
                        p.getPhoneGroup(GroupUrl, param);
                        getPhonePerson();
                        dialog.dismiss();
                        schoolSelect.setText(finalResultList1.get(i).getSchoolName());
                    }
                });
                closeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                title.setText(R.string.inputSchoolPrompt);

                // The window height is set to 20 dp before showing; the content view is attached
                // only after show().
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams params = dialogWindow.getAttributes();
                    params.height = UIUtils.dp2px(getActivity(), 20);
                    dialogWindow.setAttributes(params);
                }

                dialog.setCancelable(true);
                dialog.show();
                dialog.setContentView(dialogView);

            }
        });
        // Falls back to index 0 when no entry matches schoolId; for example, schools with ids "5"
        // and "7" and schoolId "7" give index 1.
        int nowSchoolIndex = 0;
        for (int i = 0; i < resultList.size(); i++) {
            if (schoolId.equals(resultList.get(i).getSchoolId())) {
                nowSchoolIndex = i;
                break;
            }
        }
        schoolSelect.setEnabled(true);
        schoolSelect.setText(resultList.get(nowSchoolIndex).getSchoolName());
        // The matched school becomes the selected school, so the group and person requests that
        // follow are scoped to it.
        selectSchoolId = resultList.get(nowSchoolIndex).getSchoolId();
        Map<String, Object> param = new HashMap<>();
        param.put("sl_id", schoolId);
        param.put("userID", userId);
        if (!IsStringUtil.isEmpty(selectSchoolId)) {
            param.put("select_slid", selectSchoolId);
        }
        p.getPhoneGroup(GroupUrl, param);
        getPhonePerson();
    }

    @Override
    public void setPhoneGroup(ArrayList<PhoneGroupJsonBean> resultList) {
        groupSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The index at the time the dialog opens, used to put the label back if the picked
                // entry opens a web page instead of changing the group.
                int lastGroupIndex = nowGroupIndex;
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.ISDialogTheme).create();
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_school_group, null);
                TextView title = dialogView.findViewById(R.id.dialogTitle);
                ListView listView = dialogView.findViewById(R.id.lv_data);
                ImageView closeImg = dialogView.findViewById(R.id.isDialogClose);

                ContactGroupAdapter arrayAdapter = new ContactGroupAdapter(getActivity(),
                        0, resultList);

                arrayAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
                listView.setAdapter(arrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //重置当前 group
                        dialog.dismiss();

                        // An entry named "电话簿" opens a web view and leaves the group state
                        // untouched; its query string carries the school, user and selected-school
                        // values, each passed through Uri.encode.
                        if ("电话簿".equals(String.valueOf(resultList.get(i).getSj_Name()))) {
                            String url = "?sl_id=" + Uri.encode(schoolId) + "&userID=" + Uri.encode(userId) + "&userName=" + Uri.encode(userNmae) + "&select_slid=" + Uri.encode(selectSchoolId) + "&userType=" + Uri.encode(userType);
                            String address = "addressNew.view";
                            ISFirstWebviewActivity.startActvityWithViewName(getActivity(), address, url, "");
                            // Restores the label to the group that was current before the dialog
                            // opened.
                            groupSelect.setText(resultList.get(lastGroupIndex).getSj_Name());
                        } else {
                            // Any other entry becomes the current group; getSj_ID must hold
                            // decimal integer text, since Integer.parseInt throws
                            // NumberFormatException otherwise.
                            nowGroup = String.valueOf(resultList.get(i).getSj_Name());
                            nowGroupIndex = i;
                            nowGroupId = Integer.parseInt(resultList.get(i).getSj_ID());
                            Map<String, Object> param = new HashMap<>();
                            param.put("sl_id", schoolId);
                            param.put("userID", userId);
                            param.put("subject", nowGroup);
                            param.put("subjectId", nowGroupId);
                            if (!IsStringUtil.isEmpty(selectSchoolId)) {
                                param.put("select_slid", selectSchoolId);
                            }
                            // Sends the same parameters getPhonePerson builds from the updated
                            // group state.
                            p.getPhonePerson(personListUrl, param);
                            groupSelect.setText(resultList.get(i).getSj_Name());
                            // The title is renamed only when the host is PhonePersonMVPActivity.
                            if (getActivity() instanceof PhonePersonMVPActivity) {
                                titleView.setText(String.valueOf(resultList.get(i).getSj_Name()));
                            }
                        }
                    }
                });
                closeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                title.setText(R.string.inputGroupPrompt);

                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams params = dialogWindow.getAttributes();
                    params.height = UIUtils.dp2px(getActivity(), 20);
                    dialogWindow.setAttributes(params);
                }

                dialog.setCancelable(true);
                dialog.show();
                dialog.setContentView(dialogView);

            }
        });
        // After a school change nowGroupIndex is 0, so the first group's name is shown.
        groupSelect.setText(resultList.get(nowGroupIndex).getSj_Name());
    }

    @Override
    public void setPhonePersonList(ArrayList<PersonBean> list) {
        PersonList = list;
        if (PersonList == null || PersonList.size() <= 0) {
            showToastMsg(R.string.toast_have_not_data);
        }
        // 根据a-z进行排序源数据
        Collections.sort(PersonList, comparator);
        adapter = new SortAdapter(getActivity(), PersonList, schoolIp);
        sortListView.setAdapter(adapter);

        ArrayList<String> AtoZList = new ArrayList<>();

        // Adds a letter each time the first sort letter differs from the previous row's; for
        // example, sort letters A, A, B, D, D give [A, B, D].
        Character lastWords = null;
        for (PersonBean person :
                list) {
            Character firstWords = person.getSortLetters().charAt(0);
            if (lastWords != null && firstWords.equals(lastWords)) {
            } else {
                AtoZList.add(String.valueOf(firstWords));
                lastWords = firstWords;
            }
        }
        sideBar.setListData(AtoZList);
        sideBar.invalidate();
    }

    @Override
    public void finishRefreshing() {
        // Stops the pull-to-refresh spinner.
        refreshView.setRefreshing(false);
    }

    @Override
    public PhonePersonPresenter createPersenter() {
        return new PhonePersonPresenter();
    }

    /**
     * Supplies the initial title text in initViews.
     */
    public String getNowGroup() {
        return nowGroup;
    }
}
