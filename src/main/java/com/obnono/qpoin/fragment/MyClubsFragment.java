/*
 * Shows the merchants the customer has joined as a list, with a progress bar while loading and a
 * text message for errors or no data. reloadData runs a background task that calls
 * CloudMerchant.getMerchantMyClubs only when forced or when the Qpoin singleton has no cached
 * list. Becoming visible reloads without force, while a swipe refresh forces it. Either way, the
 * list shown is read from the Qpoin cache, not from the task's returned value.
 */
package com.obnono.qpoin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnono.qpoin.Qpoin;
import com.obnono.qpoin.R;
import com.obnono.qpoin.adapter.MyClubsItemAdapter;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.ObjectCallback;
import com.obnono.qpoin.model.Merchant;

import java.util.ArrayList;
import java.util.List;

public class MyClubsFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MyClubsFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyClubsItemAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView textIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myclubs, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_nearby);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_nearby);
        textIcon = (TextView) rootView.findViewById(R.id.texticon_nearby);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        List<Merchant> data = new ArrayList<>();
        mAdapter = new MyClubsItemAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reloadData(false);
        }
    }

    /**
     * When isForceReload is true the cache is ignored; when false, the list Qpoin already holds is
     * reused.
     */
    public void reloadData(final boolean isForceReload) {
        new AsyncTask<Void, Void, ObjectCallback<List<Merchant>>>() {
            @Override
            protected void onPreExecute() {
                loadingState(true);
            }

            @Override
            protected ObjectCallback<List<Merchant>> doInBackground(Void... voids) {

                if (isForceReload || Qpoin.getInstance().getMerchantListMyClub() == null) {
                    Log.d(TAG, "Reloading data...");
                    return CloudMerchant.getMerchantMyClubs();
                }

                // Returning null makes onPostExecute skip the result checks and show the cached
                // list directly.
                return null;

            }

            @Override
            protected void onPostExecute(ObjectCallback<List<Merchant>> result) {
                loadingState(false);
                // A null result only means no download ran; only a returned ObjectCallback is
                // checked for an exception or empty data.
                if (result != null) {
                    if (result.getException() != null) {
                        Log.d(TAG, "Error reloading my clubs merchant, cause : " + result.getException().getMessage());
                        // A download error shows the same message as having joined no merchant,
                        // and the early return leaves the adapter's previous data in place, though
                        // hidden.
                        loadingState(null, "Not joined to merchant yet");
                        return;
                    } else {
                        if (result.getResult() == null
                                || result.getResult().isEmpty()) {
                            String message = "My Clubs merchant data not found...";
                            // This sets "Not joined to merchant yet" first and the next line
                            // overwrites it, so the text seen is "My Clubs merchant data not
                            // found...".
                            loadingState(null, "Not joined to merchant yet");
                            textIcon.setText(message);
                            Log.d(TAG, message);
                            return;
                        }
                    }
                }

                // After a successful download the list is read from Qpoin rather than from result,
                // so the screen shows whatever the cache holds at this point.
                Log.d(TAG, "Showing myclubs data " + Qpoin.getInstance().getMerchantListMyClub().size());
                mAdapter.updateData(Qpoin.getInstance().getMerchantListMyClub());
            }
        }.execute();

    }

    /**
     * Used for the loading and list states, which leave textIcon's text as it is.
     */
    private void loadingState(Boolean isLoading) {
        loadingState(isLoading, null);
    }

    /**
     * Null shows only textIcon, with message as its text; true shows only the progress bar; false
     * shows only the list. The true branch tolerates views not yet found, since setUserVisibleHint
     * may call it before onCreateView.
     */
    private void loadingState(Boolean isLoading, String message) {
        if (isLoading == null) {
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            textIcon.setVisibility(View.VISIBLE);
            textIcon.setText(message);
        } else if (isLoading) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (textIcon != null) {
                textIcon.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            textIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the swipe spinner at once and relies on the progress bar from loadingState(true)
        // during the forced reload.
        swipeRefreshLayout.setRefreshing(false);
        reloadData(true);

    }
}
