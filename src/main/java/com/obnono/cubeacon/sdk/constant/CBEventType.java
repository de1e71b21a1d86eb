package com.obnono.cubeacon.sdk.constant;

/**
 * Defines the CBEventType of CubeaconEvent
 */
public enum CBEventType {

  /**
   * Received when the nearest beacon changes and at the same time moves to
   * IMMEDIATE proximity that either
   *  - she launched the App and then the App discovered the user is already near to some beacon
   *  - she moved near to a new beacon and stayed near to it for some seconds
   */
  NEAREST,

  /**
   * when there is a Beacon in the Region and has Beacon in the IMMEDIATE Proximity (i.e. distance less than 0.5m).
   * or when there is a new and closer Beacon in the Region and the user stays near to that Beacon
   */
  ENTER,

  /**
   * when there is no Beacon in the Region for a certain amount of time
   */
  EXIT,

  /**
   * when there is a Beacon in the Region and has Beacon in the IMMEDIATE Proximity (i.e. distance less than 0.5m)
   */
  IMMEDIATE,

  /**
   * when there is a Beacon in the Region and has Beacon in the NEAR Proximity (i.e. distance from 0.5m up to 3m)
   */
  NEAR,
  /**
   * Matches Proximity.FAR, which fromAccuracy returns for any accuracy above 3.0, just past the
   * NEAR range described above.
   */
  FAR,
}
