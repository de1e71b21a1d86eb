/*
 * Standalone holder for a merchant gallery entry. The constructor inflates the gallery item layout
 * without a parent and caches a DynamicHeightImageView plus the uploader, title and timestamp
 * labels. The caller can then place the public view and fill its parts.
 */
package com.obnono.qpoin.helper.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnono.qpoin.R;
import com.obnono.qpoin.helper.DynamicHeightImageView;

public class ViewHolderMerchantGallery {

    public Context context;
    public View view;
    public DynamicHeightImageView image;
    public TextView labelUploader;
    public TextView labelTitle;
    public TextView labelTimestamp;

    @SuppressLint("InflateParams")
    public ViewHolderMerchantGallery(Context context) {
        this.context = context;
        // A null parent means the root layout params stay unset until the caller adds the view to
        // a container.
        view = LayoutInflater.from(context).inflate(R.layout.list_item_merchant_gallery2, null);
        image = (DynamicHeightImageView) view.findViewById(R.id.image_item_gallery2);
        labelUploader = (TextView) view.findViewById(R.id.label_uploader);
        labelTitle = (TextView) view.findViewById(R.id.label_title);
        labelTimestamp = (TextView) view.findViewById(R.id.label_timestamp);
    }

}
