/*
 * Holds a storyline record read from a ParseObject. The record gives its id, linked beacon,
 * campaign and event types, alert title and message, and image, video and page URLs. createObject
 * builds it, nesting a CBBeacon built from the linked beacon record, and keeps the source object.
 * As a Parcelable it writes the two enum types as ordinals, with -1 for null, and the beacon as a
 * nested parcelable.
 */
package com.obnono.cubeacon.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.cubeacon.sdk.constant.CBCampaignType;
import com.obnono.cubeacon.sdk.constant.CBEventType;
import com.parse.ParseObject;

@SuppressWarnings("unused")
public class CBStoryline implements Parcelable {
    /**
     * Keys of the Parse record fields that createObject reads.
     */
    static final String KEY_ENABLED = "enabled";
    static final String KEY_BEACON = "beaconId";
    static final String KEY_CAMPAIGN = "campaignType";
    static final String KEY_EVENT = "eventType";
    static final String KEY_TITLE = "alertTitle";
    static final String KEY_MESSAGE = "alertMessage";
    static final String KEY_IMAGE = "urlImage";
    static final String KEY_VIDEO = "urlVideo";
    static final String KEY_PAGE = "urlPage";

    static final String CLASS = "Storylines";

    private ParseObject rawObject;
    private String storylineId;
    private CBBeacon beacon;
    private CBCampaignType campaignType;
    private CBEventType eventType;
    private String alertTitle;
    private String alertMessage;
    private String urlImage;
    private String urlVideo;
    private String urlPage;

    private CBStoryline(
            String storylineId, CBBeacon beacon, CBCampaignType campaignType, CBEventType eventType,
            String alertTitle, String alertMessage,
            String urlImage, String urlVideo, String urlPage
    ) {
        this.storylineId = storylineId;
        this.beacon = beacon;
        this.campaignType = campaignType;
        this.eventType = eventType;
        this.alertTitle = alertTitle;
        this.alertMessage = alertMessage;
        this.urlImage = urlImage;
        this.urlVideo = urlVideo;
        this.urlPage = urlPage;
    }

    /**
     * Reads in the same order writeToParcel writes; the ordinals index the current enum constants,
     * so reordering CBCampaignType or CBEventType changes what a parcelled value reads back as.
     */
    protected CBStoryline(Parcel in) {
        storylineId = in.readString();
        beacon = in.readParcelable(CBBeacon.class.getClassLoader());
        int tmpCampaignType = in.readInt();
        campaignType = tmpCampaignType == -1 ? null : CBCampaignType.values()[tmpCampaignType];
        int tmpEventType = in.readInt();
        eventType = tmpEventType == -1 ? null : CBEventType.values()[tmpEventType];
        alertTitle = in.readString();
        alertMessage = in.readString();
        urlImage = in.readString();
        urlVideo = in.readString();
        urlPage = in.readString();
    }

    /**
     * Returns null for a null record. Campaign and event types are parsed by enum constant name,
     * so a missing or unknown name throws; missing text fields stay null.
     */
    static CBStoryline createObject(ParseObject parseObject) {
        CBApp.getInstance();
        CBStoryline object = null;
        if (parseObject != null) {
            object = new CBStoryline(
                    parseObject.getObjectId(),
                    CBBeacon.createObject(parseObject.getParseObject(KEY_BEACON)),
                    CBCampaignType.valueOf(parseObject.getString(KEY_CAMPAIGN)),
                    CBEventType.valueOf(parseObject.getString(KEY_EVENT)),
                    parseObject.getString(KEY_TITLE),
                    parseObject.getString(KEY_MESSAGE),
                    parseObject.getString(KEY_IMAGE),
                    parseObject.getString(KEY_VIDEO),
                    parseObject.getString(KEY_PAGE)
            );
            // Keeps the source record for getRawObject; it is not written to a Parcel.
            object.rawObject = parseObject;
        }
        return object;
    }

    ParseObject getRawObject() {
        return rawObject;
    }

    String getStorylineId() {
        return storylineId;
    }

    CBBeacon getBeacon() {
        return beacon;
    }

    public CBCampaignType getCampaignType() {
        return campaignType;
    }

    public CBEventType getEventType() {
        return eventType;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public String getUrlPage() {
        return urlPage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storylineId);
        // The beacon is written with the same flags this call received.
        dest.writeParcelable(beacon, flags);
        // A null enum is written as -1, which the Parcel constructor maps back to null; a non-null
        // enum is written as its ordinal, so the third constant becomes 2.
        dest.writeInt(campaignType == null ? -1 : campaignType.ordinal());
        dest.writeInt(eventType == null ? -1 : eventType.ordinal());
        dest.writeString(alertTitle);
        dest.writeString(alertMessage);
        dest.writeString(urlImage);
        dest.writeString(urlVideo);
        dest.writeString(urlPage);
    }

    public static final Creator<CBStoryline> CREATOR = new Creator<CBStoryline>() {
        @Override
        public CBStoryline createFromParcel(Parcel source) {
            return new CBStoryline(source);
        }

        @Override
        public CBStoryline[] newArray(int size) {
            return new CBStoryline[size];
        }
    };
}
