/*
 * Holder for a merchant card that is not tied to RecyclerView. The constructor inflates the card
 * layout itself and caches its images and labels, so the caller receives the ready view through
 * the public view field.
 */
package com.obnono.qpoin.helper.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnono.qpoin.R;

public class ViewHolderMerchantClubCard {

    public Context context;
    public View view;
    public ImageView imageCard;
    public ImageView imageMerchant;
    public TextView labelMerchant;
    public TextView labelDiscount;
    public TextView labelDescription;

    @SuppressLint("InflateParams")
    public ViewHolderMerchantClubCard(Context context) {
        this.context = context;
        // With a null parent, the root's layout_ attributes give no layout params until the view
        // is added to a container, and the lint warning for that is suppressed above.
        view = LayoutInflater.from(context).inflate(R.layout.list_item_merchant_card, null);
        imageCard = (ImageView) view.findViewById(R.id.image_card);
        imageMerchant = (ImageView) view.findViewById(R.id.image_merchant);
        labelMerchant = (TextView) view.findViewById(R.id.label_merchant_name);
        labelDiscount = (TextView) view.findViewById(R.id.label_merchant_discount);
        labelDescription = (TextView) view.findViewById(R.id.label_merchant_description);
    }

}
