/*
 * Shipping step of a shop-now flow: its button moves the host activity to the payment page, and
 * its options menu puts a Delivery switch into the action bar. setHasOptionsMenu in onCreate is
 * what makes the framework call onCreateOptionsMenu and onOptionsItemSelected for this fragment.
 */
package com.obnono.qpoin.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import com.obnono.qpoin.R;
import com.obnono.qpoin.constant.TabDataShopNow;

public class ShippingFragment extends ShopNowFragment implements View.OnClickListener {

    private Switch switcher;
    private MenuItem switcherDelivery;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shipping, container, false);

        Button gotoPayment = (Button) rootView.findViewById(R.id.button_payment_info);
        gotoPayment.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_payment_info) {
            // The PAYMENT constant's ordinal is used as the page index, so the enum order must
            // match the page order.
            getCurrentActivity().setPage(TabDataShopNow.PAYMENT.ordinal());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop_shipping, menu);

        // Built in code and checked by default, so delivery starts as "Yes".
        switcher = new Switch(getCurrentActivity());
        switcher.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        switcher.setChecked(true);
        switcher.setText("Delivery? ");
        switcher.setTextOn("Yes");
        switcher.setTextOff("No");
        switcher.setTextColor(Color.WHITE);

        switcherDelivery = menu.findItem(R.id.switcher);
        // The switch becomes the action view of the switcher item and is drawn in place of the
        // item's default rendering.
        switcherDelivery.setActionView(switcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        final int id = item.getItemId();
        switch (id) {
            case R.id.switcher:
                Toast.makeText(getCurrentActivity(), "Choose between eat here or delivery!", Toast.LENGTH_SHORT).show();
                break;

            default:
                // Items this fragment doesn't handle are passed to the superclass, and its return
                // value is reported.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
