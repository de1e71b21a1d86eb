/*
 * Shows the home screen as a vertical list of business-type sections, each with a title and its
 * own horizontal list of merchant cards driven by a HomeItemCardAdapter. The fragment passed in is
 * handed down to every nested adapter.
 */
package com.obnono.qpoin.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;
import com.obnono.qpoin.fragment.HomeFragment;
import com.obnono.qpoin.helper.viewholder.ViewHolderHome;
import com.obnono.qpoin.model.BusinessTypeMerchant;

import java.util.List;

public class HomeItemAdapter extends RecyclerView.Adapter<ViewHolderHome> {
    private final HomeFragment fragment;
    private final List<BusinessTypeMerchant> businessTypeMerchants;

    public HomeItemAdapter(HomeFragment fragment, List<BusinessTypeMerchant> businessTypeMerchants) {
        this.fragment = fragment;
        this.businessTypeMerchants = businessTypeMerchants;
    }

    /**
     * The list given to the constructor is cleared and refilled in place rather than replaced, so
     * it must be modifiable; notifyDataSetChanged then rebinds every row.
     */
    public void updateData(List<BusinessTypeMerchant> businessTypeMerchants) {
        this.businessTypeMerchants.clear();
        this.businessTypeMerchants.addAll(businessTypeMerchants);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderHome onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_home, null);
        return new ViewHolderHome(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderHome holder, int position) {
        final BusinessTypeMerchant item = businessTypeMerchants.get(position);

        holder.labelCategoryTitle.setText(item.getBusinessType().getName());

        // A new nested adapter and layout manager are set on every bind, so a recycled row drops
        // the previous section's merchants.
        HomeItemCardAdapter adapter = new HomeItemCardAdapter(fragment, item.getMerchants());
        holder.recyclerViewHome.setLayoutManager(new LinearLayoutManager(holder.context, LinearLayoutManager.HORIZONTAL, false));
        holder.recyclerViewHome.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return businessTypeMerchants.size();
    }
}
