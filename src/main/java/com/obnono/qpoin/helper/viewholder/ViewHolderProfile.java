/*
 * RecyclerView holder for profile screen rows, built from a single layout. That layout carries a
 * header with cover and profile images and a name, a separator label, a key and value item, and a
 * footer with a logout button. The constructor resolves all of them once, so binding code can
 * choose which sections to fill for a row.
 */
package com.obnono.qpoin.helper.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnono.qpoin.R;

public class ViewHolderProfile extends RecyclerView.ViewHolder {

    public Context context;
    public RelativeLayout layoutHeader;
    public RelativeLayout layoutSeparator;
    public RelativeLayout layoutItem;
    public RelativeLayout layoutFooter;
    public ImageView imageCover;
    public ImageView imageProfile;
    public TextView labelName;
    public TextView labelSeparator;
    public TextView labelKey;
    public TextView labelValue;
    public Button buttonLogout;

    public ViewHolderProfile(final View itemView) {
        super(itemView);
        // findViewById returns null for an id absent from the inflated layout, so fields for
        // sections missing from a given row stay null.
        context = itemView.getContext();
        layoutHeader = (RelativeLayout) itemView.findViewById(R.id.layout_header);
        layoutSeparator = (RelativeLayout) itemView.findViewById(R.id.layout_separator);
        layoutItem = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        layoutFooter = (RelativeLayout) itemView.findViewById(R.id.layout_footer);
        imageCover = (ImageView) itemView.findViewById(R.id.image_cover);
        imageProfile = (ImageView) itemView.findViewById(R.id.image_profile);
        labelName = (TextView) itemView.findViewById(R.id.label_name);
        labelSeparator = (TextView) itemView.findViewById(R.id.label_separator);
        labelKey = (TextView) itemView.findViewById(R.id.label_key);
        labelValue = (TextView) itemView.findViewById(R.id.label_value);
        buttonLogout = (Button) itemView.findViewById(R.id.button_logout);
    }

}
