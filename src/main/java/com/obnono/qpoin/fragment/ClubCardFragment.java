/*
 * Shows a pager of club cards for the merchant passed in the arguments, with a status line and
 * progress bar for the card on screen. updateView builds a fixed list of three tiers, gives it to
 * ClubCardPagerAdapter, and calls updateState on every page selection. updateView does nothing
 * until onCreateView has inflated rootView.
 */
package com.obnono.qpoin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.ClubCardPagerAdapter;
import com.obnono.qpoin.constant.ClubCardLevel;
import com.obnono.qpoin.model.ClubCard;
import com.obnono.qpoin.model.Merchant;

import java.util.ArrayList;
import java.util.List;

public class ClubCardFragment extends Fragment {

    private ClubCardPagerAdapter adapter;
    private TextView cardStatus;
    private ProgressBar progressBar;
    private TextView progressMin;
    private TextView progressMax;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before updateView runs, because updateView skips all work while it
        // is null.
        rootView = inflater.inflate(R.layout.fragment_merchant_club_cards, container, false);
        updateView();
        return rootView;
    }

    public void updateView() {
        // The arguments must hold a Merchant parcel under the Merchant class's simple name. It is
        // read before the rootView check.
        Merchant merchant = getArguments().getParcelable(Merchant.class.getSimpleName());

        if (rootView != null) {
            // A fixed list of silver, gold and platinum cards is built locally on each call, not
            // loaded from the server.
            List<ClubCard> clubCards = new ArrayList<ClubCard>() {
                {
                    add(new ClubCard(ClubCardLevel.SILVER, Boolean.TRUE, 5.0F, 0));
                    add(new ClubCard(ClubCardLevel.GOLD, Boolean.FALSE, 10.0F, 10));
                    add(new ClubCard(ClubCardLevel.PLATINUM, Boolean.FALSE, 15.0F, 20));
                }
            };

            cardStatus = (TextView) rootView.findViewById(R.id.card_status);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            progressMin = (TextView) rootView.findViewById(R.id.progressMin);
            progressMax = (TextView) rootView.findViewById(R.id.progressMax);

            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            // A new adapter replaces any previous one each time updateView runs. updateState reads
            // cards from this field.
            adapter = new ClubCardPagerAdapter(getContext(), merchant, clubCards);
            viewPager.setAdapter(adapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    updateState(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Sets the labels for the first page, so they match the card shown before any swipe.
            updateState(0);
        }
    }

    /**
     * An unlocked card fills the bar, 100 of 100, and clears both labels. A locked card sets the
     * bar maximum to its check-in count with progress 0. For example, a count of 10 shows "0" and
     * "10" under an empty bar.
     */
    private void updateState(int position) {
        ClubCard clubCard = adapter.getItem(position);
        if (clubCard.getUnlocked()) {
            cardStatus.setText(getContext().getString(R.string.label_club_card_status_active, clubCard.getLevel().name()));
            progressBar.setMax(100);
            progressBar.setProgress(100);
            progressMin.setText(null);
            progressMax.setText(null);
        } else {
            cardStatus.setText(getContext().getString(R.string.label_club_card_status_inactive, clubCard.getCheckInToUnlock(), clubCard.getLevel().name()));
            progressBar.setMax(clubCard.getCheckInToUnlock());
            progressBar.setProgress(0);
            progressMin.setText("0");
            progressMax.setText("" + clubCard.getCheckInToUnlock());
        }
    }
}
