/*
 * Defines the four main tabs in declaration order: Home, Nearby, My Clubs and Profile. Each pairs
 * a fragment with a tab icon and a title.
 */
package com.obnono.qpoin.constant;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

import com.obnono.qpoin.R;
import com.obnono.qpoin.fragment.HomeFragment;
import com.obnono.qpoin.fragment.MyClubsFragment;
import com.obnono.qpoin.fragment.NearbyFragment;
import com.obnono.qpoin.fragment.ProfileFragment;

public enum TabDataMain {

    /**
     * The fragments are created once, when the enum class is initialised.
     */
    HOME(new HomeFragment(), R.drawable.tab_newsfeed, "Home"),
    NEARBY(new NearbyFragment(), R.drawable.tab_nearby, "Nearby"),
    MYCLUBS(new MyClubsFragment(), R.drawable.tab_myclub, "My Clubs"),
    PROFILE(new ProfileFragment(), R.drawable.tab_profile, "Profile");

    /**
     * Every call to getFragment returns that same instance for the life of the process, not a
     * fresh fragment.
     */
    private Fragment fragment;

    private @DrawableRes
    int iconRes;

    private String title;

    TabDataMain(Fragment fragment, int iconRes, String title) {
        this.fragment = fragment;
        this.iconRes = iconRes;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public @DrawableRes
    int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

}
