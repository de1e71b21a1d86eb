package com.obnono.qpoin.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.ShopNowSectionsPagerAdapter;

/**
 * Shop-now flow: one tab per TabDataShopNow step. The steps' options menus show in the theme's
 * action bar while their page is selected.
 */
public class ShopNowActivity extends BaseAppCompatActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_now);

        ShopNowSectionsPagerAdapter adapter = new ShopNowSectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(adapter.getPageIcon(i));
            tab.setText(adapter.getTitle(i));
        }
    }

    /**
     * Moves the pager to the given step, a TabDataShopNow ordinal.
     */
    public void setPage(int position) {
        viewPager.setCurrentItem(position);
    }
}
