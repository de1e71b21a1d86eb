/*
 * Builds one ViewPager page per gallery photo, showing the image with its uploader, title and
 * formatted timestamp. Each page's image view is sized to its content through a Picasso Target,
 * which sets a height-to-width ratio before showing the placeholder, the loaded bitmap or the
 * error drawable. The view returned by instantiateItem is the page key, compared by identity and
 * removed in destroyItem.
 */
package com.obnono.qpoin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.R;
import com.obnono.qpoin.helper.viewholder.ViewHolderMerchantGallery;
import com.obnono.qpoin.model.MerchantGallery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private List<MerchantGallery> list;
    private Context context;

    public GalleryPagerAdapter(Context context, List<MerchantGallery> list) {
        this.context = context;
        this.list = list;
    }

    public MerchantGallery getItem(int position) {
        return list.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        MerchantGallery gallery = list.get(position);

        final ViewHolderMerchantGallery holder = new ViewHolderMerchantGallery(context);

        // Every callback divides height by width, so an 800-pixel-wide, 600-pixel-tall bitmap
        // gives 0.75 and the view is laid out three quarters as tall as it is wide.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.i("Picasso", "Succeed to load image...");
                float ratio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
                holder.image.setHeightRatio(ratio);
                holder.image.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e("Picasso", "Failed to load image...");
                // The error and placeholder drawables are the same resource, so a failed load
                // keeps the shape the placeholder gave the view.
                float ratio = (float) errorDrawable.getIntrinsicHeight() / (float) errorDrawable.getIntrinsicWidth();
                holder.image.setHeightRatio(ratio);
                holder.image.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                float ratio = (float) placeHolderDrawable.getIntrinsicHeight() / (float) placeHolderDrawable.getIntrinsicWidth();
                holder.image.setHeightRatio(ratio);
                holder.image.setImageDrawable(placeHolderDrawable);
            }
        };

        // Picasso holds a Target only weakly, so tagging the view with it keeps the callback alive
        // until the load ends.
        holder.image.setTag(target);
        Picasso.with(holder.context)
                .load(gallery.getImageUrl())
                .placeholder(R.drawable.gallery_placeholder)
                .error(R.drawable.gallery_placeholder)
                .into(target);

        holder.labelUploader.setText(holder.context.getString(R.string.label_photo_uploader, gallery.getUploader()));
        holder.labelTitle.setText(gallery.getTitle());
        // Uploader and timestamp are inserted into format strings, while the title is shown as
        // given.
        holder.labelTimestamp.setText(holder.context.getString(R.string.label_photo_timestamp, gallery.getTimestampFormatted()));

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
