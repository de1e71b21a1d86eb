/*
 * Looks up the thumbnail ImageView once, when the holder is built, and exposes it with the item's
 * context as public fields for whatever binds the row.
 */
package com.obnono.qpoin.helper.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obnono.qpoin.R;

/**
 * Holds the thumbnail of one gallery photo.
 */
public class ViewHolderGallery extends RecyclerView.ViewHolder {

    public Context context;
    public ImageView imageView;

    public ViewHolderGallery(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        imageView = (ImageView) itemView.findViewById(R.id.image_item_gallery);
    }

}
