// Stands in for Google Maps (play-services-maps): a marker on the map; it logs (tag "GoogleMapStub")
// when its info window opens, which closes any other, as on the real map.
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
  final LatLng position;
  final BitmapDescriptor icon;
  final String title;

  public Marker(MarkerOptions options) {
    this.position = options.position;
    this.icon = options.icon;
    this.title = options.title;
  }

  public void showInfoWindow() {
    Log.i("GoogleMapStub", "showInfoWindow " + this);
  }

  @Override
  public String toString() {
    return "title=" + title + " position=" + position + " icon=" + icon;
  }
}
