/*
 * Holds one club card tier (its level, whether it is unlocked, its discount and the check-ins
 * needed to unlock it) and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same four fields in the same order.
 */
package com.obnono.qpoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.qpoin.constant.ClubCardLevel;

public class ClubCard implements Parcelable {


    private ClubCardLevel level;
    /**
     * Boxed, so it can be null; writeToParcel stores it with writeValue so that a null survives
     * the round trip.
     */
    private Boolean unlocked;
    private float discount;
    private int checkInToUnlock;


    public ClubCard(ClubCardLevel level, Boolean unlocked, float discount, int checkInToUnlock) {
        this.level = level;
        this.unlocked = unlocked;
        this.discount = discount;
        this.checkInToUnlock = checkInToUnlock;
    }

    public ClubCardLevel getLevel() {
        return level;
    }

    public void setLevel(ClubCardLevel level) {
        this.level = level;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public int getCheckInToUnlock() {
        return checkInToUnlock;
    }

    public void setCheckInToUnlock(int checkInToUnlock) {
        this.checkInToUnlock = checkInToUnlock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null level is stored as -1 and any other level as its enum ordinal, so reordering the
        // ClubCardLevel constants changes which level an already written parcel decodes to.
        dest.writeInt(this.level == null ? -1 : this.level.ordinal());
        dest.writeValue(this.unlocked);
        dest.writeFloat(this.discount);
        dest.writeInt(this.checkInToUnlock);
    }

    protected ClubCard(Parcel in) {
        int tmpLevel = in.readInt();
        // Reverses the encoding above: -1 gives back null, and 0 gives the first declared
        // ClubCardLevel.
        this.level = tmpLevel == -1 ? null : ClubCardLevel.values()[tmpLevel];
        this.unlocked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.discount = in.readFloat();
        this.checkInToUnlock = in.readInt();
    }

    public static final Parcelable.Creator<ClubCard> CREATOR = new Parcelable.Creator<ClubCard>() {
        @Override
        public ClubCard createFromParcel(Parcel source) {
            return new ClubCard(source);
        }

        @Override
        public ClubCard[] newArray(int size) {
            return new ClubCard[size];
        }
    };
}
