/*
 * Dialog that lets the user give a merchant a star rating, upload it, and send the outcome to the
 * fragment that opened it. The caller must set the Merchant parcelable in the arguments under the
 * Merchant class's simple name, and must set a target fragment and request code. Results go back
 * through the target's onActivityResult: RESULT_OK carries "rating" and "message",
 * RESULT_FIRST_USER a failure message, and RESULT_CANCELED a cancel message. The positive button
 * gets its listener only after the dialog is shown, so a zero rating keeps the dialog open.
 */
package com.obnono.qpoin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obnono.qpoin.R;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.model.Merchant;

public class RatingDialogFragment extends DialogFragment implements View.OnClickListener {

    private RatingBar ratingBar;
    private Button buttonOK;

    private Merchant merchant;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance, and so its merchant field, across configuration changes instead of
        // recreating it.
        this.setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This key matches the one ReviewFragment uses when it builds the arguments.
        merchant = getArguments().getParcelable(Merchant.class.getSimpleName());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_rating, null, false);

        ratingBar = (RatingBar) view.findViewById(R.id.fr_rb_merchant_rating);
        // Starts from the user's saved rating, or from 0 stars when the merchant has no
        // merchant-customer record.
        ratingBar.setRating(merchant.getMerchantCustomer() != null ? merchant.getMerchantCustomer().getRating() : 0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Review Rating");
        // A null listener here, with the real listener attached to the button after show, stops
        // AlertDialog from dismissing itself on every press of the positive button.
        builder.setPositiveButton("Rate Now", null);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent message = new Intent();
                message.putExtra("message", "rating dialog cancelled");
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, message);
                RatingDialogFragment.this.dismiss();
            }
        });
        builder.setView(view);

        // getButton returns null until the dialog is shown, so show must come before it.
        final AlertDialog dialog = builder.show();
        buttonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOK.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The star value is truncated to an int: 3.5 becomes 3, and 0.5 becomes 0, which triggers
        // the reminder toast.
        final int ratingUser = (int) ratingBar.getRating();
        if (ratingUser == 0) {
            Toast.makeText(getActivity(), "Please add rating first!", Toast.LENGTH_SHORT).show();
        } else {
            // The rating is written into the merchant object that rateMerchantCustomer then sends.
            merchant.getMerchantCustomer().setRating(ratingUser);
            // execute sending rating
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    ProgressDialogFragment.show(getChildFragmentManager(), null, "Send rating...");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // The upload runs on the background thread, and its Boolean result decides
                    // which result code the target receives.
                    return CloudMerchantCustomer.rateMerchantCustomer(merchant);
                }

                @Override
                protected void onPostExecute(Boolean isSuccess) {
                    ProgressDialogFragment.hide(getChildFragmentManager());
                    Intent message = new Intent();
                    if (isSuccess) {
                        message.putExtra("rating", ratingUser);
                        message.putExtra("message", "Thanks for your review!");
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, message);
                    } else {
                        message.putExtra("message", "Review failed, try again later!");
                        // RESULT_FIRST_USER separates a failed upload from a cancel, so the target
                        // can show this message.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, message);
                    }
                    RatingDialogFragment.this.dismiss();
                }
            }.execute();
        }
    }
}
