/*
 * Shows nearby merchants both as a swipe-to-refresh list and as markers on a Google map.
 * reloadData runs each time the page becomes visible and on each swipe: a background task first
 * downloads the merchant-customer and business-type maps, logging any failure, and then the nearby
 * merchants are requested. A non-empty result goes into the adapter before getMapAsync is called,
 * so onMapReady reads its markers from the adapter's current list. The two loadingState overloads
 * switch the screen between a progress bar, the list, and a message text, and the map camera
 * centres on the app's last known location rather than on the merchants.
 */
package com.obnono.qpoin.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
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
import com.obnono.qpoin.adapter.NearbyItemAdapter;
import com.obnono.qpoin.callback.CloudCallback;
import com.obnono.qpoin.cloud.CloudBusinessType;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.cloud.ObjectCallback;
import com.obnono.qpoin.model.BusinessType;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyFragment extends MainFragment implements SwipeRefreshLayout.OnRefreshListener, OnMapReadyCallback {

    private static final String TAG = NearbyFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private NearbyItemAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ProgressBar progressBar;
    private TextView textIcon;

    /**
     * Set only in onMapReady, so it stays null until the first map callback after a load.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // A swipe calls onRefresh, which starts the same load as becoming visible.
        swipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_nearby);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_nearby);
        textIcon = (TextView) rootView.findViewById(R.id.texticon_nearby);

        // data empty initialization for recycler view
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with an empty list so the adapter exists before the first load; updateData later
        // swaps in the loaded merchants.
        List<Merchant> data = new ArrayList<>();
        mAdapter = new NearbyItemAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);

        // The map fragment is added as a child here, in place of any that a recreated fragment
        // restores, but getMapAsync is only called after a merchant load. That way markers are
        // drawn from loaded data.
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nearby_map, mapFragment).commit();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible a new load starts, so switching back and forth
        // repeats the downloads.
        if (isVisibleToUser) {
            // get content / load content here
            reloadData();
        }
    }

    public void reloadData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the progress bar shows before
                // any network work starts.
                loadingState(true);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // download merchant customer
                ObjectCallback<Map<String, MerchantCustomer>> map = CloudMerchantCustomer.getMerchantCustomerMap();
                Exception e = map.getException();
                if (e != null) {
                    Log.e(TAG, "Error downloading merchant customer data, cause : " + e.getMessage());
                }

                // download business type
                ObjectCallback<Map<String, BusinessType>> mapBusiness = CloudBusinessType.getBusinessTypeMap();
                e = mapBusiness.getException();
                if (e != null) {
                    Log.e(TAG, "Error downloading business type data, cause : " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Called from onPostExecute, so the nearby request starts only after both
                // downloads have finished or failed.
                CloudMerchant.getMerchantNearby(new CloudCallback<List<Merchant>>() {
                    @Override
                    public void done(Exception e, List<Merchant> result) {
                        // Shows the list first; the error and empty branches then switch to the
                        // message state.
                        loadingState(false);
                        if (e != null) {
                            String message = e.getMessage();
                            Log.d(TAG, "Error reloading nearby merchant, cause : " + message);
                            loadingState(null, "No nearby merchant");
                        } else if (result != null && !result.isEmpty()) {
                            Log.d(TAG, "Found nearby merchant : " + result.size());
                            mAdapter.updateData(result);
                            // Requested only after updateData, so onMapReady draws markers for
                            // this result and not the previous one.
                            mapFragment.getMapAsync(NearbyFragment.this);
                        } else {
                            // A null or empty result empties the adapter's list, and the map is
                            // still requested, so it shows no merchant.
                            String message = "Nearby merchant data not found...";
                            loadingState(null, "No nearby merchant");
                            // Replaces the text that loadingState just set, so the empty case
                            // shows this message instead of the error one.
                            textIcon.setText(message);
                            Log.d(TAG, message);
                            mAdapter.updateData(new ArrayList<Merchant>());
                            mapFragment.getMapAsync(NearbyFragment.this);
                        }
                    }
                });
            }
        }.execute();
    }

    /**
     * The flag is a Boolean object so that null can select the third, message-only state.
     */
    private void loadingState(Boolean isLoading) {
        loadingState(isLoading, null);
    }

    /**
     * null shows only the message (e.g. loadingState(null, "No nearby merchant") hides the
     * progress bar and list and shows that text), true shows only the progress bar, and false
     * shows only the list; only the true branch checks the views for null.
     */
    private void loadingState(Boolean isLoading, String message) {
        if (isLoading == null) {
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            textIcon.setVisibility(View.VISIBLE);
            textIcon.setText(message);
        } else if (isLoading) {
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            if (mRecyclerView != null) mRecyclerView.setVisibility(View.GONE);
            if (textIcon != null) textIcon.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            textIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; the progress bar set in onPreExecute shows the
        // load instead.
        swipeRefreshLayout.setRefreshing(false);
        reloadData();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        //enable default GPS
        googleMap.setMyLocationEnabled(true);
        // Markers of an earlier load are removed before this list's are added.
        googleMap.clear();

        // One azure marker per merchant, titled with its name; Google Maps shows only one info
        // window at a time, so the last marker added keeps its window open.
        for (Merchant merchant : mAdapter.getMerchants()) {
            MarkerOptions marker = new MarkerOptions()
                    .position(new LatLng(merchant.getLatitude(), merchant.getLongitude()))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .title(merchant.getName());

            map.addMarker(marker).showInfoWindow();
        }

        // The camera target comes from Qpoin's lastKnownLocation, which must be set before this
        // runs; zoom 10 frames an area around the user.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(
                        Qpoin.getInstance().lastKnownLocation.getLatitude(),
                        Qpoin.getInstance().lastKnownLocation.getLongitude()))
                .zoom(10f)
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
