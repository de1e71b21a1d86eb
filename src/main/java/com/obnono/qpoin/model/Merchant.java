package com.obnono.qpoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.qpoin.Qpoin;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.CloudMerchantStatistic;
import com.obnono.qpoin.helper.SessionManager;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONObject;

/**
 * Flat copy of one merchant, a _User row with userType MERCHANT. Its details sit in the
 * merchantData object column under the KEY_* names below; the business type comes from the
 * included merchantBusinessType pointer.
 */
public class Merchant implements Parcelable {
    public static final String KEY_NAME = "name";
    public static final String KEY_MERCHANT_DATA = "merchantData";
    /**
     * Keys inside merchantData.
     */
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_WEBSITE = "website";
    public static final String KEY_COVER_URL = "coverUrl";
    public static final String KEY_LOGO_URL = "logoUrl";
    public static final String KEY_TOTAL_VISITOR = "totalVisitor";

    private String id;
    private String name;
    private String address;
    private String phone;
    private String website;
    private String coverUrl;
    private String logoUrl;
    private double latitude;
    private double longitude;
    private int totalVisitor;
    private BusinessType businessType;
    private MerchantStatistic merchantStatistic;

    /**
     * Not parcelled: null after a parcel round trip.
     */
    private ParseUser rawObject;
    /**
     * Looked up in the session on first use and kept, so changes made through the returned
     * object stay with this merchant.
     */
    private MerchantCustomer merchantCustomer;

    /**
     * Blocking: the statistic is queried here, so build merchants off the main thread. A failed
     * statistic query leaves it null. Missing merchantData strings read as null, a missing
     * location as 0, 0.
     */
    public Merchant(ParseUser user) {
        JSONObject data = user.getJSONObject(KEY_MERCHANT_DATA);
        if (data == null) {
            data = new JSONObject();
        }
        ParseGeoPoint location = user.getParseGeoPoint(CloudMerchant.KEY_LOCATION);
        ParseObject type = user.getParseObject(CloudMerchant.KEY_BUSINESS_TYPE);

        this.rawObject = user;
        this.id = user.getObjectId();
        this.name = user.getString(KEY_NAME);
        this.address = data.optString(KEY_ADDRESS, null);
        this.phone = data.optString(KEY_PHONE, null);
        this.website = data.optString(KEY_WEBSITE, null);
        this.coverUrl = data.optString(KEY_COVER_URL, null);
        this.logoUrl = data.optString(KEY_LOGO_URL, null);
        this.totalVisitor = data.optInt(KEY_TOTAL_VISITOR);
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
        this.businessType = type != null ? new BusinessType(type) : null;
        this.merchantStatistic = CloudMerchantStatistic.getMerchantStatistic(user).getResult();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Kilometres from Qpoin's last known location, or 0 while no location is known.
     */
    public double getDistance() {
        ParseGeoPoint lastKnownLocation = Qpoin.getInstance().lastKnownLocation;
        if (lastKnownLocation == null) {
            return 0;
        }
        return new ParseGeoPoint(latitude, longitude).distanceInKilometersTo(lastKnownLocation);
    }

    /**
     * The merchant's own visitor count from merchantData, not the statistic's member visits.
     */
    public int getTotalVisitor() {
        return totalVisitor;
    }

    public BusinessType getBusinessType() {
        return businessType;
    }

    public MerchantStatistic getMerchantStatistic() {
        return merchantStatistic;
    }

    /**
     * The signed-in customer's membership, or null for a non-member.
     */
    public MerchantCustomer getMerchantCustomer() {
        if (merchantCustomer == null) {
            merchantCustomer = SessionManager.getInstance().getMerchantCustomer(id);
        }
        return merchantCustomer;
    }

    public ParseUser getRawObject() {
        return rawObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.website);
        dest.writeString(this.coverUrl);
        dest.writeString(this.logoUrl);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.totalVisitor);
        dest.writeParcelable(this.businessType, flags);
        dest.writeParcelable(this.merchantStatistic, flags);
    }

    /**
     * Public, since MerchantActivity rebuilds a merchant from a shortcut's marshalled parcel.
     * Reads in the same order as writeToParcel.
     */
    public Merchant(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.website = in.readString();
        this.coverUrl = in.readString();
        this.logoUrl = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.totalVisitor = in.readInt();
        this.businessType = in.readParcelable(BusinessType.class.getClassLoader());
        this.merchantStatistic = in.readParcelable(MerchantStatistic.class.getClassLoader());
    }

    public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel source) {
            return new Merchant(source);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };
}
