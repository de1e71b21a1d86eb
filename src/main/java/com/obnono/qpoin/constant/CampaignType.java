/*
 * Four campaign content kinds: text, image, video and web.
 */
package com.obnono.qpoin.constant;

public enum CampaignType {

    TEXT,
    IMAGE,
    VIDEO,
    WEB;

}
