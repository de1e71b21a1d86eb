/*
 * Binds merchant cards for a horizontal home list: name, rounded logo, membership ribbon, average
 * rating, and member and visit counts. The logo loads through a Picasso Target that also stores
 * the bitmap in a one-element array. The row's click listener later passes that bitmap to the main
 * activity's openMerchant. Membership comes from the SessionManager's merchant customers, looked
 * up by merchant id.
 */
package com.obnono.qpoin.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obnono.qpoin.R;
import com.obnono.qpoin.fragment.HomeFragment;
import com.obnono.qpoin.helper.RoundedTransformation;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.helper.Utility;
import com.obnono.qpoin.helper.viewholder.ViewHolderHomeCard;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.obnono.qpoin.model.MerchantStatistic;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class HomeItemCardAdapter extends RecyclerView.Adapter<ViewHolderHomeCard> {
    private final HomeFragment fragment;
    private final List<Merchant> merchants;

    public HomeItemCardAdapter(HomeFragment fragment, List<Merchant> merchants) {
        this.fragment = fragment;
        this.merchants = merchants;
    }

    public void updateData(List<Merchant> merchants) {
        this.merchants.clear();
        this.merchants.addAll(merchants);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderHomeCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_home_card, null);
        return new ViewHolderHomeCard(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderHomeCard holder, int position) {
        final Merchant merchant = merchants.get(position);

        holder.labelMerchantName.setText(merchant.getName());


        Drawable placeHolderDrawable, errorDrawable;

        // Context.getColor exists only from API 23; older devices read the color through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            placeHolderDrawable = new ColorDrawable(holder.context.getColor(R.color.blue_light_placeholder));
            errorDrawable = new ColorDrawable(holder.context.getColor(R.color.gray_light_placeholder));
        } else {
            placeHolderDrawable = new ColorDrawable(holder.context.getResources().getColor(R.color.blue_light_placeholder));
            errorDrawable = new ColorDrawable(holder.context.getResources().getColor(R.color.gray_light_placeholder));
        }

        // A one-element array lets the anonymous Target write a value that the click listener
        // reads. It stays null until a load succeeds, so a tap before then opens the merchant
        // without a logo bitmap.
        final Bitmap[] bitmapLogo = new Bitmap[1];

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.imageMerchant.setImageBitmap(bitmap);
                bitmapLogo[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                holder.imageMerchant.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.imageMerchant.setImageDrawable(placeHolderDrawable);
            }
        };

        // Picasso keeps only a weak reference to a Target, so the view's tag holds it until the
        // load ends.
        holder.imageMerchant.setTag(target);

        Picasso.with(fragment.getContext())
                .load(merchant.getLogoUrl())
                .placeholder(placeHolderDrawable)
                .error(errorDrawable)
                .resizeDimen(R.dimen.image_merchant_home, R.dimen.image_merchant_home)
                .transform(new RoundedTransformation(10, 0))
                .into(target);

        // A null result means the user is not a member of this merchant.
        MerchantCustomer merchantCustomer = SessionManager.getInstance().getMerchantCustomer(merchant.getId());

        LinearLayout itemLayout = null;

        if (merchantCustomer == null) {
            holder.merchantRibbon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            itemLayout = holder.itemLayout;
        } else {
            holder.merchantRibbon.setImageResource(R.drawable.member_ribbon);
        }

        // The layout tag holds the row's own layout only for non-members and null for members; the
        // ribbon view is tagged either way.
        holder.itemLayout.setTag(R.id.layout_merchant, itemLayout);
        holder.itemLayout.setTag(R.id.imageview_ribbon, holder.merchantRibbon);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.getMainActivity().openMerchant(merchant, bitmapLogo[0]);
            }
        });

        // Without statistics the rating stays 0; otherwise the rating string is parsed, and
        // Float.parseFloat throws if it is not a number.
        float merchantAverageRating = 0;

        MerchantStatistic merchantStatistic = merchant.getMerchantStatistic();
        if (merchantStatistic != null)
            merchantAverageRating = Float.parseFloat(merchantStatistic.getAverageRatingString());

        holder.ratingMerchant.setRating(merchantAverageRating);

        int totalMember = 0;
        if (merchantStatistic != null)
            totalMember = merchantStatistic.getTotalMember();

        String strMember = Utility.prettyfyNumber(totalMember);
        // Only counts above 1 take the plural resource, so 0 and 1 both read as singular; for
        // example, 0 gives label_member.
        holder.labelMerchantMember.setText(holder.context.getString((totalMember > 1) ? R.string.label_members : R.string.label_member, strMember));

        int totalVisitor = merchant.getTotalVisitor();
        String strVisitor = Utility.prettyfyNumber(totalVisitor);
        // Visits follow the same plural rule but come from the merchant itself, so no statistics
        // check is needed.
        holder.labelMerchantVisitor.setText(holder.context.getString((totalVisitor > 1) ? R.string.label_visits : R.string.label_visit, strVisitor));
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }
}
