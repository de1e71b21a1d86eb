package com.obnono.qpoin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;

/**
 * Member-only rewards section of the merchant screen. MerchantActivity adds it only for members.
 */
public class UnlockRewardsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unlock_rewards, container, false);
    }
}
