/*
 * Static helpers that report the platform name, the OS release, and the device manufacturer and
 * model from android.os.Build.
 */
package com.obnono.cubeacon.sdk;

import android.os.Build;

public class CBDevice {
    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceManufacturer() {
        // In the multi-word branch each word is capitalized and the result is then upper-cased, so
        // "samsung electronics" becomes "SAMSUNG ELECTRONICS"; a single word such as "Google"
        // becomes "GOOGLE" through the else branch.
        String manufacturer = Build.MANUFACTURER;
        String[] words = manufacturer.split(" ");

        StringBuilder name = new StringBuilder();
        if (words.length > 1) {
            char f = Character.toUpperCase(words[0].charAt(0));
            String s = words[0].subSequence(1, words[0].length()).toString().toLowerCase();
            name.append(f).append(s);
            for (int i = 1; i < words.length; i++) {
                name.append(" ");
                f = Character.toUpperCase(words[i].charAt(0));
                s = words[i].subSequence(1, words[i].length()).toString().toLowerCase();
                name.append(f).append(s);
            }
            return name.toString().toUpperCase();
        } else {
            return manufacturer.toUpperCase();
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
