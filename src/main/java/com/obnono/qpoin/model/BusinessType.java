/*
 * Built either from a Parse row or from plain values, then carried between screens as a
 * Parcelable. The name and cover URL play no part in equals or hashCode, so two copies of one row
 * with different names still count as the same map key.
 */
package com.obnono.qpoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

/**
 * Flat copy of one BusinessType row. Only plain fields, so SessionManager can store a map of them
 * with Gson. Two business types are equal when their ids are, which lets HomeFragment group
 * merchants by them as HashMap keys.
 */
public class BusinessType implements Parcelable {
    public static final String KEY_NAME = "name";
    public static final String KEY_COVER_URL = "coverUrl";

    private String id;
    private String name;
    private String coverUrl;

    public BusinessType(ParseObject parseObject) {
        // getString gives null for a missing column, so such a row yields a null name or cover
        // URL.
        this(parseObject.getObjectId(),
                parseObject.getString(KEY_NAME),
                parseObject.getString(KEY_COVER_URL));
    }

    public BusinessType(String id, String name, String coverUrl) {
        this.id = id;
        this.name = name;
        this.coverUrl = coverUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BusinessType that = (BusinessType) o;
        // Null-safe: two instances whose ids are both null are equal, and a null id never equals a
        // set one.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null id keeps equal objects with equal hashes.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, name, coverUrl must match the reads in the Parcel constructor, because a
        // Parcel keeps no field names.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.coverUrl);
    }

    protected BusinessType(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.coverUrl = in.readString();
    }

    public static final Parcelable.Creator<BusinessType> CREATOR = new Parcelable.Creator<BusinessType>() {
        @Override
        public BusinessType createFromParcel(Parcel source) {
            return new BusinessType(source);
        }

        @Override
        public BusinessType[] newArray(int size) {
            return new BusinessType[size];
        }
    };
}
