/*
 * Drives the beacon SDK's requirement check under Robolectric. Each test sets the location
 * permission, location services and Bluetooth state through meet, then calls
 * SystemRequirementManager.checkAllRequirementUsingDefaultDialog from a plain activity. It then
 * builds the CheckerActivity that call started and plays the user's answers into it. The checker
 * is expected to ask for one unmet requirement per resume, to toast when the user refuses, and to
 * finish once every requirement has been asked or the user declines. All steps share one
 * Robolectric application, so grants and queued intents carry from step to step within a test.
 */
package com.obnono.cubeacon.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequirementTest {
  /**
   * The shadow of this application records started activities and holds permission grants, and its
   * system services hold the location and Bluetooth state that meet sets.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void allMetNeedsNoCheckerScreen() {
    // With all three requirements met, the check returns true and starts no activity, so no
    // checker screen appears.
    meet(true, true, true);
    assertTrue(SystemRequirementManager.checkAllRequirementUsingDefaultDialog(caller()));
    assertNull(shadowOf(app).getNextStartedActivity());

    // Bluetooth LE availability follows the package manager feature flag. It is checked both ways,
    // so a method that always gave the same answer would fail.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    assertTrue(SystemRequirementChecker.isBluetoothLeAvailable(app));
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
    assertFalse(SystemRequirementChecker.isBluetoothLeAvailable(app));
  }

  @Test
  public void checkerAsksForEachInTurnAndCloses() {
    meet(false, false, false);
    Activity caller = caller();
    assertFalse(SystemRequirementManager.checkAllRequirementUsingDefaultDialog(caller));
    // A second call before the checker is built must not queue a second screen, because checker()
    // asserts that exactly one intent is waiting.
    assertFalse(SystemRequirementManager.checkAllRequirementUsingDefaultDialog(caller));
    ActivityController<SystemRequirementHelper.CheckerActivity> screen = checker();
    SystemRequirementHelper.CheckerActivity checker = screen.get();

    // The permission is asked for first. The checker's request shows up both as a started
    // REQUEST_PERMISSIONS intent and as the shadow's last permission request.
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
    ShadowActivity.PermissionsRequest request = shadowOf(checker).getLastRequestedPermission();
    assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    // The denial is answered with a toast. The pause and resume that follow move the checker on to
    // location services instead of asking for the permission again.
    checker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[]{PackageManager.PERMISSION_DENIED});
    assertEquals(app.getString(R.string.cubeaconsdk_error_no_location_permission), ShadowToast.getTextOfLatestToast());
    screen.pause().resume();

    // A positive answer on the location dialog opens the system location settings. meet then turns
    // location on, as the user would there, before the next resume.
    answerLocation(AlertDialog.BUTTON_POSITIVE);
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    meet(false, true, false);
    screen.pause().resume();

    // Bluetooth is asked for through startActivityForResult. A cancelled result toasts the
    // Bluetooth message but leaves the checker open.
    Intent bluetooth = shadowOf(checker).getNextStartedActivityForResult().intent;
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.getAction());
    shadowOf(checker).receiveResult(bluetooth, Activity.RESULT_CANCELED, null);
    assertEquals(app.getString(R.string.cubeaconsdk_error_no_bluetooth_enabled), ShadowToast.getTextOfLatestToast());
    assertFalse(checker.isFinishing());
    // Each requirement has now been asked once, so the next resume finishes the checker even
    // though the permission and Bluetooth are still unmet.
    screen.pause().resume();
    assertTrue(checker.isFinishing());
  }

  @Test
  public void decliningLocationOrCancellingTheRationaleLastClosesChecker() {
    // Only location services are off, so the checker opens straight on the location dialog, and
    // declining it finishes the checker.
    meet(true, false, true);
    assertFalse(SystemRequirementManager.checkAllRequirementUsingDefaultDialog(caller()));
    SystemRequirementHelper.CheckerActivity checker = checker().get();
    answerLocation(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(checker.isFinishing());

    // The fine location grant from the first half is revoked, and the package manager reports that
    // a rationale should be shown for the coarse permission. The checker is then expected to show
    // a dialog, and cancelling that latest dialog must also finish it.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    meet(false, true, true);
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
    assertFalse(SystemRequirementManager.checkAllRequirementUsingDefaultDialog(caller()));
    checker = checker().get();
    ShadowDialog.getLatestDialog().cancel();
    // Dialog.cancel delivers its listener through a main looper message, so the looper is idled
    // before the checker's state is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(checker.isFinishing());
  }

  /**
   * A false permission argument grants nothing but leaves any earlier grant in place, which is why
   * revoking needs denyPermissions.
   */
  private void meet(boolean permission, boolean location, boolean bluetooth) {
    if (permission) {
      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(location);
    BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    shadowOf(adapter).setEnabled(bluetooth);
  }

  /**
   * Gives a fresh, fully set-up plain activity to run the check from.
   */
  private static Activity caller() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** The checker screen the helper started (once), shown. */
  private ActivityController<SystemRequirementHelper.CheckerActivity> checker() {
    // Taking the queued intent here means later getNextStartedActivity calls see only what the
    // checker itself starts.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(SystemRequirementHelper.CheckerActivity.class.getName(), intent.getComponent().getClassName());
    assertNull(shadowOf(app).peekNextStartedActivity());
    return Robolectric.buildActivity(SystemRequirementHelper.CheckerActivity.class, intent).setup();
  }

  /** Answers the location dialog, showing, with one of its buttons. */
  private static void answerLocation(int button) {
    // Assumes the latest dialog is the location AlertDialog. A button's listener arrives through a
    // main looper message, so idling runs it before the caller asserts.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
