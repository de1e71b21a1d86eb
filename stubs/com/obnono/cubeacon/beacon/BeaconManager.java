// Stands in for the beacon library and the Bluetooth radio: one manager per application, holding
// the parser list (the AltBeacon layout by default) and the background-mode flag.
package com.obnono.cubeacon.beacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {
  private static final String ALTBEACON_LAYOUT = "m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";

  private static BeaconManager instance;

  private final Context applicationContext;
  private final List<BeaconParser> beaconParsers = new ArrayList<>();
  private boolean backgroundMode = true;

  private BeaconManager(Context applicationContext) {
    this.applicationContext = applicationContext;
    beaconParsers.add(new BeaconParser().setBeaconLayout(ALTBEACON_LAYOUT));
  }

  /**
   * A new application (as each Robolectric test has) gets a new manager.
   */
  public static synchronized BeaconManager getInstanceForApplication(Context context) {
    Context applicationContext = context.getApplicationContext();
    if (instance == null || instance.applicationContext != applicationContext) {
      instance = new BeaconManager(applicationContext);
    }
    return instance;
  }

  /**
   * The live list: changes to it change which layouts are parsed.
   */
  public List<BeaconParser> getBeaconParsers() {
    return beaconParsers;
  }

  public boolean isInBackgroundMode() {
    return backgroundMode;
  }

  public void setBackgroundMode(boolean backgroundMode) {
    this.backgroundMode = backgroundMode;
  }
}
