// Stands in for Google Maps (play-services-maps): the callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
