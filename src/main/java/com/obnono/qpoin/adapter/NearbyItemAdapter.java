/*
 * Binds nearby merchants into RecyclerView rows: name, address, a rounded logo loaded by Picasso,
 * a membership ribbon, rating, member and visit counts, and distance. The adapter keeps the list
 * it was given and refills that same list in updateData, so getMerchants keeps returning one list
 * object. Membership is decided per row from the session's MerchantCustomer lookup by merchant id.
 * Tapping a row passes the merchant, and its logo bitmap if one has loaded, to the fragment's main
 * activity.
 */
package com.obnono.qpoin.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;
import com.obnono.qpoin.fragment.NearbyFragment;
import com.obnono.qpoin.helper.RoundedTransformation;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.helper.Utility;
import com.obnono.qpoin.helper.viewholder.ViewHolderNearby;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.obnono.qpoin.model.MerchantStatistic;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class NearbyItemAdapter extends RecyclerView.Adapter<ViewHolderNearby> {

    private final NearbyFragment fragment;
    private final List<Merchant> merchants;

    public NearbyItemAdapter(NearbyFragment fragment, List<Merchant> merchants) {
        this.fragment = fragment;
        this.merchants = merchants;
    }

    /**
     * Refills the constructor's list in place instead of replacing the reference, then redraws
     * every row.
     */
    public void updateData(List<Merchant> merchants) {
        this.merchants.clear();
        this.merchants.addAll(merchants);
        this.notifyDataSetChanged();
    }

    public List<Merchant> getMerchants() {
        return merchants;
    }

    @Override
    public ViewHolderNearby onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nearby, null);
        return new ViewHolderNearby(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderNearby holder, int position) {
        final Merchant merchant = merchants.get(position);
        holder.merchantName.setText(merchant.getName());
        holder.merchantDescription.setText(merchant.getAddress());

        // A one-element array lets the anonymous Target store the loaded bitmap where the click
        // listener can read it later. It stays null until loading succeeds, so a tap before then
        // passes a null logo.
        final Bitmap[] bitmapLogo = new Bitmap[1];
        Target target = new Target() {
            @Override public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from){
                holder.merchantPicture.setImageBitmap(bitmap);
                bitmapLogo[0] = bitmap;
            }
            // No placeholder or error drawable is set, so both clear a recycled row's old logo.
            @Override public void onBitmapFailed(Drawable errorDrawable) { holder.merchantPicture.setImageDrawable(errorDrawable); }
            @Override public void onPrepareLoad(Drawable placeHolderDrawable) { holder.merchantPicture.setImageDrawable(placeHolderDrawable); }
        };
        // Picasso holds targets only weakly, so tagging the view with the Target keeps it
        // reachable until the image arrives; without this the callback could be collected and
        // never run.
        holder.merchantPicture.setTag(target);
        Picasso.with(holder.itemLayout.getContext())
                .load(merchant.getLogoUrl())
                .resizeDimen(R.dimen.image_nearby, R.dimen.image_nearby)
                .transform(new RoundedTransformation(20, 0))
                .into(target);

        // With no MerchantCustomer record, the ribbon is cleared to transparent and the row layout
        // is tagged with itself under layout_merchant. With a record, the ribbon image is shown
        // and that tag is set to null. Both branches set the tag, so a recycled row never keeps
        // the previous merchant's value.
        MerchantCustomer merchantCustomer = SessionManager.getInstance().getMerchantCustomer(merchant.getId());
        if (merchantCustomer == null) {
            holder.merchantRibbon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            holder.itemLayout.setTag(R.id.layout_merchant, holder.itemLayout);
        } else {
            holder.merchantRibbon.setImageResource(R.drawable.member_ribbon);
            holder.itemLayout.setTag(R.id.layout_merchant, null);
        }
        // Tagged on the row layout so the ribbon view can be reached from the row by this key.
        holder.itemLayout.setTag(R.id.imageview_ribbon, holder.merchantRibbon);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getMainActivity().openMerchant(merchant, bitmapLogo[0]);
            }
        });
        MerchantStatistic merchantStatistic = merchant.getMerchantStatistic();
        // Without statistics, the rating stays 0 and the member count below also stays 0.
        // Otherwise the rating is parsed from its string form.
        float rating = 0;
        if (merchantStatistic != null) {
            rating = Float.parseFloat(merchantStatistic.getAverageRatingString());
        }
        holder.merchantRating.setRating(rating);
        int member = 0;
        if (merchantStatistic != null) {
            member = merchantStatistic.getTotalMember();
        }
        String strMember = Utility.prettyfyNumber(member);
        // The singular label is used for counts of 0 and 1, the plural only above 1: a count of 1
        // picks label_member and 2 picks label_members. Visits below follow the same rule.
        holder.merchantMembers.setText(holder.context.getString(member > 1 ? R.string.label_members : R.string.label_member, strMember));
        int visitor = merchant.getTotalVisitor();
        String strVisitor = Utility.prettyfyNumber(visitor);
        holder.merchantVisits.setText(holder.context.getString(visitor > 1 ? R.string.label_visits : R.string.label_visit, strVisitor));
        double distance = merchant.getDistance();
        // The raw double distance is formatted by the label_distance string resource.
        holder.merchantDistance.setText(holder.context.getString(R.string.label_distance, distance));
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }
}
