/*
 * Popup that offers photo, camera and file choices. It inflates the getphoto layout and shows or
 * hides the single and multiple pick buttons from the accepted types and two flags. It routes
 * every button to the caller's click listener and reports dismissal to the caller's dismiss
 * listener.
 */
package com.obvalia.webviewlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obvalia.webviewlibrary.R;

/**
 * 获取照片工具类
 */

public class PopupPhotoUtil extends PopupWindow {

    public PopupPhotoUtil(Activity activity, View.OnClickListener itemsOnClick,
                          OnDismissListener onDismissListener, String[] acceptTypes,
                          boolean isImage, boolean isMultiplePhotos) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.getphoto, null);
        Button btn_take_photo = view.findViewById(R.id.btn_take_photo);
        Button btn_pick_photo = view.findViewById(R.id.btn_pick_photo);
        Button btn_pick_photo_more = view.findViewById(R.id.btn_pick_photo_more);
        Button btn_pick_file = view.findViewById(R.id.btn_pick_file);
        Button btn_pick_file_more = view.findViewById(R.id.btn_pick_file_more);
        // 取消按钮
        Button btn_cancel = view
                .findViewById(R.id.btn_cancel);
        boolean isNoImg = true;
        // 是否有图片
        for (String acceptType : acceptTypes) {
            if (acceptType.equals("image/*")) {
                isNoImg = false;
                break;
            }
        }
        // When images are accepted, the single file button is hidden and the multiple file button
        // keeps its layout visibility.
        if (!isNoImg) {
            btn_pick_file.setVisibility(View.GONE);
        } else {
            if (isMultiplePhotos) {
                btn_pick_file_more.setVisibility(View.VISIBLE);
                btn_pick_file.setVisibility(View.GONE);
            } else {
                btn_pick_file_more.setVisibility(View.GONE);
                btn_pick_file.setVisibility(View.VISIBLE);
            }
        }
        // For example, isImage true with isMultiplePhotos true shows only btn_pick_photo_more, and
        // true with false shows only btn_pick_photo. With isImage false, only the single photo
        // button is hidden.
        if (isImage) {
            if (isMultiplePhotos) {
                btn_pick_photo_more.setVisibility(View.VISIBLE);
                btn_pick_photo.setVisibility(View.GONE);
            } else {
                btn_pick_photo_more.setVisibility(View.GONE);
                btn_pick_photo.setVisibility(View.VISIBLE);
            }
        } else {
            btn_pick_photo.setVisibility(View.GONE);
        }
        // 设置按钮监听
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_pick_photo_more.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_pick_file.setOnClickListener(itemsOnClick);
        btn_pick_file_more.setOnClickListener(itemsOnClick);
        // All six buttons, cancel included, share itemsOnClick, so that listener must tell them
        // apart by view id.
        btn_cancel.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        // The caller's dismiss listener is told of each dismissal of this popup.
        this.setOnDismissListener(onDismissListener);
    }
}
