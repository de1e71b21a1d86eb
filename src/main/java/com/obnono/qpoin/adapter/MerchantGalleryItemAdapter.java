/*
 * Shows a merchant's gallery as a list of square, center-cropped thumbnails. Tapping one opens
 * GalleryActivity with the whole list and the tapped position. updateData changes the
 * constructor's list in place and rebinds all rows.
 */
package com.obnono.qpoin.adapter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;
import com.obnono.qpoin.activity.GalleryActivity;
import com.obnono.qpoin.fragment.GalleryFragment;
import com.obnono.qpoin.helper.viewholder.ViewHolderGallery;
import com.obnono.qpoin.model.MerchantGallery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MerchantGalleryItemAdapter extends RecyclerView.Adapter<ViewHolderGallery> {
    private final GalleryFragment fragment;
    private final List<MerchantGallery> merchantGalleries;

    public MerchantGalleryItemAdapter(GalleryFragment fragment, List<MerchantGallery> merchantGalleries) {
        this.fragment = fragment;
        this.merchantGalleries = merchantGalleries;
    }

    public void updateData(List<MerchantGallery> merchantGalleries) {
        this.merchantGalleries.clear();
        this.merchantGalleries.addAll(merchantGalleries);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderGallery onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_merchant_gallery, null);
        return new ViewHolderGallery(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderGallery holder, final int position) {
        final MerchantGallery item = merchantGalleries.get(position);

        Drawable placeHolderDrawable, errorDrawable;

        // Context.getColor exists only from API 23, so older versions go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            placeHolderDrawable = new ColorDrawable(holder.context.getColor(R.color.blue_light_placeholder));
            errorDrawable = new ColorDrawable(holder.context.getColor(R.color.gray_light_placeholder));
        } else {
            placeHolderDrawable = new ColorDrawable(holder.context.getResources().getColor(R.color.blue_light_placeholder));
            errorDrawable = new ColorDrawable(holder.context.getResources().getColor(R.color.gray_light_placeholder));
        }

        // Loading straight into the image view lets Picasso cancel the earlier request when a row
        // is recycled. centerCrop needs the resize that follows, and both sides use one dimension,
        // so thumbnails come out square.
        Picasso.with(fragment.getContext())
                .load(item.getImageUrl())
                .placeholder(placeHolderDrawable)
                .error(errorDrawable)
                .centerCrop()
                .resizeDimen(R.dimen.image_gallery, R.dimen.image_gallery)
                .into(holder.imageView);

        // The position is fixed at bind time; notifyDataSetChanged in updateData rebinds rows, so
        // it is refreshed when the list changes.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is copied into an ArrayList because the parcelable-list extra requires
                // that type; the activity gets every photo and starts at the tapped index.
                fragment.getContext().startActivity(
                        new Intent(fragment.getContext(), GalleryActivity.class)
                                .putExtra(GalleryActivity.INTENT_POSITION, position)
                                .putParcelableArrayListExtra(GalleryActivity.INTENT_GALLERY, new ArrayList<>(merchantGalleries))
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        return merchantGalleries.size();
    }
}
