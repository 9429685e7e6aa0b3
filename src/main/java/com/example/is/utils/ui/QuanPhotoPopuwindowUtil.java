/*
 * Builds a full-width, content-high PopupWindow from the getphoto layout, with take-photo,
 * pick-photo and cancel buttons that all report to the one click listener passed in. The window is
 * focusable and has an empty bitmap background. Only the take-photo button's text can be changed
 * after construction.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.is.R;

public class QuanPhotoPopuwindowUtil extends PopupWindow {

    /**
     * The only button kept as a field, because setTakePhotoText changes its label later.
     */
    private Button btn_take_photo;

    public QuanPhotoPopuwindowUtil(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the size the window uses is the one set below, not the
        // layout root's.
        View mMenuView = inflater.inflate(R.layout.getphoto, null);
        btn_take_photo = mMenuView.findViewById(R.id.btn_take_photo);
        Button btn_pick_photo = mMenuView.findViewById(R.id.btn_pick_photo);
        Button btn_cancel = mMenuView.findViewById(R.id.btn_cancel);
        // 设置按钮监听
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(itemsOnClick);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);

        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

    }

    public void setTakePhotoText(String text) {
        // Updates the take-photo label at any time after construction, including while the window
        // is shown.
        this.btn_take_photo.setText(text);
    }

}
