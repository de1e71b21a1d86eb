/*
 * Shop-now page with no logic of its own: its whole view is the fragment_payment layout, and any
 * behaviour comes from ShopNowFragment.
 */
package com.obnono.qpoin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;

/**
 * Payment step of the shop-now flow.
 */
public class PaymentFragment extends ShopNowFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }
}
