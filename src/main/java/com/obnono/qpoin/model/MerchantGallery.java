package com.obnono.qpoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnono.qpoin.helper.Utility;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

/**
 * Flat copy of one MerchantGallery row. The uploader is the name of the user pointer, which the
 * query must include; the newest-first order is also the query's job.
 */
public class MerchantGallery implements Parcelable {
    public static final String KEY_USER = "user";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMAGE_URL = "imageUrl";
    /**
     * The uploader's name column on the user row.
     */
    public static final String KEY_USER_NAME = "name";

    private String imageUrl;
    private String uploader;
    private String title;
    private Date timestamp;

    /**
     * The timestamp is the row's createdAt. A row without a user has a null uploader.
     */
    public MerchantGallery(ParseObject parseObject) {
        ParseUser user = parseObject.getParseUser(KEY_USER);
        this.imageUrl = parseObject.getString(KEY_IMAGE_URL);
        this.uploader = user != null ? user.getString(KEY_USER_NAME) : null;
        this.title = parseObject.getString(KEY_TITLE);
        this.timestamp = parseObject.getCreatedAt();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUploader() {
        return uploader;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "dd MMM yyyy" in the default locale, "-" without a timestamp.
     */
    public String getTimestampFormatted() {
        return Utility.getFormattedDate(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
        dest.writeString(this.uploader);
        dest.writeString(this.title);
        // -1 marks a null timestamp.
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
    }

    protected MerchantGallery(Parcel in) {
        this.imageUrl = in.readString();
        this.uploader = in.readString();
        this.title = in.readString();
        long tmpTimestamp = in.readLong();
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
    }

    public static final Parcelable.Creator<MerchantGallery> CREATOR = new Parcelable.Creator<MerchantGallery>() {
        @Override
        public MerchantGallery createFromParcel(Parcel source) {
            return new MerchantGallery(source);
        }

        @Override
        public MerchantGallery[] newArray(int size) {
            return new MerchantGallery[size];
        }
    };
}
