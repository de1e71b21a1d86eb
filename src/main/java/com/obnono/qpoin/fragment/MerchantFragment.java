/*
 * A base for fragments hosted by MerchantActivity: onAttach stores the host and throws
 * ClassCastException for any other activity. getMerchantActivity returns it and
 * getApplicationContext delegates to it, so both need onAttach to have run first.
 */
package com.obnono.qpoin.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.obnono.qpoin.activity.MerchantActivity;

public class MerchantFragment extends Fragment {

    private MerchantActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MerchantActivity) {
            activity = (MerchantActivity) context;
        } else {
            throw new ClassCastException("This fragment is not attached on merchant activity!");
        }

    }

    public MerchantActivity getMerchantActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }
}
