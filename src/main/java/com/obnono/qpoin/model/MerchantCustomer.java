/*
 * Represents the link between one merchant and one customer: accumulated points, the customer's
 * rating, a visit count and three per-merchant notification switches. It is built either from a
 * ParseObject row, whose column names are the KEY_ constants, or field by field, and it is passed
 * between Android components through a Parcel. The Parse constructor delegates to the field
 * constructor. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.obnono.qpoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MerchantCustomer implements Parcelable {
    /**
     * Column names in the ParseObject row; MerchantStatistic reads KEY_RATE and KEY_VISIT from the
     * same rows, so renaming either one affects both classes.
     */
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_MERCHANT = "merchant";
    public static final String KEY_POINT = "point";
    public static final String KEY_RATE = "rate";
    public static final String KEY_VISIT = "visit";
    /**
     * The stored column names differ from the field names: KEY_GEOFENCE fills geofenceNotification
     * and KEY_NEWSFEED fills newsfeedNotification.
     */
    public static final String KEY_GEOFENCE = "nearbyNotification";
    public static final String KEY_NEWSFEED = "feedNotification";
    public static final String KEY_AUTO_CHECKIN = "autoCheckIn";

    /**
     * Retained only in source, so it has no effect at run time; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeySettings {
    }

    /**
     * objectId is the row's own id, while merchantId and customerId are the ids of the rows that
     * the merchant and customer pointers refer to.
     */
    private String objectId;
    private String merchantId;
    private String customerId;
    private int point;
    private int rating;
    private int visit;

    private boolean geofenceNotification;
    private boolean newsfeedNotification;
    private boolean autoCheckIn;

    /**
     * Leaves every field at its default: null ids, zero counts and false switches.
     */
    public MerchantCustomer() {
    }

    public MerchantCustomer(ParseObject parseObject) {
        // Expects the row to carry both the merchant and the customer pointer, since it calls
        // getObjectId on each. Points, rating and visit come straight from getInt, and the three
        // switches come from getBoolean.
        this(parseObject.getObjectId(),
                parseObject.getParseObject(KEY_MERCHANT).getObjectId(),
                parseObject.getParseObject(KEY_CUSTOMER).getObjectId(),
                parseObject.getInt(KEY_POINT),
                parseObject.getInt(KEY_RATE),
                parseObject.getInt(KEY_VISIT),
                parseObject.getBoolean(KEY_GEOFENCE),
                parseObject.getBoolean(KEY_NEWSFEED),
                parseObject.getBoolean(KEY_AUTO_CHECKIN));
    }

    public MerchantCustomer(String objectId, String merchantId, String customerId, int point, int rating, int visit, boolean geofenceNotification, boolean newsfeedNotification, boolean autoCheckIn) {
        this.objectId = objectId;
        this.merchantId = merchantId;
        this.customerId = customerId;
        this.point = point;
        this.rating = rating;
        this.visit = visit;
        this.geofenceNotification = geofenceNotification;
        this.newsfeedNotification = newsfeedNotification;
        this.autoCheckIn = autoCheckIn;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getVisit() {
        return visit;
    }

    public void setVisit(int visit) {
        this.visit = visit;
    }

    public boolean isGeofenceNotification() {
        return geofenceNotification;
    }

    public void setGeofenceNotification(boolean geofenceNotification) {
        this.geofenceNotification = geofenceNotification;
    }

    public boolean isNewsfeedNotification() {
        return newsfeedNotification;
    }

    public void setNewsfeedNotification(boolean newsfeedNotification) {
        this.newsfeedNotification = newsfeedNotification;
    }

    public boolean isAutoCheckIn() {
        return autoCheckIn;
    }

    public void setAutoCheckIn(boolean autoCheckIn) {
        this.autoCheckIn = autoCheckIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objectId);
        dest.writeString(this.merchantId);
        dest.writeString(this.customerId);
        dest.writeInt(this.point);
        dest.writeInt(this.rating);
        dest.writeInt(this.visit);
        // Each boolean is written as a single byte, 1 for true and 0 for false, after the three
        // ints; the Parcel constructor turns it back with != 0.
        dest.writeByte(this.geofenceNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newsfeedNotification ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoCheckIn ? (byte) 1 : (byte) 0);
    }

    /**
     * Any change to the write order must be repeated here, or ids, counts and switches would be
     * read into the wrong fields.
     */
    protected MerchantCustomer(Parcel in) {
        this.objectId = in.readString();
        this.merchantId = in.readString();
        this.customerId = in.readString();
        this.point = in.readInt();
        this.rating = in.readInt();
        this.visit = in.readInt();
        this.geofenceNotification = in.readByte() != 0;
        this.newsfeedNotification = in.readByte() != 0;
        this.autoCheckIn = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MerchantCustomer> CREATOR = new Parcelable.Creator<MerchantCustomer>() {
        @Override
        public MerchantCustomer createFromParcel(Parcel source) {
            return new MerchantCustomer(source);
        }

        @Override
        public MerchantCustomer[] newArray(int size) {
            return new MerchantCustomer[size];
        }
    };
}
