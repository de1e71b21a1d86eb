/*
 * Defines the four shop-now steps in declaration order: Items, Shipping, Payment and Confirm. Each
 * holds a fragment, an icon drawable and a title.
 */
package com.obnono.qpoin.constant;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

import com.obnono.qpoin.R;
import com.obnono.qpoin.fragment.ConfirmFragment;
import com.obnono.qpoin.fragment.ItemsFragment;
import com.obnono.qpoin.fragment.PaymentFragment;
import com.obnono.qpoin.fragment.ShippingFragment;

public enum TabDataShopNow {

    /**
     * Each fragment is built once at enum initialisation.
     */
    ITEMS(new ItemsFragment(), R.drawable.tab_shop_items, "Items"),
    SHIPPING(new ShippingFragment(), R.drawable.tab_shop_shipping, "Shipping"),
    PAYMENT(new PaymentFragment(), R.drawable.tab_shop_payment, "Payment"),
    CONFIRM(new ConfirmFragment(), R.drawable.tab_shop_confirm, "Confirm");

    /**
     * getFragment hands out this one shared instance on every call, for the life of the process.
     */
    private Fragment fragment;

    private @DrawableRes
    int iconRes;

    private String title;

    TabDataShopNow(Fragment fragment, int iconRes, String title) {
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
