/*
 * Shows one chat message full-screen in large text and closes on a tap. The text comes from the
 * launch intent or, after recreation, from the saved-state bundle, and EaseSmileUtils turns its
 * emoticon markup into spans. After layout, a single line is centred and longer text is
 * left-aligned. A tap on the text and a touch on the scroll container can both finish the
 * activity, and the shared mScrolling flag stops a drag from closing it.
 */
package com.example.is.activities.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.is.R;
import com.obvalia.base.Utils.ui.NaviBarUtil;
import com.obvalia.base.base.ActivityController;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.isptchat.utils.EaseSmileUtils;

import java.util.HashMap;

/**
 * 大文字聊天
 */

public class BigTextActivity extends BaseActivitySimple {
    private TextView tv_chat_big;
    /**
     * Set to true by any move on the ScrollView; once true, later non-move events on the
     * ScrollView no longer finish the activity.
     */
    private boolean mScrolling = false;
    private HashMap<String, CharSequence> mSmilyContentCache = new HashMap<>();
    /**
     * The same key is used for the launch extra and the saved-state entry, so both restore paths
     * read the value the other wrote.
     */
    private static final String CONTENT_TEXT = "contentText";
    private String contentText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.big_text);
        NaviBarUtil.initSystemBar(this);
        // A fresh start reads the intent extra, and recreation reads the bundle filled by
        // onSaveInstanceState; if neither has the key, contentText stays null.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent != null) {
                contentText = intent.getStringExtra(CONTENT_TEXT);
            }
        } else {
            contentText = savedInstanceState.getString(CONTENT_TEXT);
        }
        tv_chat_big = (TextView) findViewById(R.id.tv_chat_big);
        Spannable span = EaseSmileUtils.getSmiledText(this, contentText);
        tv_chat_big.setText(span, TextView.BufferType.SPANNABLE);
        tv_chat_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrolling = false;
                finish();
            }
        });

        // The line count is only known after the TextView has been laid out, so the check is
        // posted to run after layout; for example, a one-word message gives 1 line and is centred.
        tv_chat_big.post(new Runnable() {
            @Override
            public void run() {
                final int lineCount = tv_chat_big.getLineCount();
                if (lineCount <= 1) {
                    tv_chat_big.setGravity(Gravity.CENTER);
                } else {
                    tv_chat_big.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        });
        ScrollView big_text_frame = (ScrollView) findViewById(R.id.big_text_frame);
        big_text_frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any event other than a move finishes the activity unless a move was seen first,
                // so a tap without dragging closes the screen.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mScrolling = true;
                } else {
                    if (!mScrolling) {
                        mScrolling = false;
                        finish();
                    }
                }
                // Returning false lets the ScrollView still handle the event, so scrolling keeps
                // working.
                return false;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(CONTENT_TEXT, contentText);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityController.finishSingleActivity(this);
    }

    /**
     * @param context 跳入该chat文本界面
     * @param content 聊天内容
     */
    public static void startBigTextActivity(Context context, String content) {
        // onCreate reads the content back from the string extra stored under CONTENT_TEXT.
        Intent intent = new Intent(context, BigTextActivity.class);
        intent.putExtra(CONTENT_TEXT, content);
        context.startActivity(intent);
    }
}
