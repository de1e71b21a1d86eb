/*
 * Guides the user through granting location permission, turning on the location service and
 * turning on Bluetooth when a check finds any of them missing. SystemRequirementManager hands the
 * missing set to the shared helper, which starts CheckerActivity once for each bound activity.
 * CheckerActivity takes the requirements off a queue one at a time and marks each one pending once
 * its prompt is raised. A dialog, permission result, Bluetooth result or settings return then
 * marks it handled, and the activity closes itself only when every entry it recorded is handled.
 */
package com.obnono.cubeacon.sdk;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class SystemRequirementHelper implements SystemRequirementManager.Callback {

  /**
   * Set once the checker has been launched for the bound activity, so repeated missing-requirement
   * reports do not open more checker screens. It is cleared only when setActivity binds a
   * different activity.
   */
  private boolean isStarted;
  /**
   * Held weakly so the shared singleton does not keep a finished activity alive. It starts out
   * empty until setActivity is called.
   */
  private WeakReference<Activity> activity = new WeakReference<>(null);

  /**
   * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
   * initialization guarantees a single instance across threads.
   */
  private static class Singleton {

    static final SystemRequirementHelper INSTANCE = new SystemRequirementHelper();

  }

  static SystemRequirementHelper getInstance() {
    return Singleton.INSTANCE;
  }

  /**
   * Returns this so the helper can be passed straight in as the callback. Binding the same
   * activity again keeps the started flag, so a second check from that activity launches nothing
   * new.
   */
  SystemRequirementHelper setActivity(@NonNull Activity activity) {
    if (this.activity.get() != activity) {
      isStarted = false;
    }
    this.activity = new WeakReference<>(activity);
    return this;
  }

  @Override
  public void onRequirementsMissing(EnumSet<SystemRequirementManager.Requirement> requirements) {
    // Launches the checker at most once for each bound activity. The set travels in the intent so
    // the new activity can rebuild its queue from it.
    if (!isStarted) {
      isStarted = true;
      activity.get().startActivity(CheckerActivity.createIntent(activity.get(), requirements));
    }
  }

  public static class CheckerActivity extends AppCompatActivity {

    /**
     * Request codes that tie the Bluetooth-enable result and the permission result back to their
     * requests.
     */
    private final static int REQUEST_ENABLE_BT = 0x1001;
    private final static int REQUEST_LOCATION_PERMISSION = 0x1003;
    private static final String REQUIREMENTS = "requirements";

    /**
     * Status of each requirement: null while it is being worked on, false once its prompt is
     * shown, and true once the user has responded, even by refusing. Only a map of all true values
     * lets the activity finish.
     */
    private Map<SystemRequirementManager.Requirement, Boolean> compliedSysReqMap = new HashMap<>();
    /**
     * Requirements still to be prompted, consumed from the front.
     */
    private LinkedList<SystemRequirementManager.Requirement> requirementsToComply;

    /**
     * The EnumSet is stored as a Serializable extra and read back with getSerializableExtra in
     * onCreate.
     */
    static Intent createIntent(Context context, EnumSet<SystemRequirementManager.Requirement> requirements) {
      Intent intent = new Intent(context, CheckerActivity.class);
      intent.putExtra(REQUIREMENTS, Preconditions.checkNotNull(requirements, "Requirements == null"));
      return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Copying the EnumSet into a LinkedList keeps enum declaration order, so the prompts run
      // permission first, then location service, then Bluetooth.
      EnumSet<SystemRequirementManager.Requirement> requirements = (EnumSet<SystemRequirementManager.Requirement>)
              getIntent().getSerializableExtra(REQUIREMENTS);
      this.requirementsToComply = new LinkedList<>(requirements);
      Logger.d("Requirements to comply=" + requirementsToComply);

    }

    /**
     * Each resume advances the queue by one step, which is how the flow moves on after the user
     * comes back from a system screen. The location recheck here is what marks LOCATION_DISABLED
     * handled after the settings screen. It also adds a true entry when that requirement was never
     * queued, which does not block finishing.
     */
    @Override protected void onResume() {
      super.onResume();
      if (SystemRequirementChecker.isLocationServiceForBluetoothLeEnabled(this)) {
        compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_DISABLED, true);
      }
      complyNextRequirement();
    }

    /**
     * Trace with LOCATION_DISABLED and BLUETOOTH_DISABLED queued. A resume takes the location
     * entry, shows the dialog and marks it false; the user enables location in settings and
     * returns. onResume then marks it true and takes Bluetooth, marking it false and starting the
     * enable request. onActivityResult marks it true, and the next resume finds the queue empty
     * with all entries true, so the activity finishes. If location is left off, that entry stays
     * false and the activity stays open.
     */
    private void complyNextRequirement() {
      if (this.requirementsToComply.isEmpty()) {
        boolean isCompliedAll = true;
        // The identity check against Boolean.TRUE works because autoboxed true values are the
        // cached Boolean.TRUE. Both null and false count as not handled.
        for (Map.Entry<SystemRequirementManager.Requirement, Boolean> map : this.compliedSysReqMap.entrySet()) {
          Boolean isComply = map.getValue();
          if (isComply != Boolean.TRUE) {
            isCompliedAll = false;
            break;
          }
        }

        if (isCompliedAll) {
          this.finish();
        }
        return;
      }

      SystemRequirementManager.Requirement requirement = this.requirementsToComply.removeFirst();
      // Null marks the requirement as in progress; each case below overwrites it with false after
      // raising its prompt.
      this.compliedSysReqMap.put(requirement, null);
      switch (requirement) {
        case LOCATION_PERMISSION:
          // When the system asks for a rationale, it is shown first. Cancelling that dialog counts
          // the permission as handled and skips to the next requirement without a request.
          if (SystemRequirementChecker.shouldShowAccessCoarseLocationRequestPermissionRationale(this)) {
            this.buildPermissionRationaleDialog(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Runtime permission requests exist only from Android M. SystemRequirementManager
                // only queues LOCATION_PERMISSION on M or later, so this guard and the one in the
                // direct branch both hold there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                  requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
              }
            }, R.string.cubeaconsdk_requesting_location_permission, R.string.cubeaconsdk_requesting_location_access_rationale).show();
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
          }
          // Stays false until onRequestPermissionsResult or the rationale dialog's cancel marks it
          // true.
          this.compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_PERMISSION, false);
          break;
        case LOCATION_DISABLED:
          this.buildLocationAccessDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Opens the system location settings. The outcome is read by the location check in
              // onResume, not through an activity result.
              startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
          }).show();
          this.compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_DISABLED, false);
          break;
        case BLUETOOTH_DISABLED:
          Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT.
          startActivityForResult(bluetoothIntent, REQUEST_ENABLE_BT);
          this.compliedSysReqMap.put(SystemRequirementManager.Requirement.BLUETOOTH_DISABLED, false);
          break;
        default:
          // Unreachable with the three current constants. A new Requirement needs its own case
          // here or the activity throws.
          throw new RuntimeException("Unknown requirement: " + requirement);
      }
    }

    /**
     * A refusal only shows a toast. The requirement is still marked handled, so a refusal does not
     * keep the activity open.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_ENABLE_BT) {
        if (resultCode != Activity.RESULT_OK) {
          Toast.makeText(this, this.getString(R.string.cubeaconsdk_error_no_bluetooth_enabled), Toast.LENGTH_LONG).show();
        }
        this.compliedSysReqMap.put(SystemRequirementManager.Requirement.BLUETOOTH_DISABLED, true);
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      // Only the first grant result is read, matching the single permission requested. An empty
      // array leaves the entry at false.
      if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length >= 1) {
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          Toast.makeText(this, R.string.cubeaconsdk_error_no_location_permission, Toast.LENGTH_LONG).show();
        }
        this.compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_PERMISSION, true);
      }
    }

    /**
     * The builder is returned unshown so the caller can attach the OK action and call show().
     * setCancelable(true) is what lets back or an outside tap reach onCancel.
     */
    private AlertDialog.Builder buildPermissionRationaleDialog(
            @NonNull DialogInterface.OnClickListener listener,
            @StringRes int title,
            @StringRes int message) {
      return new AlertDialog.Builder(this)
              .setTitle(title)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok, listener)
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_PERMISSION, true);
                  complyNextRequirement();
                }
              })
              .setCancelable(true);
    }

    /**
     * The negative button and cancelling both mark the location service handled and move on at
     * once, without waiting for a resume. Only the positive button leaves the entry false until
     * onResume sees the service enabled.
     */
    private AlertDialog.Builder buildLocationAccessDialog(DialogInterface.OnClickListener listener) {
      return new AlertDialog.Builder(this)
              .setTitle(R.string.cubeaconsdk_requesting_location_access)
              .setMessage(R.string.cubeaconsdk_requesting_location_access_rationale)
              .setPositiveButton(R.string.cubeaconsdk_requesting_location_access_ok, listener)
              .setNegativeButton(R.string.cubeaconsdk_requesting_location_access_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_DISABLED, true);
                  complyNextRequirement();
                }
              })
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  compliedSysReqMap.put(SystemRequirementManager.Requirement.LOCATION_DISABLED, true);
                  complyNextRequirement();
                }
              })
              .setCancelable(true);
    }
  }
}
