/*
 * Buckets an accuracy value: negative gives UNKNOWN, under 0.5 gives IMMEDIATE, 0.5 through 3.0
 * gives NEAR, and anything above gives FAR.
 */
package com.obnono.cubeacon.sdk.constant;

public enum Proximity {
  UNKNOWN,
  IMMEDIATE,
  NEAR,
  FAR;

  public static Proximity fromAccuracy(double accuracy) {
    if (accuracy < 0) {
      return UNKNOWN;
    } else if (accuracy < 0.5) {
      return IMMEDIATE;
    } else if (accuracy <= 3.0) {
      return NEAR;
    } else {
      return FAR;
    }
  }
}
