/*
 * RecyclerView row holder for an entry in the user's clubs list. The constructor caches the row's
 * parent layout, merchant picture, and name, address and rating labels. The rating is a TextView
 * here, so binding code sets it as text rather than as a star value.
 */
package com.obnono.qpoin.helper.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnono.qpoin.R;

public class ViewHolderMyClubs extends RecyclerView.ViewHolder {

    public Context context;
    public RelativeLayout parentLayout;
    public ImageView merchantPicture;
    public TextView merchantName;
    public TextView merchantAddress;
    public TextView merchantRating;

    public ViewHolderMyClubs(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        parentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_parent);
        merchantPicture = (ImageView) itemView.findViewById(R.id.imageview_merchant);
        merchantName = (TextView) itemView.findViewById(R.id.label_merchant_name);
        merchantAddress = (TextView) itemView.findViewById(R.id.label_merchant_address);
        merchantRating = (TextView) itemView.findViewById(R.id.label_merchant_rating);
    }

}
