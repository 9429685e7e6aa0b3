/*
 * Shows a fragment whose view is inflated from the pay_external layout, with no other logic.
 * attachToRoot is false, so the fragment manager adds the view to the container itself.
 */
package com.example.is.utils.thirdparty.pay.alipay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.is.R;

/**
 * 外接模式调用
 */
public class ExternalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pay_external, container, false);
        return v;
    }

}
