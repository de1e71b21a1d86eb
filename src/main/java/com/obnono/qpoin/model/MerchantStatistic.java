/*
 * Summarises a merchant's members from a list of member rows: the member count, total visits, how
 * many members gave a rating, and their average rating. newInstance does the aggregation and hands
 * the results to the field constructor. The object can then be passed between components through a
 * Parcel and shown as a one-decimal rating string.
 */
package com.obnono.qpoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class MerchantStatistic implements Parcelable {
    private float averageRating;
    private int totalVisit;
    private int totalMember;
    private int totalMemberRating;

    /**
     * Reads each row with the MerchantCustomer rating and visit keys. Only a rating above zero
     * counts as given, so an unrated member adds 0 to the rating sum and counts toward totalMember
     * but not toward the divisor.
     */
    public static MerchantStatistic newInstance(List<ParseObject> objects) {
        int totalRating = 0;
        int totalVisit = 0;
        int totalMemberRating = 0;
        // An empty list gives zero members, zero visits and, through the zero-rater case below, an
        // average of 0.
        int totalMember = objects.size();
        for (ParseObject object : objects) {
            int ratingUser = object.getInt(MerchantCustomer.KEY_RATE);
            int visitUser = object.getInt(MerchantCustomer.KEY_VISIT);
            totalRating += ratingUser;
            // For ratings 4, 0, 5 and visits 2, 1, 3, the loop ends with totalRating 9,
            // totalMemberRating 2 and totalVisit 6, so the average is 9 / 2 = 4.5 while
            // totalMember is 3.
            if (ratingUser > 0) {
                totalMemberRating++;
            }
            totalVisit += visitUser;
        }
        // no rating member yet means an average of zero
        return new MerchantStatistic(totalMemberRating > 0 ? (float) totalRating / totalMemberRating : 0f,
                totalVisit,
                totalMember, totalMemberRating);
    }

    public MerchantStatistic(float averageRating, int totalVisit, int totalMember, int totalMemberRating) {
        this.averageRating = averageRating;
        this.totalVisit = totalVisit;
        this.totalMember = totalMember;
        this.totalMemberRating = totalMemberRating;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    /**
     * The pattern #0.0 always shows one decimal and at least one integer digit, so 4.5 gives 4.5
     * and 0 gives 0.0; the decimal separator follows the default locale.
     */
    public String getAverageRatingString() {
        NumberFormat formatter = new DecimalFormat("#0.0");
        return formatter.format(averageRating);
    }

    public int getTotalVisit() {
        return totalVisit;
    }

    public void setTotalVisit(int totalVisit) {
        this.totalVisit = totalVisit;
    }

    public int getTotalMember() {
        return totalMember;
    }

    public void setTotalMember(int totalMember) {
        this.totalMember = totalMember;
    }

    public int getTotalMemberRating() {
        return totalMemberRating;
    }

    public void setTotalMemberRating(int totalMemberRating) {
        this.totalMemberRating = totalMemberRating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.averageRating);
        dest.writeInt(this.totalVisit);
        dest.writeInt(this.totalMember);
        dest.writeInt(this.totalMemberRating);
    }

    protected MerchantStatistic(Parcel in) {
        this.averageRating = in.readFloat();
        this.totalVisit = in.readInt();
        this.totalMember = in.readInt();
        this.totalMemberRating = in.readInt();
    }

    public static final Parcelable.Creator<MerchantStatistic> CREATOR = new Parcelable.Creator<MerchantStatistic>() {
        @Override
        public MerchantStatistic createFromParcel(Parcel source) {
            return new MerchantStatistic(source);
        }

        @Override
        public MerchantStatistic[] newArray(int size) {
            return new MerchantStatistic[size];
        }
    };
}
