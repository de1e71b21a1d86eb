/*
 * RecyclerView row holder for a merchant card on the home screen. The constructor resolves the
 * card layout, merchant image, ribbon image, name, member and visit labels and the rating bar once
 * per row. Binding code can then fill them directly. Each cast assumes the layout declares that id
 * with the matching widget type, or a ClassCastException follows.
 */
package com.obnono.qpoin.helper.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnono.qpoin.R;

public class ViewHolderHomeCard extends RecyclerView.ViewHolder {

    public Context context;
    public LinearLayout itemLayout;
    public ImageView imageMerchant;
    public ImageView merchantRibbon;
    public TextView labelMerchantName;
    public TextView labelMerchantMember;
    public TextView labelMerchantVisitor;
    public RatingBar ratingMerchant;


    public ViewHolderHomeCard(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_merchant);
        imageMerchant = (ImageView) itemView.findViewById(R.id.imageview_merchant);
        merchantRibbon = (ImageView) itemView.findViewById(R.id.imageview_ribbon);
        labelMerchantName = (TextView) itemView.findViewById(R.id.label_merchant_name);
        labelMerchantMember = (TextView) itemView.findViewById(R.id.label_merchant_members);
        labelMerchantVisitor = (TextView) itemView.findViewById(R.id.label_merchant_visits);
        ratingMerchant = (RatingBar) itemView.findViewById(R.id.rating_merchant);
    }

}
