/*
 * Groups what one tab entry needs: its name, the views that make up the tab (layout, icon, name
 * label, tip image and tip count), the Fragment shown for it and two int ids for its selected and
 * unselected states. Only getters and setters exist, and views and the Fragment are stored exactly
 * as passed, so the caller creates and attaches them.
 */
package com.example.is.bean.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvalia.base.Utils.ui.customView.IconFontTextView;

/**
 * 主界面底部tabBar
 */

public class TabBarItemBean {
    /**
     * Spelled tabBarNmae in the field and in both accessors, so callers must use that exact
     * spelling.
     */
    private String tabBarNmae;
    private IconFontTextView iconImage;
    private View layout;
    private TextView nameView;
    private ImageView tipsView;
    private TextView tipsNumView;
    private Fragment fragment;
    /**
     * Kept separately from fragment, so a name can be set with or without a Fragment instance; the
     * two are never checked against each other.
     */
    private String fragmentName;
    /**
     * Both ids are 0 until their setters run.
     */
    private int selectStringId;
    private int unSelectStringId;

    public int getUnSelectStringId() {
        return unSelectStringId;
    }

    public void setUnSelectStringId(int unSelectStringId) {
        this.unSelectStringId = unSelectStringId;
    }

    public int getSelectStringId() {
        return selectStringId;
    }

    public void setSelectStringId(int selectStringId) {
        this.selectStringId = selectStringId;
    }

    public String getFragmentName (){
        return fragmentName;
    }

    public void setFragmentName(String fragmentName){
        this.fragmentName = fragmentName;
    }

    public Fragment getFragment (){
        return fragment;
    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment;
    }

    public String getTabBarNmae (){
        return tabBarNmae;
    }

    public void setTabBarNmae(String tabBarNmae){
        this.tabBarNmae = tabBarNmae;
    }

    public IconFontTextView getIconImage (){
        return iconImage;
    }

    public void setIconImage(IconFontTextView iconImage){
        this.iconImage = iconImage;
    }

    public View getLayout (){
        return layout;
    }

    public void setLayout(View layout){
        this.layout = layout;
    }

    public TextView getNameView (){
        return nameView;
    }

    public void setNameView(TextView nameView){
        this.nameView = nameView;
    }

    public ImageView getTipsView (){
        return tipsView;
    }

    public void setTipsView(ImageView tipsView){
        this.tipsView = tipsView;
    }

    public TextView getTipsNumView (){
        return tipsNumView;
    }

    public void setTipsNumView(TextView tipsNumView){
        this.tipsNumView = tipsNumView;
    }
}
