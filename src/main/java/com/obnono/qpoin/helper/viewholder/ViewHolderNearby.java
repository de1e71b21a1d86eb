/*
 * RecyclerView row holder for a nearby merchant entry. The constructor resolves each widget once
 * per inflated row: outer and inner layouts, name, description, member, visit and distance labels,
 * the picture, ribbon image and rating bar. Binding code then writes straight into the public
 * fields. Every cast assumes the row layout defines that id with the matching widget type.
 */
package com.obnono.qpoin.helper.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnono.qpoin.R;

public class ViewHolderNearby extends RecyclerView.ViewHolder {

    public Context context;
    public RelativeLayout parentLayout;
    public RelativeLayout itemLayout;
    public TextView merchantName;
    public TextView merchantDescription;
    public TextView merchantMembers;
    public TextView merchantVisits;
    public TextView merchantDistance;
    public ImageView merchantPicture;
    public ImageView merchantRibbon;
    public RatingBar merchantRating;

    public ViewHolderNearby(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        // The outer and inner layouts are separate fields, so padding, visibility or click
        // handling can target either level of the row.
        parentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_parent);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_merchant);
        merchantName = (TextView) itemView.findViewById(R.id.label_merchant_name);
        merchantDescription = (TextView) itemView.findViewById(R.id.label_merchant_description);
        merchantMembers = (TextView) itemView.findViewById(R.id.label_merchant_members);
        merchantVisits = (TextView) itemView.findViewById(R.id.label_merchant_visits);
        merchantDistance = (TextView) itemView.findViewById(R.id.label_merchant_distance);
        merchantPicture = (ImageView) itemView.findViewById(R.id.imageview_merchant);
        merchantRibbon = (ImageView) itemView.findViewById(R.id.imageview_ribbon);
        merchantRating = (RatingBar) itemView.findViewById(R.id.rating_merchant);
    }

}
