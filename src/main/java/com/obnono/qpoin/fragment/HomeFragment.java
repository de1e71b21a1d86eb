/*
 * Shows the home list of merchants grouped by business type, with a progress bar while loading and
 * a text message when there is nothing to show. Each time the fragment becomes visible, reloadData
 * starts a background task that fetches merchant customer and business type maps. Back on the main
 * thread, it either shows the home list cached in the Qpoin singleton or fetches merchants, groups
 * them and caches the groups there. A swipe refresh clears that cache first, so the next reload
 * always goes to CloudMerchant. loadingState switches the three views between the loading, list
 * and message states.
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
import com.obnono.qpoin.adapter.HomeItemAdapter;
import com.obnono.qpoin.callback.CloudCallback;
import com.obnono.qpoin.cloud.CloudBusinessType;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.cloud.ObjectCallback;
import com.obnono.qpoin.model.BusinessType;
import com.obnono.qpoin.model.BusinessTypeMerchant;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private HomeItemAdapter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView textIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_home);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_home);
        textIcon = (TextView) rootView.findViewById(R.id.texticon_home);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts with an empty list and is refilled through updateData, so
        // getItemCount stays 0 until a first successful load.
        List<BusinessTypeMerchant> data = new ArrayList<>();
        mAdapter = new HomeItemAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on every switch to visible, not only the first, so returning to the tab
        // reloads; with a cached list, that reload only redraws it.
        if (isVisibleToUser) {
            reloadData();
        }
    }

    public void reloadData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                loadingState(true);
                Log.d(TAG, "loading state == true");
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Both downloads block inside doInBackground. A failure is only logged and does
                // not stop the merchant step in onPostExecute, and neither map is read in this
                // method.
                ObjectCallback<Map<String, MerchantCustomer>> map = CloudMerchantCustomer.getMerchantCustomerMap();
                Exception e = map.getException();
                if (e != null) {
                    Log.e(TAG, "Error downloading merchant customer data, cause : " + e.getMessage());
                }

                ObjectCallback<Map<String, BusinessType>> mapBusiness = CloudBusinessType.getBusinessTypeMap();
                e = mapBusiness.getException();
                if (e != null) {
                    Log.e(TAG, "Error downloading business type data, cause : " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Once a home list is cached in Qpoin, merchants are fetched again only after a
                // swipe refresh, which clears the cache.
                if (Qpoin.getInstance().getMerchantListHome() != null) {
                    loadingState(false);
                    mAdapter.updateData(Qpoin.getInstance().getMerchantListHome());
                } else {


                    // Only reached when nothing is cached, which is on the first load or after
                    // onRefresh has cleared the list.
                    CloudMerchant.getMerchantHome(new CloudCallback<List<Merchant>>() {
                        @Override
                        public void done(Exception e, List<Merchant> result) {
                            Log.d(TAG, "loading state == false");
                            // Loading is ended before the outcome is checked. On error the list
                            // stays visible with whatever data it already had; with none, a
                            // message shows instead.
                            loadingState(false);
                            if (e != null) {
                                Log.d(TAG, "Error reloading merchant, cause : " + e.getMessage());
                                if (mAdapter.getItemCount() == 0) {
                                    loadingState(null);
                                    textIcon.setText("Cannot get merchant data, check your internet connection!");
                                }
                            } else if (result == null || result.isEmpty()) {
                                String message = "Merchant data not found...";
                                loadingState(null);
                                textIcon.setText(message);
                                Log.d(TAG, message);

                            } else {
                                Log.d(TAG, "looping merchant result");
                                // Merchants are grouped by their BusinessType object, so grouping
                                // depends on BusinessType's equals and hashCode, and merchants
                                // with equal types share one list. For example, A and C of type
                                // food and B of type retail give food [A, C] and retail [B].
                                Map<BusinessType, List<Merchant>> map = new HashMap<BusinessType, List<Merchant>>();
                                for (Merchant merchant : result) {
                                    BusinessType type = merchant.getBusinessType();
                                    List<Merchant> merchants = map.get(type);
                                    if (merchants == null) {
                                        Log.d(TAG, "Business type id : " + type.getId() + " is null");
                                        merchants = new ArrayList<>();
                                    } else {
                                        Log.d(TAG, "Business type id : " + type.getId());
                                    }
                                    merchants.add(merchant);
                                    // Putting an existing list back changes nothing; the put
                                    // matters only for a newly created list.
                                    map.put(type, merchants);
                                }

                                Log.d(TAG, "populating business type to list merchant");
                                List<BusinessTypeMerchant> data = new ArrayList<>();

                                // Groups come out in HashMap iteration order, not in the order
                                // merchants arrived, so the order of sections on screen can differ
                                // between loads.
                                for (Map.Entry<BusinessType, List<Merchant>> entry : map.entrySet()) {
                                    BusinessTypeMerchant item = new BusinessTypeMerchant(entry.getKey(), entry.getValue());
                                    data.add(item);
                                    Log.d(TAG, item.toString());
                                }

                                // Caching before updateData means a later reload, such as one from
                                // setUserVisibleHint, takes the cached branch and skips the
                                // network.
                                Qpoin.getInstance().setMerchantListHome(data);
                                Log.d(TAG, "Found merchant : " + result.size());
                                mAdapter.updateData(Qpoin.getInstance().getMerchantListHome());
                            }

                        }
                    });
                }
            }
        }.execute();

    }

    /**
     * There are three states. Null hides the progress bar and list and shows textIcon for a
     * message, true shows only the progress bar, and false shows only the list. The true branch
     * tolerates views not yet found, since setUserVisibleHint may call it before onCreateView.
     */
    private void loadingState(Boolean isLoading) {
        if (isLoading == null) {
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            textIcon.setVisibility(View.VISIBLE);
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
            Log.d(TAG, "set loading state == false");
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            textIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the swipe spinner at once; the progress bar shown by loadingState(true) marks the
        // load instead.
        swipeRefreshLayout.setRefreshing(false);
        // Clearing the cache is what makes reloadData fetch merchants again instead of redrawing
        // the cached groups.
        Qpoin.getInstance().setMerchantListHome(null);
        reloadData();

    }
}
