// Stands in for Google Maps (play-services-maps): a support Fragment showing an empty view that
// hands its GoogleMap to each getMapAsync callback once it is attached.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
  GoogleMap map;
  private final List<OnMapReadyCallback> pending = new ArrayList<>();

  public static SupportMapFragment newInstance() {
    return new SupportMapFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (map == null) {
      map = new GoogleMap(context);
    }
    List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
    pending.clear();
    for (OnMapReadyCallback callback : callbacks) {
      callback.onMapReady(map);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return new FrameLayout(inflater.getContext());
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    if (isAdded()) {
      callback.onMapReady(map);
    } else {
      pending.add(callback);
    }
  }
}
