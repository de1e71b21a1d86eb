package com.obnono.cubeacon.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

/**
 * Utility class for checking if the system / application meets all the requirements for this library to work correctly.
 */

public class SystemRequirementChecker {

    /**
     * Checks if the current Android device supports Bluetooth Low Energy.
     * <p/>
     * BluetoothLE is required to perform beacon scanning.
     * </p>
     */
    public static boolean isBluetoothLeAvailable(@NonNull Context context) {
        // The Bluetooth LE feature and APIs start at API 18, so older devices report no support.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
    }

    /**
     * Checks if the Bluetooth service on the current device is enabled.
     */
    static boolean isBluetoothEnabled(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            // BluetoothManager exists only from API 18, which the version check above guarantees.
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter adapter = bluetoothManager.getAdapter();
            // A device without Bluetooth has no adapter, which counts as disabled.
            return (adapter != null && adapter.isEnabled());
        }
    }

    /**
     * Checks if "location services" are enabled.
     * <p/>
     * On Android M and above detecting beacons requires Location to be turned on.
     * You should ask user to enable it
     * </p>
     */
    static boolean isLocationServiceForBluetoothLeEnabled(@NonNull Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On Android < M Bluetooth LE scanning was not affected by the Location Service.
            return true;
        } else {
            int locationMode;
            try {
                // A missing setting is counted as location being off.
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                return false;
            }
            // Any mode other than off, including battery saving or device only, counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Checks if app has any Location permission - this is required to perform beacon scanning in background if your app targets Android M.
     * Note that if your app is running on Android M and above then having any location permissions
     * is also a prerequisite for scanning (regardless of the target SDK version)
     * </p>
     */
    static boolean hasAnyLocationPermission(@NonNull Context context) {
        int fineLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse location is enough.
        return fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns <code>true</code> if all requirements (like permissions, location settings etc) needed to perform beacon scanning
     * and connection to beacons are met.
     */
    static boolean checkAllPermissions(@NonNull Context context) {
        boolean result = true;

        // Bluetooth permissions are checked first on every version. Below M nothing else is
        // required.
        if (!hasBluetoothPermissions(context)) {
            result = false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // on pre Marshmallow devices scanning does not require any other location permissions
            result = true;
        } else if (!isLocationServiceForBluetoothLeEnabled(context)) {
            Logger.e(LOCATION_SERVICE_REQUIRED_MSG);
            result = false;
        } else {
            // Both branches require the same location permission and fail alike; they differ only
            // in the logged message.
            if (isAppTargetingMarshmallowOrLater(context)) {
                if (!hasAnyLocationPermission(context)) {
                    Logger.e(TARGETING_M_OR_ABOVE_LOCATION_PERMISSION_MSG);
                    result = false;
                }
            } else {
                if (!hasAnyLocationPermission(context)) {
                    Logger.e(TARGETING_NOT_M_LOCATION_PERMISSION_MSG);
                    result = false;
                }
            }
        }

        return result;
    }

    static boolean shouldShowAccessCoarseLocationRequestPermissionRationale(Activity activity) {
        // Activity.shouldShowRequestPermissionRationale exists only from API 23, so earlier
        // versions return false without calling it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Checks if there are Bluetooth permissions in the AndroidMainifest declared by the app, which are required to use BluetoothLE.
     */
    private static boolean hasBluetoothPermissions(Context context) {
        int hasBT = context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH);
        int hasBTAdmin = context.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN);
        // Both permissions must be granted. If either is missing, the message is logged and the
        // check fails.
        if (hasBT == PackageManager.PERMISSION_GRANTED && hasBTAdmin == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Logger.e(BLUETOOTH_PERMISSIONS_MSG);
            return false;
        }
    }

    private static boolean isAppTargetingMarshmallowOrLater(Context context)  {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    private static final String BLUETOOTH_PERMISSIONS_MSG =
            "AndroidManifest.xml does not contain android.permission.BLUETOOTH or " +
                    "android.permission.BLUETOOTH_ADMIN permissions." +
                    " You need to have declared both permissions.";

    private static final String LOCATION_SERVICE_REQUIRED_MSG =
            "On Android M and above detecting beacons requires Location to be turned on. " +
                    "You should ask user to enable it." +
                    " See SystemRequirementChecker#isLocationServiceForBluetoothLeEnabled.";

    private static final String TARGETING_M_OR_ABOVE_LOCATION_PERMISSION_MSG =
            "Your app is targeting Android M (SDK 23). " +
                    "You need to acquire one of" +
                    "the location permissions: android.permission.ACCESS_COARSE_LOCATION or " +
                    "android.permission.ACCESS_FINE_LOCATION";

    private static final String TARGETING_NOT_M_LOCATION_PERMISSION_MSG =
            "Although your app is not targeting Android M (SDK 23) in order to scan " +
                    "in background you need to acquire one of the location permissions: " +
                    "android.permission.ACCESS_COARSE_LOCATION or " +
                    "android.permission.ACCESS_FINE_LOCATION";

    private static final String TARGETING_M_OR_ABOVE_EXTERNAL_PERMISSION_MSG =
            "Your app is targeting Android M (SDK 23). " +
                    "You need to acquire " +
                    "android.permission.WRITE_EXTERNAL_STORAGE permission.";
}
