/*
 * Builds one ViewPager page per club card, each showing the shared merchant's circular logo and
 * name plus that card's discount and lock status. instantiateItem inflates a fresh holder for the
 * position, fills it, adds its view to the container and returns that same view as the page key.
 * isViewFromObject matches that key by identity and destroyItem removes it, so page views are
 * never reused.
 */
package com.obnono.qpoin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;
import com.obnono.qpoin.helper.CircleTransform;
import com.obnono.qpoin.helper.viewholder.ViewHolderMerchantClubCard;
import com.obnono.qpoin.model.ClubCard;
import com.obnono.qpoin.model.Merchant;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClubCardPagerAdapter extends PagerAdapter {

    private List<ClubCard> list;
    private Merchant merchant;
    private Context context;

    public ClubCardPagerAdapter(Context context, Merchant merchant, List<ClubCard> list) {
        this.context = context;
        this.merchant = merchant;
        this.list = list;
    }

    public ClubCard getItem(int position) {
        return list.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ClubCard clubCard = list.get(position);

        final ViewHolderMerchantClubCard holder = new ViewHolderMerchantClubCard(context);

        // The card background is the drawable resource chosen by the card's level.
        holder.imageCard.setBackgroundResource(clubCard.getLevel().getBackground());

        Picasso.with(holder.context)
                .load(merchant.getLogoUrl())
                .transform(new CircleTransform())
                .into(holder.imageMerchant);

        holder.labelMerchant.setText(merchant.getName());
        // The cast to int drops any fraction, so a discount of 12.5 is shown as 12.
        holder.labelDiscount.setText(context.getString(R.string.label_card_discount, (int) clubCard.getDiscount()));
        // Locked cards show how many check-ins remain to unlock them; unlocked cards show a fixed
        // description.
        holder.labelDescription.setText((clubCard.getUnlocked()) ?
                context.getString(R.string.label_card_description) :
                context.getString(R.string.label_card_description_inactive, clubCard.getCheckInToUnlock()));

        collection.addView(holder.view);

        return holder.view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

}
