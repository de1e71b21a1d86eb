/*
 * Checks three things: location permission on Android M and later, an enabled location service for
 * Bluetooth LE, and Bluetooth being on. It reports whichever are missing. The public entry point
 * passes the shared helper, bound to the given activity, as the callback, so any gap opens the
 * checker screen.
 */
package com.obnono.cubeacon.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class SystemRequirementManager {

  enum Requirement {
    LOCATION_PERMISSION,
    LOCATION_DISABLED,
    BLUETOOTH_DISABLED
  }

  interface Callback {
    void onRequirementsMissing(EnumSet<Requirement> requirements);
  }

  /**
   * Returns true only when nothing is missing; otherwise it reports the gaps and returns false.
   * The isEmpty guard also matters because EnumSet.copyOf throws on an empty plain collection.
   */
  private static boolean internalCheck(@NonNull Context context, @NonNull Callback callback) {
    Preconditions.checkNotNull(callback, "callback == null");

    Set<Requirement> requirements = new HashSet<>();

    // Android M Permission check
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SystemRequirementChecker.hasAnyLocationPermission(context)) {
      Logger.i("Enabling permission for location service (Android M or higher)...");
      requirements.add(Requirement.LOCATION_PERMISSION);
    }

    // check location service enabled
    if (!SystemRequirementChecker.isLocationServiceForBluetoothLeEnabled(context)) {
      Logger.i("Enabling location service for bluetooth low energy...");
      requirements.add(Requirement.LOCATION_DISABLED);
    }

    // check bluetooth le enabled
    if (!SystemRequirementChecker.isBluetoothEnabled(context)) {
      Logger.i("Enabling bluetooth...");
      requirements.add(Requirement.BLUETOOTH_DISABLED);
    }

    if (!requirements.isEmpty()) {
      callback.onRequirementsMissing(EnumSet.copyOf(requirements));
      return false;
    }

    Logger.i("All requirements complied...");
    return true;
  }

  public static boolean checkAllRequirementUsingDefaultDialog(Activity activity) {
    return SystemRequirementManager.internalCheck(activity, SystemRequirementHelper.getInstance().setActivity(activity));
  }
}
