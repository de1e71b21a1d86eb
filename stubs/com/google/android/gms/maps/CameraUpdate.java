// Stands in for Google Maps (play-services-maps): a camera move, here always to a given position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
  final CameraPosition cameraPosition;

  CameraUpdate(CameraPosition cameraPosition) {
    this.cameraPosition = cameraPosition;
  }
}
