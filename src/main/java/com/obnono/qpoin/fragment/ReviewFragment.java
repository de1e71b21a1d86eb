/*
 * Merchant review tab: shows the merchant's average rating and how many members rated it, and
 * offers a launcher shortcut and a rating dialog. updateView reads the merchant from the arguments
 * each time it runs and binds views only once rootView exists. Tapping the rating area opens
 * RatingDialogFragment with request code 1234, and its result returns through onActivityResult,
 * where a success resets the app's merchant data so the page reloads. The shortcut is built from
 * the host MerchantActivity's merchant and logo rather than from the arguments.
 */
package com.obnono.qpoin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnono.qpoin.Qpoin;
import com.obnono.qpoin.R;
import com.obnono.qpoin.activity.MerchantActivity;
import com.obnono.qpoin.model.Merchant;

import java.io.UnsupportedEncodingException;

public class ReviewFragment extends MerchantFragment implements View.OnClickListener {

    private View rootView;

    private LinearLayout layoutRating;
    private RatingBar merchantRating;
    private Button buttonAddToHomeScreen;
    private Button buttonTellYourFriends;

    private Merchant merchant;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public ReviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_merchant_reviews, container, false);

        // Runs after rootView is assigned; called earlier, updateView only refreshes the merchant
        // field.
        updateView();

        return this.rootView;
    }

    public void updateView() {
        merchant = getArguments().getParcelable(Merchant.class.getSimpleName());
        if (rootView != null) {
            layoutRating = (LinearLayout) rootView.findViewById(R.id.layout_rating);
            layoutRating.setOnClickListener(this);
            merchantRating = (RatingBar) rootView.findViewById(R.id.rating_merchant);
            merchantRating.setRating(merchant.getMerchantStatistic().getAverageRating());
            TextView labelMerchantRating = (TextView) rootView.findViewById(R.id.label_merchant_rated);
            int ratedMember = merchant.getMerchantStatistic().getTotalMemberRating();
            // 0 rated members shows the not-rated string; 5 fills the description format with 5.
            labelMerchantRating.setText((ratedMember == 0) ? getString(R.string.label_rating_not_rated) : getString(R.string.label_rating_description, ratedMember));
            buttonAddToHomeScreen = (Button) rootView.findViewById(R.id.button_add_to_homescreen);
            buttonAddToHomeScreen.setOnClickListener(this);
            buttonTellYourFriends = (Button) rootView.findViewById(R.id.button_tell_your_friends);
            buttonTellYourFriends.setOnClickListener(this);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_to_homescreen:
                Intent shortcutIntent = new Intent();
                shortcutIntent.setClass(getContext(), MerchantActivity.class);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcutIntent.putExtra(MerchantActivity.INTENT_ISFROM_SHORTCUT, true);
                // The merchant is marshalled to raw bytes; ISO-8859-1 maps each byte 0–255 to
                // exactly one char, so the string extra can be converted back into the same bytes.
                Parcel p = Parcel.obtain();
                getMerchantActivity().getMerchant().writeToParcel(p, 0);
                byte[] merchantParcelable = p.marshall();
                p.recycle();
                try {
                    shortcutIntent.putExtra(MerchantActivity.INTENT_MERCHANT, new String(merchantParcelable, "ISO-8859-1"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent addIntent = new Intent();
                // Asks the launcher not to add a second shortcut for the same intent.
                addIntent.putExtra("duplicate", false);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, merchant.getName());
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getMerchantActivity().getMerchantLogo());
                // The legacy launcher install broadcast needs the INSTALL_SHORTCUT permission and
                // is handled only by launchers that support it; the toast below does not wait for
                // any confirmation.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                getContext().sendBroadcast(addIntent);
                getMerchantActivity().toastShort("Shortcut was created!");
                break;

            case R.id.button_tell_your_friends:
                break;

            case R.id.layout_rating:
                final RatingDialogFragment addRating = new RatingDialogFragment();
                final Bundle args = new Bundle();
                args.putParcelable(Merchant.class.getSimpleName(), merchant);
                addRating.setArguments(args);
                // 1234 must match the request code checked in onActivityResult.
                addRating.setTargetFragment(this, 1234);
                addRating.show(getChildFragmentManager(), ReviewFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * For request 1234: OK shows the thank-you message and resets merchant data, CANCELED does
     * nothing, and any other code, such as the dialog's RESULT_FIRST_USER, shows the failure
     * message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1234) {
            if(resultCode == Activity.RESULT_OK) {
                int mark = data.getIntExtra("rating", 0);
                getMerchantActivity().toastShort(data.getStringExtra("message"));
                // reload data page
                Qpoin.getInstance().resetMerchantData();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // do nothing
            } else {
                getMerchantActivity().toastShort(data.getStringExtra("message"));
            }
        }
    }
}
