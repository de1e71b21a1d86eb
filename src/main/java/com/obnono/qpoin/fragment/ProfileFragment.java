/*
 * Shows the signed-in user's profile as a RecyclerView list built once from QpoinUser and from the
 * merchant-customer map held by SessionManager. The list goes in order: a header with cover
 * picture, profile picture and name, then a Facebook group of label/value rows, then a statistics
 * group, then a final item and a footer. Values are read only in onCreateView, so changes made
 * later show up only once the view is created again.
 */
package com.obnono.qpoin.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.QpoinUser;
import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.ProfileItemAdapter;
import com.obnono.qpoin.constant.ProfileItemType;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.helper.Utility;
import com.obnono.qpoin.model.MerchantCustomer;
import com.obnono.qpoin.model.ProfileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends MainFragment {

    private RecyclerView mRecyclerView;
    private ProfileItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_profile);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Double-brace initialisation: an anonymous ArrayList subclass whose initialiser block
        // performs the adds below, in display order.
        List<ProfileItem> dataProfile = new ArrayList<ProfileItem>() {{

            add(new ProfileItem(
                    ProfileItemType.HEADER,
                    QpoinUser.getInstance().getCoverPicture(),
                    QpoinUser.getInstance().getProfilePicture(),
                    QpoinUser.getInstance().getFullname()));

            // Items built from a single string open a group; the ITEM rows after them carry a
            // label and a value.
            add(new ProfileItem("Facebook Profile"));
            add(new ProfileItem(ProfileItemType.ITEM, "Facebook ID", QpoinUser.getInstance().getFacebookUserId()));
            add(new ProfileItem(ProfileItemType.ITEM, "Email", QpoinUser.getInstance().getEmail()));
            add(new ProfileItem(ProfileItemType.ITEM, "Name", QpoinUser.getInstance().getFullname()));
            add(new ProfileItem(ProfileItemType.ITEM, "Gender", QpoinUser.getInstance().getGender()));
            add(new ProfileItem(ProfileItemType.ITEM, "Birthday",
                    Utility.getFormattedDate(QpoinUser.getInstance().getBirthday())));

            add(new ProfileItem("QPoin Statistic"));
            add(new ProfileItem(ProfileItemType.ITEM, "Joined",
                    Utility.getFormattedDate(QpoinUser.getInstance().getJoinedAt())));

            final Map<String, MerchantCustomer> map = SessionManager.getInstance().getMerchantCustomerMap();
            // A missing map counts as zero memberships.
            final int membership = (map != null) ? map.size() : 0;
            // 0 gives "-", 1 gives "1 Merchant", and 3 gives "3 Merchants".
            add(new ProfileItem(ProfileItemType.ITEM, "Membership", (membership == 0) ? "-" : membership + " Merchant" + ((membership > 1) ? "s" : "")));

            add(new ProfileItem());
            add(new ProfileItem(ProfileItemType.FOOTER));
        }};
        mAdapter = new ProfileItemAdapter(this, dataProfile);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }
}
