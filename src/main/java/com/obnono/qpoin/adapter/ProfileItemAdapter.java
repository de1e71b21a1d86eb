/*
 * Draws a profile screen as one RecyclerView whose rows are a header, a separator, a key/value
 * item or a footer, chosen from each ProfileItem's type. Every row inflates the same layout, which
 * holds all four sections, and binding shows one section and hides the other three. This is what
 * lets a recycled holder switch from one row type to another. The header loads a cover image and a
 * circular profile picture with Picasso. The footer's logout button asks for confirmation, logs
 * out of Parse in the background, and then either opens the login screen or shows an error.
 */
package com.obnono.qpoin.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnono.qpoin.QpoinUser;
import com.obnono.qpoin.R;
import com.obnono.qpoin.activity.LoginActivity;
import com.obnono.qpoin.fragment.ProfileFragment;
import com.obnono.qpoin.helper.CircleTransform;
import com.obnono.qpoin.helper.viewholder.ViewHolderProfile;
import com.obnono.qpoin.model.ProfileItem;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileItemAdapter extends RecyclerView.Adapter<ViewHolderProfile> {

    /**
     * Used only to reach the main activity for the loading indicator, the snackbar and navigation
     * during logout.
     */
    private ProfileFragment fragment;
    private List<ProfileItem> profileItems;

    public ProfileItemAdapter(ProfileFragment fragment, List<ProfileItem> profileItems) {
        this.fragment = fragment;
        this.profileItems = profileItems;
    }

    @Override
    public ViewHolderProfile onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder inflates one layout that holds all sections, and viewType is ignored, so
        // any holder can be bound to any item type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_profile, null);
        return new ViewHolderProfile(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderProfile holder, int position) {
        final ProfileItem item = profileItems.get(position);
        // Each case sets all four section visibilities because holders are reused across types;
        // skipping one could leave the previous row's section showing.
        switch (item.getType()) {
            case HEADER: {
                holder.layoutHeader.setVisibility(View.VISIBLE);
                holder.layoutSeparator.setVisibility(View.GONE);
                holder.layoutItem.setVisibility(View.GONE);
                holder.layoutFooter.setVisibility(View.GONE);

                // fit() waits until the view has been measured, then scales the cover to the
                // view's size and crops it around the centre.
                Picasso.with(holder.context)
                        .load(item.getUrlCover())
                        .fit()
                        .centerCrop()
                        .into(holder.imageCover);
                // The profile picture is cropped to a circle and not resized.
                Picasso.with(holder.context)
                        .load(item.getUrlProfile())
                        .transform(new CircleTransform())
                        .into(holder.imageProfile);
                holder.labelName.setText(item.getName());
                break;
            }
            case SEPARATOR: {
                holder.layoutHeader.setVisibility(View.GONE);
                holder.layoutSeparator.setVisibility(View.VISIBLE);
                holder.layoutItem.setVisibility(View.GONE);
                holder.layoutFooter.setVisibility(View.GONE);
                // An empty title clears whatever text a recycled holder already shows.
                if (!TextUtils.isEmpty(item.getTitle()))
                    holder.labelSeparator.setText(item.getTitle());
                else
                    holder.labelSeparator.setText("");
                break;
            }
            case ITEM: {
                holder.layoutHeader.setVisibility(View.GONE);
                holder.layoutSeparator.setVisibility(View.GONE);
                holder.layoutItem.setVisibility(View.VISIBLE);
                holder.layoutFooter.setVisibility(View.GONE);

                holder.labelKey.setText(item.getKey());
                // -1 means no icon. In that case the compound drawable and padding set by an
                // earlier bind are reset.
                if (item.getDrawable() != -1) {
                    holder.labelValue.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), 0, 0, 0);
                    // getDimension returns pixels as a float, and the cast truncates it, so 7.5px
                    // becomes 7.
                    int dp = (int) holder.context.getResources().getDimension(R.dimen.default_padding_min);
                    holder.labelValue.setCompoundDrawablePadding(dp);
                } else {
                    holder.labelValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.labelValue.setCompoundDrawablePadding(0);
                }
                holder.labelValue.setText(item.getValue());
                break;
            }
            case FOOTER: {
                holder.layoutHeader.setVisibility(View.GONE);
                holder.layoutSeparator.setVisibility(View.GONE);
                holder.layoutItem.setVisibility(View.GONE);
                holder.layoutFooter.setVisibility(View.VISIBLE);

                // A new listener is attached on every footer bind and replaces the previous one on
                // the reused button.
                holder.buttonLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The negative button only closes the dialog. The positive button starts
                        // the logout.
                        new AlertDialog.Builder(holder.context)
                                .setTitle("Confirmation")
                                .setMessage("Are you want to logout?")
                                .setNegativeButton(android.R.string.no, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The loading indicator is shown before the background
                                        // logout and hidden in its callback, whether the logout
                                        // succeeds or fails.
                                        fragment.getMainActivity().showLoading("Logging out...");
                                        ParseUser.logOutInBackground(new LogOutCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                fragment.getMainActivity().hideLoading();
                                                // On failure, the local user is left untouched and a
                                                // snackbar reports the error. Only on success is
                                                // QpoinUser cleared and the login activity opened in
                                                // place of the current one.
                                                if (e != null) {
                                                    fragment.getMainActivity().showSnackBar("Failed to logout");
                                                } else {
                                                    QpoinUser.logout();
                                                    fragment.getMainActivity().openActivityAndCloseThis(LoginActivity.class);
                                                }
                                            }
                                        });
                                    }})
                                .show();
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return profileItems.size();
    }
}
