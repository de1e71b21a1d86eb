/*
 * Binds the user's club memberships as rows with the merchant's name, address, rounded logo and
 * average rating. Tapping a row opens a popup menu to remove the membership, open the merchant, or
 * show it on a map. Removal asks for confirmation and calls the cloud deactivation off the main
 * thread. On success it clears merchant data, drops the membership from the SessionManager and has
 * the fragment reload. The open action hands the main activity the logo bitmap captured by the
 * Picasso Target.
 */
package com.obnono.qpoin.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.Qpoin;
import com.obnono.qpoin.R;
import com.obnono.qpoin.activity.MapsActivity;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.fragment.MyClubsFragment;
import com.obnono.qpoin.helper.RoundedTransformation;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.helper.viewholder.ViewHolderMyClubs;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantStatistic;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class MyClubsItemAdapter extends RecyclerView.Adapter<ViewHolderMyClubs> {
    private final MyClubsFragment fragment;
    private final List<Merchant> merchants;

    public MyClubsItemAdapter(MyClubsFragment fragment, List<Merchant> merchants) {
        this.fragment = fragment;
        this.merchants = merchants;
    }

    /**
     * Clears and refills the constructor's list in place, so that list must be modifiable, then
     * rebinds every row.
     */
    public void updateData(List<Merchant> merchants) {
        this.merchants.clear();
        this.merchants.addAll(merchants);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderMyClubs onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_myclubs, null);
        return new ViewHolderMyClubs(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderMyClubs holder, int position) {
        final Merchant merchant = merchants.get(position);

        holder.merchantName.setText(merchant.getName());
        holder.merchantAddress.setText(merchant.getAddress());

        Drawable placeHolderDrawable, errorDrawable;

        // Context.getColor exists only from API 23; older versions use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            placeHolderDrawable = new ColorDrawable(holder.context.getColor(R.color.blue_light_placeholder));
            errorDrawable = new ColorDrawable(holder.context.getColor(R.color.gray_light_placeholder));
        } else {
            placeHolderDrawable = new ColorDrawable(holder.context.getResources().getColor(R.color.blue_light_placeholder));
            errorDrawable = new ColorDrawable(holder.context.getResources().getColor(R.color.gray_light_placeholder));
        }

        // Written by the Target and read by the popup's open action; null until the logo has
        // loaded.
        final Bitmap[] bitmapLogo = new Bitmap[1];

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.merchantPicture.setImageBitmap(bitmap);
                bitmapLogo[0] = bitmap;
            }

            // Placeholder and error drawables are delivered to these callbacks, so a recycled row
            // does not keep the previous merchant's logo.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                holder.merchantPicture.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.merchantPicture.setImageDrawable(placeHolderDrawable);
            }
        };

        // Picasso keeps a Target only weakly, so the tag holds it until the load finishes.
        holder.merchantPicture.setTag(target);

        Picasso.with(holder.context)
                .load(merchant.getLogoUrl())
                .placeholder(placeHolderDrawable)
                .error(errorDrawable)
                .transform(new RoundedTransformation(10, 0))
                .resizeDimen(R.dimen.image_merchant_myclub, R.dimen.image_merchant_myclub)
                .into(target);

        // The default is 0, not NaN, so a merchant without statistics shows a rating of 0 with a
        // star. The not-yet text appears only when the rating string parses to NaN, since
        // Float.parseFloat accepts "NaN".
        float merchantAverageRating = 0;

        MerchantStatistic merchantStatistic = merchant.getMerchantStatistic();
        if (merchantStatistic != null)
            merchantAverageRating = Float.parseFloat(merchantStatistic.getAverageRatingString());


        // The same NaN check picks both the text here and whether the star is shown below.
        holder.merchantRating.setText(Float.isNaN(merchantAverageRating) ? holder.context.getString(R.string.label_merchant_rating_myclubs_notyet) :
                holder.context.getString(R.string.label_merchant_rating_myclubs, merchantAverageRating));

        Drawable drawableRight = null;

        if (!Float.isNaN(merchantAverageRating)) {
            // Context.getDrawable exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableRight = holder.context.getDrawable(R.drawable.filled_star);
            } else {
                drawableRight = holder.context.getResources().getDrawable(R.drawable.filled_star);
            }
        }

        // Passing null on the right clears a star left by an earlier binding of this recycled row.
        holder.merchantRating.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is built on each tap and anchored to the tapped row, aligned to its end
                // edge.
                PopupMenu popupMenu = new PopupMenu(fragment.getMainActivity(), view, Gravity.END);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu_myclubs, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popmenu_delete:
                                // The cancel button has no listener and only dismisses the dialog;
                                // OK starts the removal.
                                new AlertDialog.Builder(fragment.getContext())
                                        .setMessage(String.format("Do you want to remove membership from `%s`?", merchant.getName()))
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // onPreExecute and onPostExecute run on the main
                                                        // thread around the loading overlay, while the
                                                        // network call runs in doInBackground so the UI
                                                        // stays responsive.
                                                        new AsyncTask<Void, Void, Boolean>() {
                                                            @Override
                                                            protected void onPreExecute() {
                                                                fragment.getMainActivity().showLoading("Removing membership...");
                                                            }

                                                            @Override
                                                            protected Boolean doInBackground(Void... voids) {
                                                                // The Boolean returned here decides both the toast
                                                                // text and whether the local cleanup runs.
                                                                return CloudMerchantCustomer.deactivateMerchantCustomer(merchant);
                                                            }

                                                            @Override
                                                            protected void onPostExecute(Boolean isSuccess) {
                                                                fragment.getMainActivity().hideLoading();
                                                                fragment.getMainActivity().toastShort((isSuccess) ? "Membership removed..." : "Failed to remove membership.");

                                                                // Local state changes only after the cloud call
                                                                // succeeds; on failure the membership stays in the
                                                                // session and only the failure toast is shown.
                                                                if (isSuccess) {
                                                                    Qpoin.getInstance().resetMerchantData();
                                                                    SessionManager.getInstance().removeMerchantCustomer(merchant.getMerchantCustomer());
                                                                    fragment.reloadData(true);
                                                                }
                                                            }
                                                        }.execute();
                                                    }
                                                })
                                        .show();
                                break;
                            case R.id.popmenu_openapp:
                                // The logo bitmap may still be null if Picasso has not delivered
                                // it.
                                fragment.getMainActivity().openMerchant(merchant, bitmapLogo[0]);
                                break;
                            case R.id.popmenu_showmap:
                                Intent intent = new Intent(holder.context, MapsActivity.class);
                                // The whole merchant is passed as an extra under
                                // INTENT_SINGLE_MERCHANT, so the map screen gets this one merchant
                                // rather than a list.
                                intent.putExtra(MapsActivity.INTENT_SINGLE_MERCHANT, merchant);
                                holder.context.startActivity(intent);
                                break;
                            default:
                                // Unhandled items return false so the menu event is not consumed;
                                // handled ones fall through to true.
                                return false;
                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return merchants.size();
    }
}
