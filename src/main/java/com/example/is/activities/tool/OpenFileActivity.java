/*
 * Hosts a reader view that fills the layout's container and keeps the file URL and local path it
 * was launched with. After a recreation both values come from the saved state; otherwise they come
 * from the launching intent. onSaveInstanceState writes them back so they survive recreation.
 * initData runs before initViews, so both fields are set before the views exist.
 */
package com.example.is.activities.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.example.is.R;
import com.tencent.smtt.sdk.TbsReaderView;
import com.obvalia.base.base.BaseActivitySimple;

public class OpenFileActivity extends BaseActivitySimple implements TbsReaderView.ReaderCallback{

    private TbsReaderView mTbsReaderView;
    private String fileUrl;
    private String localPath;
    private RelativeLayout mRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When there is no intent, initData calls finish. initViews still runs afterwards, because
        // finish does not stop onCreate.
        initData(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // Reuses the lock-phone layout only for its layout_comment container, which receives the
        // reader view.
        setContentView(R.layout.activity_lock_phone);
        mRelativeLayout = (RelativeLayout)findViewById(R.id.layout_comment);
        mTbsReaderView = new TbsReaderView(this,this);
        mRelativeLayout.addView(mTbsReaderView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    private void initData(Bundle bundle) {
        // A saved bundle takes priority over the intent, so values restored after recreation win.
        if (bundle != null) {
            fileUrl = bundle.getString("openFileUrl");
            localPath = bundle.getString("openFileLocalPath");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                fileUrl = intent.getStringExtra("openFileUrl");
                localPath = intent.getStringExtra("openFileLocalPath");
            } else {
                showToastMsg(R.string.data_error_and_reopen);
                finish();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("openFileUrl", fileUrl);
        outState.putString("openFileLocalPath", localPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reader callback actions arrive here, and none of them is handled.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }
}
