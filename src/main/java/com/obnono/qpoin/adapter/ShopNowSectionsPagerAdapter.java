/*
 * Drives a tabbed pager from the TabDataShopNow enum. The page count is the number of constants,
 * and each position's fragment, icon and title come from the constant at that index in declaration
 * order. A position outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
 */
package com.obnono.qpoin.adapter;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obnono.qpoin.constant.TabDataShopNow;

public class ShopNowSectionsPagerAdapter extends FragmentPagerAdapter {
    public ShopNowSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TabDataShopNow.values()[position].getFragment();
    }

    @DrawableRes
    public int getPageIcon(int position) {
        return TabDataShopNow.values()[position].getIconRes();
    }

    @Override
    public int getCount() {
        return TabDataShopNow.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TabDataShopNow.values()[position].getTitle();
    }

    public String getTitle(int position) {
        return TabDataShopNow.values()[position].getTitle();
    }
}
