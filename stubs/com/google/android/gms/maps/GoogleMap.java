// Stands in for Google Maps (play-services-maps): no tiles are drawn; the map keeps and logs (tag
// "GoogleMapStub") its markers, its camera and its my-location flag, so a run can read what it was asked to show.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
  static final String TAG = "GoogleMapStub";

  private final Context context;
  final List<Marker> markers = new ArrayList<>();
  CameraPosition cameraPosition;
  boolean myLocationEnabled;

  GoogleMap(Context context) {
    this.context = context;
  }

  /**
   * Like the real map, needs a location permission to turn the layer on.
   */
  public void setMyLocationEnabled(boolean enabled) {
    if (enabled
        && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
    }
    myLocationEnabled = enabled;
    Log.i(TAG, "myLocationEnabled=" + enabled);
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(options);
    markers.add(marker);
    Log.i(TAG, "addMarker " + marker);
    return marker;
  }

  public void clear() {
    markers.clear();
    Log.i(TAG, "clear");
  }

  public void animateCamera(CameraUpdate update) {
    cameraPosition = update.cameraPosition;
    Log.i(TAG, "camera " + cameraPosition);
  }
}
