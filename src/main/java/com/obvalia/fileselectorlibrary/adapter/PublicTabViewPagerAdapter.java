/*
 * Gives a ViewPager a fixed list of fragments, one page per entry, with titles taken from a
 * parallel list by index. The page count comes from the fragment list alone, so a shorter title
 * list leaves the extra pages with a null title.
 */
package com.obvalia.fileselectorlibrary.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * TabLayout + ViewPager 的页面适配器：每页一个 Fragment，标题与之一一对应
 */
public class PublicTabViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragmentList;
    private final List<String> titleList;

    public PublicTabViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        // The pages' setUserVisibleHint tells them when they are on screen.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below fragmentList.size(); the list is read directly with no bounds
        // check.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titleList.size() ? titleList.get(position) : null;
    }
}
