/*
 * Looks up merchant users on Parse in four ways. Home merchants are those flagged for the home
 * screen. Nearby merchants are those within 100 km of a coarse location fix. My clubs are the
 * merchants the current user holds active memberships with. A single merchant can also be fetched
 * by id. Home and nearby hand their query to queryingForMerchant, which runs it on an AsyncTask
 * and reports to a CloudCallback on the main thread. The my-clubs and single-merchant lookups
 * block and return directly.
 */
package com.obnono.qpoin.cloud;

import android.location.Criteria;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obnono.qpoin.Qpoin;
import com.obnono.qpoin.callback.CloudCallback;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.parse.LocationCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class CloudMerchant {
    private static final String TAG = CloudMerchant.class.getSimpleName();
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_LOCATION = "location";
    /**
     * The dotted key filters on the isShowOnHome field nested inside the merchantData object.
     */
    public static final String KEY_SHOW_ON_HOME = "merchantData.isShowOnHome";
    public static final String KEY_BUSINESS_TYPE = "merchantBusinessType";
    public static final String KEY_PLACE = "merchantPlace";
    public static final Double VALUE_MAX_DISTANCE = 100.0; // in kilometers
    public static final String VALUE_MERCHANT = "MERCHANT";

    public static void getMerchantHome(@NonNull CloudCallback<List<Merchant>> callback) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo(KEY_USER_TYPE, VALUE_MERCHANT);
        query.whereEqualTo(KEY_SHOW_ON_HOME, true);
        query.include(KEY_BUSINESS_TYPE);
        query.include(KEY_PLACE);
        query.orderByAscending(KEY_BUSINESS_TYPE);
        queryingForMerchant(query, callback);
    }

    /**
     * Blocking lookup of the current user's active MerchantCustomer records, oldest first. The
     * merchant and its business type and place are included, so no further fetches are needed. Any
     * matches are returned as a list and cached on the Qpoin singleton. No matches returns a null
     * result and leaves the cache unchanged. OBJECT_NOT_FOUND returns an empty list, and any other
     * error returns the exception.
     */
    public static ObjectCallback<List<Merchant>> getMerchantMyClubs() {
        try {
            List<Merchant> results = new ArrayList<>();
            ParseQuery<ParseObject> query = ParseQuery.getQuery(MerchantCustomer.class.getSimpleName());
            query.whereEqualTo("customer", ParseUser.getCurrentUser());
            query.whereEqualTo("active", true);
            query.include("merchant");
            // Dotted includes pull the included merchant's own pointers into the same request.
            query.include("merchant" + "." + KEY_BUSINESS_TYPE);
            query.include("merchant" + "." + KEY_PLACE);
            query.orderByAscending("createdAt");
            List<ParseObject> merchants = query.find();
            if (merchants != null && !merchants.isEmpty()) {
                for (ParseObject object : merchants) {
                    Log.d(TAG, "Found merchant customer id = " + object.getObjectId());
                    ParseUser user = object.getParseUser("merchant");
                    Merchant merchant = new Merchant(user);
                    results.add(merchant);
                }
                Qpoin.getInstance().setMerchantListMyClub(results);
                return ObjectCallback.newInstance(null, results);
            } else {
                return ObjectCallback.newInstance(null, null);
            }
        } catch (ParseException e) {
            if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                Log.d(TAG, "Merchant not found...");
                return ObjectCallback.newInstance(null, new ArrayList<Merchant>());
            } else {
                return ObjectCallback.newInstance(e, null);
            }
        }
    }

    public static void getMerchantNearby(@NonNull final CloudCallback<List<Merchant>> callback) {
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // Waits up to 60 seconds (60 * 1000 ms) for a low-power coarse fix. On timeout or error,
        // the exception goes straight to the callback and no merchant query runs.
        ParseGeoPoint.getCurrentLocationInBackground(60 * 1000, criteria, new LocationCallback() {
            @Override
            public void done(ParseGeoPoint geoPoint, ParseException e) {
                if (e != null) {
                    callback.done(e, null);
                } else {
                    Log.d(TAG, "Found position latitude=" + geoPoint.getLatitude() + ", longitude=" + geoPoint.getLongitude());
                    // The fix is stored on the app singleton before the query, so it stays
                    // recorded even if the query fails.
                    Qpoin.getInstance().lastKnownLocation = geoPoint;
                    ParseQuery<ParseUser> query = ParseUser.getQuery();
                    query.whereEqualTo(KEY_USER_TYPE, VALUE_MERCHANT);
                    // Limits the search to VALUE_MAX_DISTANCE, a 100 km radius around the fix.
                    query.whereWithinKilometers(KEY_LOCATION, geoPoint, VALUE_MAX_DISTANCE);
                    query.include(KEY_BUSINESS_TYPE);
                    query.include(KEY_PLACE);
                    queryingForMerchant(query, callback);
                }
            }
        });
    }

    /**
     * Runs the blocking find() in doInBackground, then passes the wrapped outcome to the callback
     * from onPostExecute on the main thread.
     */
    private static void queryingForMerchant(@NonNull final ParseQuery<ParseUser> query, @NonNull final CloudCallback<List<Merchant>> callback) {
        new AsyncTask<Void, Void, ObjectCallback<List<Merchant>>>() {
            @Override
            protected ObjectCallback<List<Merchant>> doInBackground(Void... params) {
                List<Merchant> results = new ArrayList<>();
                try {
                    List<ParseUser> found = query.find();
                    // A null or empty match yields a null list, not an empty one, so callers must
                    // handle null as well.
                    if (found != null && !found.isEmpty()) {
                        for (ParseUser user : found) {
                            Merchant merchant = new Merchant(user);
                            results.add(merchant);
                            Log.d(TAG, "name=" + merchant.getName() + ", rating=" + merchant.getMerchantStatistic().getAverageRatingString()
                                    + ", member=" + merchant.getMerchantStatistic().getTotalMemberRating());
                        }
                        return ObjectCallback.newInstance(null, results);
                    } else {
                        return ObjectCallback.newInstance(null, null);
                    }
                } catch (ParseException e) {
                    // find() throws before anything is added, so OBJECT_NOT_FOUND returns the
                    // still-empty results list with no exception.
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        Log.d(TAG, "Merchant not found...");
                        return ObjectCallback.newInstance(null, results);
                    } else {
                        return ObjectCallback.newInstance(e, null);
                    }
                }
            }

            @Override
            protected void onPostExecute(ObjectCallback<List<Merchant>> objectCallback) {
                callback.done(objectCallback.getException(), objectCallback.getResult());
            }
        }.execute();
    }

    /**
     * Blocking fetch of one merchant by objectId that also requires the MERCHANT user type.
     * getFirst throws OBJECT_NOT_FOUND when nothing matches, including when the id belongs to a
     * user who is not a merchant.
     */
    public static ParseUser getCloudMerchantObject(@NonNull String merchantId) throws ParseException {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId", merchantId);
        query.whereEqualTo(KEY_USER_TYPE, VALUE_MERCHANT);
        query.include(KEY_BUSINESS_TYPE);
        query.include(KEY_PLACE);
        return query.getFirst();
    }
}
