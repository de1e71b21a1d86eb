/*
 * Shows one merchant on a Google map. onCreate reads the Merchant parcelable from the intent,
 * titles the action bar with its name and asks the map fragment for its map asynchronously. When
 * the map is ready, onMapReady places an azure marker at the merchant's coordinates with its info
 * window open and animates the camera there. The merchant field is set in onCreate and read again
 * in onMapReady, so the extra has to be supplied by whoever starts this activity.
 */
package com.obnono.qpoin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnono.qpoin.R;
import com.obnono.qpoin.model.Merchant;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra key under which callers pass the single Merchant parcelable read in onCreate.
     */
    public static final String INTENT_SINGLE_MERCHANT = "intentSingleMerchant";
    public static final String INTENT_MULTI_MERCHANT = "intentMultiMerchant";

    private GoogleMap mMap;

    private Merchant merchant;
    private List<Merchant> merchants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        merchant = getIntent().getParcelableExtra(INTENT_SINGLE_MERCHANT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(merchant.getName());
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nearby_map_activity);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Turns on the user's own location layer; the platform requires location permission to
        // have been granted for this call.
        mMap.setMyLocationEnabled(true);

        LatLng latLng = new LatLng(merchant.getLatitude(), merchant.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .title(merchant.getName());
        Marker marker = mMap.addMarker(markerOptions);
        // Opening the info window right away shows the merchant's name without a tap.
        marker.showInfoWindow();

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(15)
                .build();
        // The camera animates from its starting position to the merchant at zoom 15.
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, returning to whichever screen started this one rather than to a
        // fixed parent.
        onBackPressed();

        return true;
    }
}
