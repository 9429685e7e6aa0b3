/*
 * Fetches the user's entrance QR code through EntranceQRcodePresenter and shows it, either loaded
 * from a URL with Glide or decoded from a Base64 string. A refresh row moves through four states.
 * Loading disables it. Success and failure re-enable it and, after a 2.5 s background sleep, post
 * the normal state. A normal-state post that lands while loading is skipped. The user and school
 * ids and the school address come from the application's login info. They are read once in
 * initData and reused by every refresh request.
 */
package com.example.is.activities.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.presenter.EntranceQRcodePresenter;
import com.example.is.view.IEntranceQRcodeView;
import com.obvalia.base.Utils.tool.FastDoubleClickUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.base.BaseMVPActivity;

import java.util.HashMap;
import java.util.Map;

public class EntranceQRCodeActivity extends BaseMVPActivity<IEntranceQRcodeView, EntranceQRcodePresenter> implements IEntranceQRcodeView{
    private ImageView qrcodeView;
    private LinearLayout refreshQRcode;
    private TextView iconRefreshText;
    private TextView contentRefreshText;

    private String userID;
    private String schoolID;
    private String schoolIP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_entrance_qrcode);
        initViews();
        initData(savedInstanceState);
    }

    private void initViews() {
        qrcodeView = findViewById(R.id.img_qr_code);
        refreshQRcode = findViewById(R.id.layout_refresh_qrcode);
        iconRefreshText = findViewById(R.id.icon_refresh_state);
        contentRefreshText = findViewById(R.id.text_refresh_state);
        ImageButton backIB = (ImageButton)findViewById(R.id.titleBack);
        TextView title = (TextView)findViewById(R.id.title);
        StatusBarUtil.initSystemBar(this, (LinearLayout) findViewById(R.id.title_layout));
        title.setText(R.string.title_entrance_qrcode);
        backIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshQRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps are dropped so that a single tap sends only one request.
                if(FastDoubleClickUtil.fastDoubleClick())
                    return;
                getQRcodeData();
            }
        });

        // The failure image is shown as the placeholder until a QR code arrives.
        qrcodeView.setImageResource(R.drawable.entrance_fail);
    }

    private void initData(Bundle savedInstanceState) {
        LoginResultInfoBean loginInfo = ((ISApplication) getApplication()).getLoginInfo();
        userID = loginInfo.getUserID();
        schoolID = loginInfo.getSchoolID();
        schoolIP = loginInfo.getSchoolIp();

        // The first request is sent right after the login fields are read, because getQRcodeData
        // needs schoolIP, schoolID and userID.
        getQRcodeData();
    }

    private void getQRcodeData(){
        // The loading state disables the refresh row, so no second request can start until a
        // success or failure callback re-enables it.
        setRefreshState(1);
        // The request URL is the school address with the method path resource appended directly,
        // with no separator added.
        String url = schoolIP + getString(R.string.method_get_entrance_qr_code);
        Map<String, String> info = new HashMap<>();
        info.put("sl_id",schoolID);
        info.put("userid",userID);
        p.getEntranceQRcode(url,info);
    }

    @Override
    public void getQRceodeSuccWithUrl(String url) {
        // The same fail image serves as placeholder and error image, so a broken URL leaves the
        // failure picture in place.
        Glide.with(this).load(url).asBitmap().placeholder(R.drawable.entrance_fail)
                .error(R.drawable.entrance_fail).centerCrop().into(qrcodeView);
        setRefreshState(2);
    }

    @Override
    public void getQRceodeSuccWithBase64(String base64Url) {
        // stringtoBitmap returns null when the text is not valid Base64 or not a decodable image.
        Bitmap bitmap = stringtoBitmap(base64Url);
        qrcodeView.setImageBitmap(bitmap);
        setRefreshState(2);
    }

    @Override
    public void getQRceodeFail(String errMsg) {
        showToastMsg(errMsg);
        setRefreshState(-1);
    }

    @Override
    public void getQRceodeFail(int errMsg) {
        showToastMsg(errMsg);
        setRefreshState(-1);
    }

    /**
     *
     * @param state 0-normal 1-loading 2-success 其它-fail
     */
    private void setRefreshState(int state){
        // Presenter callbacks and the delayed-reset threads may call from background threads, so
        // every view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (state){
                    case 1:
                        refreshQRcode.setEnabled(false);
                        iconRefreshText.setText(R.string.icon_font_refresh_loading);
                        contentRefreshText.setText(R.string.refresh_qrcode_loading);
                        break;
                    case 2:
                        refreshQRcode.setEnabled(true);
                        iconRefreshText.setText(R.string.icon_font_refresh_finish);
                        contentRefreshText.setText(R.string.refresh_qrcode_succ);
                        // Sleeping on a separate thread keeps the success label visible for 2500
                        // ms without blocking the UI thread, then requests state 0. Example:
                        // success at 0 ms, user taps refresh at 1000 ms (state 1, disabled), reset
                        // arrives at 2500 ms and is skipped.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                setRefreshState(0);
                            }
                        }).start();
                        break;
                    case 0:
                        // A delayed reset that arrives while a fetch is loading is ignored.
                        if(!refreshQRcode.isEnabled())
                            break;
                        refreshQRcode.setEnabled(true);
                        iconRefreshText.setText(R.string.icon_font_refresh);
                        contentRefreshText.setText(R.string.refresh_qrcode);
                        break;
                    // Any state other than 0, 1 or 2 is treated as failure, such as the -1 passed
                    // by both getQRceodeFail overloads. It re-enables the row for retry and
                    // schedules the same delayed reset.
                    default:
                        refreshQRcode.setEnabled(true);
                        iconRefreshText.setText(R.string.icon_font_cha);
                        contentRefreshText.setText(R.string.refresh_qrcode_fail);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                setRefreshState(0);
                            }
                        }).start();
                        break;
                }
            }
        });

    }

    /**
     * 把一个字符串转化为Bitmap
     */
    public Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Base64.decode throws IllegalArgumentException on malformed input. The catch turns
            // that into a null return, as does BitmapFactory when it cannot decode the bytes.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public EntranceQRcodePresenter createPersenter() {
        return new EntranceQRcodePresenter();
    }

    public static void startEntranceQRcodeActivity(Context context){
        // Unlike the debug screen's starter, this one has no null check and adds no NEW_TASK flag,
        // so the context must be able to start an activity directly.
        context.startActivity(new Intent(context,EntranceQRCodeActivity.class));
    }
}
