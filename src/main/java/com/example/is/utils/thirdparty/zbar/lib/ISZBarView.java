/*
 * Thin ZBarView subclass that adds no behaviour; its three constructors pass straight to the
 * library view, so it can be inflated from XML or built in code.
 */
package com.example.is.utils.thirdparty.zbar.lib;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zbar.ZBarView;

public class ISZBarView extends ZBarView {
    public ISZBarView(Context context) {
        this(context, null);
    }

    public ISZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ISZBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
