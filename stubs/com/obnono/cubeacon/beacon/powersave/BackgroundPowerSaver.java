// Stands in for the beacon library and the Bluetooth radio: keeps the application's BeaconManager
// in background mode while none of its activities is resumed.
package com.obnono.cubeacon.beacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obnono.cubeacon.beacon.BeaconManager;

public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {
  private final BeaconManager beaconManager;
  private int resumedActivities;

  private BackgroundPowerSaver(BeaconManager beaconManager) {
    this.beaconManager = beaconManager;
  }

  public static void initialize(Context context) {
    Application application = (Application) context.getApplicationContext();
    BackgroundPowerSaver saver = new BackgroundPowerSaver(BeaconManager.getInstanceForApplication(application));
    saver.beaconManager.setBackgroundMode(true);
    application.registerActivityLifecycleCallbacks(saver);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    resumedActivities++;
    beaconManager.setBackgroundMode(false);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    resumedActivities--;
    if (resumedActivities == 0) {
      beaconManager.setBackgroundMode(true);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
