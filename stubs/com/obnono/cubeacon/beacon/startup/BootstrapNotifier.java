// Stands in for the beacon library and the Bluetooth radio: receives region events. With no radio
// here, whoever plays the radio calls these methods directly.
package com.obnono.cubeacon.beacon.startup;

import com.obnono.cubeacon.beacon.Region;

public interface BootstrapNotifier {
  void didEnterRegion(Region region);

  void didExitRegion(Region region);

  void didDetermineStateForRegion(int state, Region region);
}
