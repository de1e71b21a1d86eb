/*
 * Base fragment for screens hosted by ShopNowActivity: onAttach keeps the host as a typed
 * reference returned by getCurrentActivity, and attaching to any other host fails with
 * ClassCastException.
 */
package com.obnono.qpoin.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.obnono.qpoin.activity.ShopNowActivity;

public class ShopNowFragment extends Fragment {

    private ShopNowActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ShopNowActivity) {
            activity = (ShopNowActivity) context;
        } else {
            throw new ClassCastException("This fragment is not attached on shop now activity!");
        }
    }

    public ShopNowActivity getCurrentActivity() {
        return activity;
    }

}
