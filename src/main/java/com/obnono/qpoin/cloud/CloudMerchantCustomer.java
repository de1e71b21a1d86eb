/*
 * Reads and writes the Parse "MerchantCustomer" records that link the current Parse user to a
 * merchant. getMerchantCustomerMap loads all active links for the user, caches them and the linked
 * merchants' beacons in the SessionManager singleton, and wraps the map or the ParseException in
 * an ObjectCallback. addMerchantCustomer works through two chained background callbacks. The other
 * methods block the calling thread. The rating and setting updates find their record through
 * getCloudMerchantCustomerObject, which resolves the merchant through CloudMerchant first.
 */
package com.obnono.qpoin.cloud;

import android.support.annotation.NonNull;
import android.util.Log;

import com.obnono.qpoin.callback.CloudCallback;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.Beacon;
import com.obnono.qpoin.model.Merchant;
import com.obnono.qpoin.model.MerchantCustomer;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudMerchantCustomer {

    private static final String TAG = CloudMerchantCustomer.class.getSimpleName();

    /**
     * Builds a map keyed by merchant id from the user's active records, so two records for the
     * same merchant id leave only the later one. It then downloads beacons for those records and
     * keys them by beacon id.
     */
    public static ObjectCallback<Map<String, MerchantCustomer>> getMerchantCustomerMap() {
        ObjectCallback<Map<String, MerchantCustomer>> callback;
        ParseQuery<ParseObject> query = ParseQuery.getQuery(MerchantCustomer.class.getSimpleName());
        query.whereEqualTo("customer", ParseUser.getCurrentUser());
        query.whereEqualTo("active", true);
        try {
            List<ParseObject> merchants = query.find();
            Map<String, MerchantCustomer> map = new HashMap<>();
            for (ParseObject obj : merchants) {
                MerchantCustomer data = new MerchantCustomer(obj);
                map.put(data.getMerchantId(), data);
            }

            // The merchant map is cached before the beacon step runs, so it stays cached even when
            // a later step throws.
            SessionManager.getInstance().setMerchantCustomerMap(map);

            List<ParseObject> beacons = CloudBeacon.downloadData(merchants);
            Map<String, Beacon> beaconMap = new HashMap<>();
            for (ParseObject object : beacons) {
                Beacon beacon = new Beacon(object);
                beaconMap.put(beacon.getId(), beacon);
            }

            SessionManager.getInstance().setBeaconMap(beaconMap);

            // Exactly one side is set: a null exception with the map here, or the exception with a
            // null result below.
            callback = ObjectCallback.newInstance(null, map);
        } catch (ParseException e) {
            callback = ObjectCallback.newInstance(e, null);
        }
        return callback;
    }

    /**
     * Looks up the merchant's ParseUser by object id in the background. It then creates an active
     * record with zero points, rating and visits and all three switches off, and reports through
     * callback.
     */
    public static void addMerchantCustomer(@NonNull Merchant merchant, @NonNull final CloudCallback<MerchantCustomer> callback) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId", merchant.getId());
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            public void done(ParseUser rawObject, ParseException e) {
                // A failed merchant lookup is passed straight on, and no record is created.
                if (e != null) {
                    callback.done(e, null);
                } else {
                    final ParseObject object = new ParseObject(MerchantCustomer.class.getSimpleName());
                    object.put("customer", ParseUser.getCurrentUser());
                    object.put("merchant", rawObject);
                    object.put("point", 0);
                    object.put("rate", 0);
                    object.put("visit", 0);
                    object.put("active", true);
                    object.put("autoCheckIn", false);
                    object.put("nearbyNotification", false);
                    object.put("feedNotification", false);
                    // saveEventually may hold the save until the device can reach the server, so
                    // the callback can arrive much later.
                    object.saveEventually(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                callback.done(e, null);
                            } else {
                                // Wraps the locally built object after the save reports success.
                                MerchantCustomer merchantCustomer = new MerchantCustomer(object);
                                callback.done(null, merchantCustomer);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking. It sets active to false on the first active record for this user and merchant and
     * saves it. It returns true only when a record was found and saved. No match or any
     * ParseException gives false. It filters by merchant.getRawObject() directly instead of
     * resolving the merchant through CloudMerchant.
     */
    public static boolean deactivateMerchantCustomer(@NonNull Merchant merchant) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(MerchantCustomer.class.getSimpleName());
        query.whereEqualTo("customer", ParseUser.getCurrentUser());
        query.whereEqualTo("merchant", merchant.getRawObject());
        query.whereEqualTo("active", true);

        try {
            List<ParseObject> list = query.find();
            if (list != null && !list.isEmpty()) {
                ParseObject object = list.get(0);
                Log.d(TAG, "Found merchant customer for deactivating id = " + object.getObjectId());
                object.put("active", false);
                object.save();
                return true;
            }
        } catch (ParseException e) {
        }

        return false;
    }

    /**
     * Copies the rating held in the merchant's MerchantCustomer into "rate" and saves it. It
     * returns false when no record is found or a ParseException is caught and logged.
     */
    public static boolean rateMerchantCustomer(@NonNull Merchant merchant) {
        try {
            ParseObject object = CloudMerchantCustomer.getCloudMerchantCustomerObject(merchant.getId());
            if (object != null) {
                Log.d(TAG, "Found merchant customer for rating id = " + object.getObjectId());
                object.put("rate", merchant.getMerchantCustomer().getRating());
                object.save();
                return true;
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error rating, code=" + e.getCode() + ", message=" + e.getMessage());
        }


        return false;
    }

    /**
     * Writes a boolean under any field name, such as "autoCheckIn" or "feedNotification". It does
     * nothing when no record is returned, and lets ParseException reach the caller.
     */
    public static void toggleSetting(@NonNull String merchantId, String key, boolean value) throws ParseException {
        ParseObject object = CloudMerchantCustomer.getCloudMerchantCustomerObject(merchantId);
        if (object != null) {
            Log.d(TAG, "Found merchant customer for rating id = " + object.getObjectId());
            object.put(key, value);
            object.save();
        }
    }

    /**
     * Blocking lookup of the first active record for the current user and the merchant with this
     * id. The merchant object is fetched first so the query can match the "merchant" pointer.
     */
    public static ParseObject getCloudMerchantCustomerObject(@NonNull String merchantId) throws ParseException {
        ParseObject merchantRawObject = CloudMerchant.getCloudMerchantObject(merchantId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(MerchantCustomer.class.getSimpleName());
        query.whereEqualTo("customer", ParseUser.getCurrentUser());
        query.whereEqualTo("merchant", merchantRawObject);
        query.whereEqualTo("active", true);

        Log.d(TAG, "customer=" + ParseUser.getCurrentUser().getObjectId());
        Log.d(TAG, "merchant=" + merchantRawObject.getObjectId());

        return query.getFirst();
    }
}
