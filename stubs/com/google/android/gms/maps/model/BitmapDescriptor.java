// Stands in for Google Maps (play-services-maps): a marker image, here the default pin of a hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
  final float hue;

  BitmapDescriptor(float hue) {
    this.hue = hue;
  }

  @Override
  public String toString() {
    return "defaultMarker(hue=" + hue + ")";
  }
}
