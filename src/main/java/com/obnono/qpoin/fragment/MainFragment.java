/*
 * A base for fragments hosted by MainActivity: onAttach keeps the host as a MainActivity and
 * throws ClassCastException for any other host, so getMainActivity returns it once the fragment is
 * attached.
 */
package com.obnono.qpoin.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.obnono.qpoin.activity.MainActivity;

public class MainFragment extends Fragment {

    private MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        } else {
            throw new ClassCastException("This fragment is not attached on main activity!");
        }

    }

    public MainActivity getMainActivity() {
        return activity;
    }

}
