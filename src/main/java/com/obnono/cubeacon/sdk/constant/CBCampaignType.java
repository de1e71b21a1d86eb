/*
 * Lists four campaign types: image, video, text and URL.
 */
package com.obnono.cubeacon.sdk.constant;

public enum CBCampaignType {

  IMAGE,
  VIDEO,
  TEXT,
  URL
}
