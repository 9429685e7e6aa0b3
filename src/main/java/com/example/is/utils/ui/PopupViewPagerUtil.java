/*
 * Shows a single dialog holding several parts: a swipeable pager of images loaded by URL, a row of
 * dots that follows the current page, and a pay button labelled with the logged-in user's chat
 * payment amount. Pressing pay sends a GET request with the school id and user id to the school
 * server. The JSON reply is parsed into a PayChatJsonBean, stored in DataHolder, and then the
 * listener from setBtnClickListener is called. The dialog is closed in the request's onFinish
 * callback. Every dismissal runs releaseDialog, which clears the dialog, both buttons and the
 * click listener, so that state lasts for one showing. setOnDismissListener only works after
 * showPop has created the dialog.
 */
package com.example.is.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.PayChatJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.example.is.utils.tool.DataHolder;
import com.google.gson.Gson;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.httplibrary.CommonHttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PopupViewPagerUtil {

    /**
     * Points at the dialog currently or last shown, and becomes null once releaseDialog handles
     * its dismissal.
     */
    private Dialog popupWebviewDialog;
    /**
     * Created eagerly, so all callers share the dialog, button and listener fields.
     */
    private static PopupViewPagerUtil popupWebviewUtil = new PopupViewPagerUtil();
    private TextView cancelBtn, gotoPayBtn;
    /**
     * Receives the pay button's view after the payment-info request succeeds. It is cleared on
     * each dismissal.
     */
    private View.OnClickListener listener;

    private PopupViewPagerUtil() {

    }

    public static PopupViewPagerUtil getInstance() {
        return popupWebviewUtil;
    }


    /**
     * Returns silently for a null activity. Otherwise the Application must be an ISApplication
     * with login info present, because the button label below reads the payment amount from it.
     */
    public void showPop(final Activity activity, ArrayList<String> imgUrlList) {
        if (activity == null) {
            return;
        }

        // The pay request further down uses this same snapshot of school id, user id and server
        // address, even if the login changes while the dialog is open.
        final LoginResultInfoBean loginResultInfoBean = ((ISApplication) activity.getApplication()).getLoginInfo();
        AlertDialog.Builder ab = new AlertDialog.Builder(activity, R.style.ISDialogTheme);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_view_pager_util, null);
        final ViewPager vpContent = contentView.findViewById(R.id.view_pager_content);
        TextView closeBtn = contentView.findViewById(R.id.iv_close_btn);
        gotoPayBtn = contentView.findViewById(R.id.btn_goto_pay);
        cancelBtn = contentView.findViewById(R.id.btn_cancel_pay);
        LinearLayout llGuideGroup = contentView.findViewById(R.id.llGuideGroup);

        int windowsHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        int windowsWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        // The cast requires the pager's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vpContent.getLayoutParams();
        // The width is 80% of the screen and the height keeps a fixed ratio to it. For example, a
        // 1080 px wide screen gives 864 px wide and 1076 px tall.
        params.width = (int) (windowsWidth * 0.8);
        params.height = (int) (params.width * 1.2459016393442623);
        vpContent.setLayoutParams(params);

        // 添加底部圆点
        vpContent.setBackgroundResource(R.color.transparent);
        // Adds one dot per image to the freshly inflated group, so dots never pile up across
        // showings. The returned listener is not kept, because the pager already holds it.
        addViewPagerDots(llGuideGroup, vpContent, imgUrlList.size());

        vpContent.setAdapter(new PopPagerAdapter(activity, imgUrlList));

        // Closes an earlier dialog that is still visible before the field is pointed at the new
        // one.
        if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
            popupWebviewDialog.dismiss();
        }

        // ab.show() creates and shows a dialog with no content, and the layout is set into it just
        // below.
        popupWebviewDialog = ab.show();
        // Until setOnDismissListener replaces it, dismissal goes straight to releaseDialog.
        popupWebviewDialog.setOnDismissListener(this::releaseDialog);

        // requireNonNull throws if the dialog has no window. The transparent window background
        // leaves only the layout's own drawing visible.
        Objects.requireNonNull(popupWebviewDialog.getWindow()).setBackgroundDrawableResource(R.color.transparent);
        popupWebviewDialog.setContentView(contentView);

        WindowManager.LayoutParams lp = popupWebviewDialog.getWindow().getAttributes();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
                    popupWebviewDialog.dismiss();
                }
            }
        });

        // The label string is formatted with the chat payment amount from the login snapshot.
        gotoPayBtn.setText(activity.getString(R.string.btn_pay_for_chat, loginResultInfoBean.getChatPayMoney()));
        gotoPayBtn.setOnClickListener((View view) -> {
            Map<String, Object> param = new HashMap<>();
            param.put("sl_id", loginResultInfoBean.getSchoolID());
            param.put("userid", loginResultInfoBean.getUserID());
            // The request URL is the school server address followed by the fixed path, with sl_id
            // and userid as query parameters.
            ISHttpUtils.get(loginResultInfoBean.getSchoolIp() + "/data/phone/getChatPayInfo.save",
                    null, param, new CommonHttpCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // The reply is stored in DataHolder before the listener runs, so the
                            // listener can read the parsed bean from there.
                            PayChatJsonBean payChatJsonBean = new Gson().fromJson(response, PayChatJsonBean.class);
                            DataHolder.getInstance().setPayChatJsonBean(payChatJsonBean);

                            if (listener != null) {
                                // The view passed on is the pay button that was clicked.
                                listener.onClick(view);
                            }
                        }

                        @Override
                        public void onCancelled() {
                        }

                        @Override
                        public void onProgress(double v) {
                        }

                        @Override
                        public void onFail(String s, String s1) {
                            // Both failure callbacks show the same order-failed toast and leave
                            // the closing to onFinish.
                            ToastUtil.showToast(activity, R.string.toast_create_order_failed);
                        }

                        @Override
                        public void onFail(int i, String s) {
                            ToastUtil.showToast(activity, R.string.toast_create_order_failed);
                        }

                        @Override
                        public void onFinish() {
                            // Closing here also runs releaseDialog, which clears listener for the
                            // next showing.
                            if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
                                popupWebviewDialog.dismiss();
                            }
                        }
                    });
        });
        cancelBtn.setOnClickListener((View view) -> {
            if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
                popupWebviewDialog.dismiss();
            }
        });

        // Touching outside does not close the dialog. The close button, the cancel button, the pay
        // flow and hidePop do.
        popupWebviewDialog.setCanceledOnTouchOutside(false);

        // ab.show() has normally shown it already, so this only acts if it was hidden in between.
        if (!popupWebviewDialog.isShowing()) {
            popupWebviewDialog.show();
        }
    }

    /**
     * Does nothing before showPop. After showPop, it wraps the given listener so that
     * releaseDialog still runs after it, which keeps the fields cleared.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (popupWebviewDialog != null) {
            popupWebviewDialog.setOnDismissListener(dialog -> {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                releaseDialog(dialog);
            });
        }
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void hidePop() {
        if (popupWebviewDialog != null && popupWebviewDialog.isShowing()) {
            popupWebviewDialog.dismiss();
        }
    }

    /**
     * The identity check means a dismissal of a dialog that a later showPop has already replaced
     * leaves the new dialog's fields alone.
     */
    private void releaseDialog(DialogInterface dialog) {
        if (popupWebviewDialog == dialog) {
            popupWebviewDialog = null;
            cancelBtn = null;
            gotoPayBtn = null;
            listener = null;
        }
    }


    /**
     * 添加圆点并设置viewPager监听事件
     * */
    public PopupViewPagerUtil.EventViewPagerChangeListener addViewPagerDots(LinearLayout llGuideGroup, ViewPager vpContent,
                                                                            int size) {
        // Returns null without adding dots if either view is missing or there are no images.
        if (llGuideGroup != null && vpContent != null && size >= 1) {
            // 加点
            LinearLayout.LayoutParams params;
            // All dots share one 15×15 px layout with 5 px side margins. The first dot starts
            // focused to match the pager opening on page 0.
            params = new LinearLayout.LayoutParams(15, 15);
            params.leftMargin = 5;
            params.rightMargin = 5;

            for (int i = 0; i < size; i++) {
                ImageView point = new ImageView(llGuideGroup.getContext());
                point.setLayoutParams(params);
                point.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
                llGuideGroup.addView(point);
            }
            PopupViewPagerUtil.EventViewPagerChangeListener listener = new PopupViewPagerUtil.EventViewPagerChangeListener(llGuideGroup);
            vpContent.addOnPageChangeListener(listener);
            return listener;
        }
        return null;
    }


    /**
     * Moves the focused look from the previously selected dot to the new one. Child index must
     * equal page index, so the group must hold only the dots.
     */
    public static class EventViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        int oldEventPosition;
        int currentItem;
        LinearLayout llGuideGroup;

        public EventViewPagerChangeListener(LinearLayout llGuideGroup) {
            this.llGuideGroup = llGuideGroup;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // oldEventPosition starts at 0, matching the dot drawn focused at creation.
            llGuideGroup.getChildAt(oldEventPosition).setBackgroundResource(R.drawable.dot_normal);
            llGuideGroup.getChildAt(position).setBackgroundResource(R.drawable.dot_focused);
            this.oldEventPosition = position;
            this.currentItem = position;
        }
    }

    /**
     * Caches each page view in viewList by position, so a page recreated by the pager reuses its
     * inflated view.
     */
    public class PopPagerAdapter extends PagerAdapter {

        public ArrayList<View> viewList;
        public Context mContext;
        public ArrayList<String> imgUrlList;

        public PopPagerAdapter(Context mContext, ArrayList<String> imgUrlList) {
            this.imgUrlList = imgUrlList;
            this.mContext = mContext;
            viewList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return imgUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object
                object) {
            // Only detaches the view from the pager. It stays in viewList for reuse.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (viewList.size() > position && viewList.get(position) != null) {
                view = viewList.get(position);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_view_pager, null);
                // add inserts at the given index and throws if position exceeds the list size.
                // Creating pages in order from the first keeps indexes matched to pages.
                viewList.add(position, view);
            }
            container.addView(view);

            final ImageView iv = view.findViewById(R.id.image);
            // The image is requested again every time a page is instantiated, even for a cached
            // view. A failed load shows the chat_pay_error drawable.
            Glide.with(mContext).load(imgUrlList.get(position)).asBitmap().error(R.drawable.chat_pay_error).fitCenter().into(iv);
            return view;
        }

        /**
         * viewPage 每页标题
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Every page gets an empty title.
            return "";
        }
    }

}
