// Stands in for the beacon library and the Bluetooth radio: starts monitoring a region for a
// notifier. The events would come from the radio, which is not here: they are delivered by calling
// the notifier directly.
package com.obnono.cubeacon.beacon.startup;

import android.util.Log;

import com.obnono.cubeacon.beacon.Region;

public class RegionBootstrap {
  final BootstrapNotifier notifier;
  final Region region;

  public RegionBootstrap(BootstrapNotifier notifier, Region region) {
    this.notifier = notifier;
    this.region = region;
    Log.d("RegionBootstrap", "monitoring " + region + " for " + notifier);
  }
}
