/*
 * Shows the user's chat friends as a sorted list, with a letter side bar for jumping, a search box
 * that filters by name or pinyin, and pull-to-refresh. initData takes the server address and chat
 * ID from the application's login data. onResume and onHiddenChanged then start one load each time
 * the fragment becomes visible, guarded by isNewData. Results arrive in setPhonePersonList, which
 * creates the adapter and the side bar letters, and finishRefreshing stops the spinner. Since the
 * adapter exists only after the first result, filtering does nothing until data has arrived.
 */
package com.example.is.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.adapter.FriendsAdapter;
import com.example.is.bean.chat.ChatFriend;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.FriendListPresenter;
import com.example.is.utils.pinyin.ChatFriendComparator;
import com.example.is.utils.pinyin.PinYinKit;
import com.example.is.utils.ui.SideBar;
import com.example.is.view.IFriendListView;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.customView.EdittextWithClearBtn;
import com.obvalia.base.Utils.ui.customView.ISSwipeRefreshLayout;
import com.obvalia.base.base.BaseMVPFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FriendListFragment extends BaseMVPFragment<IFriendListView,FriendListPresenter> implements IFriendListView{
    private View fragmentView;
    private SideBar sideBar;
    /**
     * The full, unfiltered list; the filter always reads from it, while the adapter may show only
     * a subset.
     */
    private List<ChatFriend> PersonList;
    private ListView sortListView;
    private FriendsAdapter adapter;
    private ISSwipeRefreshLayout refreshView;
    public ChatFriendComparator comparator = new ChatFriendComparator();
    /**
     * Stays empty until getFriendList runs; the refresh listener reuses whatever URL was last
     * built.
     */
    String friendListUrl = "";
    private String schoolIp;
    private String schoolId;
    private String chatID;
    private String chatType;
    /**
     * True once a load has been started in the current visible period; pausing or hiding clears it
     * so the next show loads again.
     */
    private boolean isNewData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_chat_friend, container, false);
        inintViews();
        initData();
        return fragmentView;
    }

    private void inintViews() {
        sideBar = fragmentView.findViewById(R.id.sild_bar);
        EdittextWithClearBtn inputFilterEdit = fragmentView.findViewById(R.id.input_filter_edit);
        sortListView = fragmentView.findViewById(R.id.listview_user_list);
        refreshView = fragmentView.findViewById(R.id.swipe_fresh);
        refreshView.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Refresh can start only when the list cannot scroll further up.
                return sortListView.canScrollVertically(-1);
            }
        });
        refreshView.setColorSchemeResources(R.color.zhuangtailan);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sends the same parameters as getFriendList but does not rebuild the URL.
                Map<String, Object> params = new HashMap<>();
                params.put("huanxinID", chatID);
                params.put("appkey", "YOUR_APP_KEY");
                p.getFriendList(friendListUrl, params);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row whose section matches the touched letter; -1 means no row
                // has it.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });
        sortListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Cached by onScroll, because onScrollStateChanged does not receive the first visible
            // index.
            private int firstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                    refreshView.setEnabled(true);//如果listview的滑动状态为空闲状态，视图永远在顶部位置，则刷新控件设置为可用
                } else {
                    refreshView.setEnabled(false);//否则禁用
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;

            }
        });

        inputFilterEdit.setHint(getString(R.string.bt_find_by_user_name));
        inputFilterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    // Filters on every keystroke; a pinyin conversion error is printed and that
                    // keystroke leaves the list as it was.
                    filerData(s.toString());
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void initData() {
        LoginResultInfoBean loginInfo = ((ISApplication) (getActivity().getApplication())).getLoginInfo();
        if (loginInfo != null) {
            schoolIp = loginInfo.getSchoolIp();
            schoolId = loginInfo.getSchoolID();
            chatID = loginInfo.getChatID();
            chatType = loginInfo.getChatType();
        }
    }

    private void getFriendList() {
        // The URL is the school address followed by the friend-list method path string.
        friendListUrl = schoolIp + getString(R.string.method_get_friends);
        Map<String, Object> params = new HashMap<>();
        params.put("huanxinID", chatID);
        params.put("appkey", "YOUR_APP_KEY");
        p.getFriendList(friendListUrl, params);
    }

    @Override
    public void onResume() {
        // Starts a load only if none has been started since the last pause or hide, with a
        // non-cancelable loading indicator.
        if(!isNewData) {
            isNewData = true;
            showLoading(R.string.loading, false);
            getFriendList();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        isNewData = false;
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            if(!isNewData) {
                isNewData = true;
                showLoading(R.string.loading, false);
                getFriendList();
            }
        }else {
            // Hiding counts like a pause, so showing the fragment again reloads the list.
            isNewData = false;
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Does nothing until a list exists. An empty query restores the full list; otherwise a friend
     * matches if the name contains the query, or if its full pinyin or its initials start with the
     * query as typed or in upper case. For example, "zs" matches a name whose initials begin "zs"
     * or "ZS".
     */
    private void filerData(String str) throws BadHanyuPinyinOutputFormatCombination {
        List<ChatFriend> filterData = new ArrayList<>();
        if (PersonList != null && PersonList.size() > 0) {
            if (IsStringUtil.isEmpty(str)) {
                // The stored list itself is used here, so the sort below reorders PersonList in
                // place.
                filterData = PersonList;
                sideBar.setVisibility(View.VISIBLE);
            } else {
                filterData.clear();
                for (ChatFriend sortModel : PersonList) {
                    String name = sortModel.getUserName();
                    if (name.contains(str) || PinYinKit.getPingYin(name).startsWith(str) || PinYinKit.getPingYin(name).startsWith(str.toUpperCase()) || PinYinKit.getFirstPingYin(name).startsWith(str) || PinYinKit.getFirstPingYin(name).startsWith(str.toUpperCase())) {
                        filterData.add(sortModel);
                    }
                }
                // The side bar is hidden while a filter is active.
                sideBar.setVisibility(View.INVISIBLE);
            }
            Collections.sort(filterData, comparator);
            adapter.updateListView(filterData);
        }
    }

    public void changeDatas(final List<ChatFriend> data, final String str) {
        // Sorts the caller's list in place before showing it.
        Collections.sort(data, comparator);
        adapter.updateListView(data);
    }

    @Override
    public FriendListPresenter createPersenter() {
        return new FriendListPresenter();
    }

    @Override
    public void setPhonePersonList(ArrayList<ChatFriend> datas) {
        // Results that arrive after the fragment has been detached are dropped.
        if(getActivity() == null)
            return;
        // PersonList and datas are the same object, so sorting datas also sorts the stored list.
        PersonList = datas;
        Collections.sort(datas, comparator);
        // A new adapter is created for every load rather than updating the old one.
        adapter = new FriendsAdapter(getActivity(), PersonList);
        sortListView.setAdapter(adapter);

        // one side bar entry per distinct initial letter
        Character character = null;
        ArrayList<String> arrayList = new ArrayList<>();
        for (ChatFriend chatFriend : datas) {
            // Letters are only compared with the previous one, so each appears once only if equal
            // initials sit next to each other after the sort. Initials A,A,B,B give A,B, while
            // A,B,A would give A,B,A.
            Character getData = chatFriend.getInitialLetter().charAt(0);
            if(character != null && getData.equals(character))
                continue;
            arrayList.add(String.valueOf(getData));
            character = getData;
        }
        sideBar.setListData(arrayList);
        sideBar.invalidate();
    }

    @Override
    public void finishRefreshing() {
        // Stops the refresh spinner once the request has finished.
        refreshView.setRefreshing(false);
    }

}
