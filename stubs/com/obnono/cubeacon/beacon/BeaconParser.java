// Stands in for the beacon library and the Bluetooth radio: the advertisement layout a beacon
// must match to be parsed (kept, not applied, as no radio is here).
package com.obnono.cubeacon.beacon;

public class BeaconParser {
  String beaconLayout;

  public BeaconParser setBeaconLayout(String beaconLayout) {
    this.beaconLayout = beaconLayout;
    return this;
  }
}
