/*
 * Shows a merchant's detail page: the signed-in customer's photo, name, join date, and visit and
 * point totals at this merchant, plus the merchant's address, distance, phone, website and an
 * opening label. The Merchant comes from the fragment arguments, stored as a Parcelable under the
 * Merchant class's simple name, and both updateView and onClick read it from there. Taps on the
 * map area, phone and website each build an intent in onClick and start it from the fragment's
 * context.
 */
package com.obnono.qpoin.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnono.qpoin.QpoinUser;
import com.obnono.qpoin.R;
import com.obnono.qpoin.activity.MapsActivity;
import com.obnono.qpoin.helper.Utility;
import com.obnono.qpoin.model.Merchant;
import com.squareup.picasso.Picasso;

public class InfoFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_merchant_info, container, false);

        updateView();
        return rootView;
    }

    /**
     * Fills every field from QpoinUser and the argument merchant. When called before onCreateView,
     * rootView is null and no view is touched; onCreateView calls it once the layout exists.
     */
    public void updateView() {
        Merchant merchant = getArguments().getParcelable(Merchant.class.getSimpleName());

        if (rootView != null) {
            // set profil image customer
            ImageView imageProfile = (ImageView) rootView.findViewById(R.id.image_profile);
            // Picasso loads the profile picture asynchronously and shows the blank profile
            // drawable until it arrives.
            Picasso.with(getContext())
                    .load(QpoinUser.getInstance().getProfilePicture())
                    .placeholder(R.drawable.com_facebook_profile_picture_blank_square)
                    .into(imageProfile);

            // set customer name
            TextView labelCustomerName = (TextView) rootView.findViewById(R.id.label_customer_name);
            labelCustomerName.setText(QpoinUser.getInstance().getFullname());

            // set date join member
            TextView labelCustomerJoinDate = (TextView) rootView.findViewById(R.id.label_customer_joined_date);
            labelCustomerJoinDate.setText(getString(R.string.label_member_since, Utility.getFormattedDate(QpoinUser.getInstance().getJoinedAt())));

            // set total visit
            TextView labelCustomerTotalVisit = (TextView) rootView.findViewById(R.id.label_customer_total_visit);
            // Visits and points fall back to 0 when the merchant has no MerchantCustomer record,
            // so a non-member sees zero rather than an error.
            labelCustomerTotalVisit.setText(getString(R.string.label_total_visit, (merchant.getMerchantCustomer() != null) ? merchant.getMerchantCustomer().getVisit() : 0));

            // set total point
            TextView labelCustomerTotalPoint = (TextView) rootView.findViewById(R.id.label_customer_total_point);
            labelCustomerTotalPoint.setText(getString(R.string.label_total_point, (merchant.getMerchantCustomer() != null) ? merchant.getMerchantCustomer().getPoint() : 0));

            // set google map
            RelativeLayout infoLayout = (RelativeLayout) rootView.findViewById(R.id.info_map);
            infoLayout.setOnClickListener(this);

            // set merchant address
            TextView labelMerchantAddress = (TextView) rootView.findViewById(R.id.label_merchant_address);
            labelMerchantAddress.setText(merchant.getAddress());

            // set merchant distance
            TextView labelMerchantDistance = (TextView) rootView.findViewById(R.id.label_merchant_distance);
            labelMerchantDistance.setText(getString(R.string.label_distance_detail, merchant.getDistance()));

            // set merchant phone
            TextView labelMerchantPhone = (TextView) rootView.findViewById(R.id.label_merchant_phone);
            labelMerchantPhone.setText(merchant.getPhone());
            labelMerchantPhone.setOnClickListener(this);

            // set merchant website
            TextView labelMerchantWebsite = (TextView) rootView.findViewById(R.id.label_merchant_website);
            labelMerchantWebsite.setText(merchant.getWebsite());
            labelMerchantWebsite.setOnClickListener(this);

            // set open time
            TextView labelMerchantOpen = (TextView) rootView.findViewById(R.id.label_merchant_open);
            int color;
            // Context.getColor exists from API 23; older devices use the Resources variant, which
            // returns the same color resource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getContext().getColor(R.color.logo_red);
            } else {
                color = getResources().getColor(R.color.logo_red);
            }
            labelMerchantOpen.setTextColor(color);
            // The label is always set to the open-now text in red; no opening hours are checked
            // here.
            labelMerchantOpen.setText(R.string.label_open_now);
        }

    }

    @Override
    public void onClick(View view) {
        Merchant merchant = getArguments().getParcelable(Merchant.class.getSimpleName());
        Intent intent = null;
        // Each case builds one intent. An id not listed leaves intent null, and the check below
        // then starts nothing.
        switch (view.getId()) {
            case R.id.info_map:
                // google map intent

                intent = new Intent(getContext(), MapsActivity.class);
                intent.putExtra(MapsActivity.INTENT_SINGLE_MERCHANT, merchant);
                break;
            case R.id.label_merchant_phone:
                // phone intent
                String phoneNumber = ((TextView) view).getText().toString();
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.fromParts("tel", phoneNumber, null));
                break;
            case R.id.label_merchant_website:
                // browser intent to website
                String website = ((TextView) view).getText().toString();

                if (!website.startsWith("https://") && !website.startsWith("http://")) {
                    website = "http://" + website;
                }

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                break;
        }

        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

}
