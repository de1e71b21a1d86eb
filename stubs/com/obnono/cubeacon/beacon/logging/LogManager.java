// Stands in for the beacon library and the Bluetooth radio: the library's logger.
package com.obnono.cubeacon.beacon.logging;

import android.util.Log;

public final class LogManager {
  private LogManager() {
  }

  public static void d(String tag, String message) {
    Log.d(tag, message);
  }
}
