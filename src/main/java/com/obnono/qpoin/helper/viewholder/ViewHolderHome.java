/*
 * RecyclerView row holder for a home screen section. The constructor looks up the category header,
 * its title and "more" button, and a nested RecyclerView for the section's items once per inflated
 * row. It exposes them as public fields so binding code can reuse them without repeated
 * findViewById calls.
 */
package com.obnono.qpoin.helper.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnono.qpoin.R;

public class ViewHolderHome extends RecyclerView.ViewHolder {

    public Context context;
    public LinearLayout parentLayout;
    public RelativeLayout categoryLayout;
    public TextView labelCategoryTitle;
    public Button buttonCategoryMore;
    public RecyclerView recyclerViewHome;

    public ViewHolderHome(final View itemView) {
        super(itemView);
        // Taken from the row view, so it is the context that inflated this row.
        context = itemView.getContext();
        parentLayout = (LinearLayout) itemView.findViewById(R.id.layout_parent);
        categoryLayout = (RelativeLayout) itemView.findViewById(R.id.layout_category);
        labelCategoryTitle = (TextView) itemView.findViewById(R.id.label_category_title);
        buttonCategoryMore = (Button) itemView.findViewById(R.id.button_category_more);
        recyclerViewHome = (RecyclerView) itemView.findViewById(R.id.recycler_view_list_item);
    }

}
