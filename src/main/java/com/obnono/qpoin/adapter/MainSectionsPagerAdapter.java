/*
 * Serves the main screen's tabs from the TabDataMain enum. Each constant's position in values()
 * gives a tab's fragment, icon and title, and the number of constants is the tab count.
 */
package com.obnono.qpoin.adapter;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obnono.qpoin.constant.TabDataMain;

public class MainSectionsPagerAdapter extends FragmentPagerAdapter {
    public MainSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TabDataMain.values()[position].getFragment();
    }

    @DrawableRes
    public int getPageIcon(int position) {
        return TabDataMain.values()[position].getIconRes();
    }

    @Override
    public int getCount() {
        return TabDataMain.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages report no title here; the tab text is read through getTitle instead.
        return null;
    }

    public String getTitle(int position) {
        return TabDataMain.values()[position].getTitle();
    }
}
