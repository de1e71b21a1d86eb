package com.obnono.qpoin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.obnono.cubeacon.sdk.SystemRequirementManager;
import com.obnono.qpoin.QpoinUser;
import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.MainSectionsPagerAdapter;
import com.obnono.qpoin.cloud.CloudCustomer;
import com.obnono.qpoin.model.Merchant;

/**
 * Main screen: one tab per TabDataMain constant, each tab showing its icon and title. Only a
 * signed-in user stays here; otherwise the splash screen runs the session check again.
 */
public class MainActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // QpoinUser is set by the splash or login screen. Without it (e.g. opened from a
        // notification after a restart) the splash screen decides between main and login.
        if (QpoinUser.getInstance() == null) {
            openActivityAndCloseThis(SplashActivity.class);
            return;
        }

        setContentView(R.layout.activity_main);

        MainSectionsPagerAdapter adapter = new MainSectionsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The adapter gives no page title, so each tab gets its icon and title here.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setIcon(adapter.getPageIcon(i));
            tab.setText(adapter.getTitle(i));
        }

        CloudCustomer.updateDataAfterSessionChecking();
        SystemRequirementManager.checkAllRequirementUsingDefaultDialog(this);
    }

    /**
     * Opens the merchant screen. The logo is passed only when it has been loaded, otherwise
     * MerchantActivity downloads it itself.
     */
    public void openMerchant(Merchant merchant, Bitmap merchantLogo) {
        Intent intent = new Intent(this, MerchantActivity.class);
        intent.putExtra(MerchantActivity.INTENT_MERCHANT, merchant);
        if (merchantLogo != null) {
            intent.putExtra(MerchantActivity.INTENT_MERCHANT_LOGO, merchantLogo);
        }
        startActivity(intent);
    }
}
