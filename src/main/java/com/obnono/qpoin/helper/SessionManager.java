package com.obnono.qpoin.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obnono.qpoin.model.Beacon;
import com.obnono.qpoin.model.BusinessType;
import com.obnono.qpoin.model.MerchantCustomer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide wrapper over the default SharedPreferences. Each map is stored as one Gson JSON
 * string under its own key.
 */
public class SessionManager {

    /**
     * volatile so that other threads reading it without the lock see a fully constructed instance.
     */
    private static volatile SessionManager instance;

    /**
     * Static, so the first constructor call sets it and every caller shares it.
     */
    private static SharedPreferences sharedPreferences;

    // # initialize
    // `initialize(Context)` must be called before `getInstance()`
    private SessionManager(Context context) {
        // init default shared preference of application
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // this is a public method for initialize preference
    public static void initialize(Context context) {
        // call private method for check, is the preference already initialized?
        if (!isInitialized()) {
            // if preference not found, then create new one and save it to instance
            instance = new SessionManager(context);
        }
    }

    // # get instance
    // this is a method for get instance of preference, must used after `initialize(Context)` method
    public static SessionManager getInstance() {
        // call private method for check, is the preference already initialized?
        if (!isInitialized()) {
            // if not then throw an exception
            throw new IllegalStateException("Invoke `Preferences#init(Context)` first!");
        }

        // otherwise return it
        return instance;
    }

    // private, is preference initialized checker
    private static boolean isInitialized() {
        // check instance variable is null
        if (instance == null) {
            // lock this for prevent read & write operation, so, other method must wait for this operation done!
            synchronized (SessionManager.class) {
                // check, is instance variable null? if yes than preference not initialized
                return instance != null;
            }
        }

        // ok, looks fine
        return true;
    }

    // ########################################## preference method ###########################################
    interface Key {
        /**
         * These strings are the stored preference keys. Renaming one leaves data already saved
         * under the old name unread.
         */
        String MERCHANT_BEACON = "Beacon";
        String MERCHANT_CUSTOMER = "MerchantCustomer";
        String BUSINESS_TYPE = "BusinessType";
    }

    /**
     * Replaces the whole stored map. A null map is stored as the JSON text "null", which
     * getBeaconMap reads back as empty.
     */
    public void setBeaconMap(Map<String, Beacon> beaconMap) {
        Gson gson = new Gson();
        String jsonBeacon = gson.toJson(beaconMap);
        setString(Key.MERCHANT_BEACON, jsonBeacon);
    }

    /**
     * Parses afresh on each call, so the returned map is a new object. Edits to it are not saved
     * until setBeaconMap is called. Never returns null.
     */
    public Map<String, Beacon> getBeaconMap() {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Beacon>>() {
        }.getType();
        // "" when nothing is stored yet. Gson returns null for empty input, which the check below
        // turns into an empty map.
        String json = sharedPreferences.getString(Key.MERCHANT_BEACON, "");
        Map<String, Beacon> beaconList = gson.fromJson(json, type);
        // a stored "null" (after setting a null map) parses to null
        if (TextUtils.isEmpty(json) || beaconList == null) {
            beaconList = new HashMap<>();
        }

        return beaconList;
    }

    /**
     * Null when no beacon is stored under merchantId.
     */
    public Beacon getBeacon(String merchantId) {
        Map<String, Beacon> beaconMap = getBeaconMap();
        return beaconMap.get(merchantId);
    }

    public void setMerchantCustomerMap(Map<String, MerchantCustomer> merchantCustomerMap) {
        Gson gson = new Gson();
        String jsonMerchantCustomer = gson.toJson(merchantCustomerMap);
        setString(Key.MERCHANT_CUSTOMER, jsonMerchantCustomer);
    }

    public Map<String, MerchantCustomer> getMerchantCustomerMap() {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, MerchantCustomer>>() {
        }.getType();
        String json = sharedPreferences.getString(Key.MERCHANT_CUSTOMER, "");
        Map<String, MerchantCustomer> merchantCustomerList = gson.fromJson(json, type);
        if (TextUtils.isEmpty(json) || merchantCustomerList == null) {
            merchantCustomerList = new HashMap<>();
        }

        return merchantCustomerList;
    }

    public MerchantCustomer getMerchantCustomer(String merchantId) {
        Map<String, MerchantCustomer> merchantCustomerMap = getMerchantCustomerMap();
        return merchantCustomerMap.get(merchantId);
    }

    /**
     * Read-modify-write of the whole map keyed by merchant id. An entry with the same id is
     * replaced.
     */
    public void addOrUpdateMerchantCustomer(MerchantCustomer merchantCustomer) {
        Map<String, MerchantCustomer> merchantCustomerList = getMerchantCustomerMap();
        merchantCustomerList.put(merchantCustomer.getMerchantId(), merchantCustomer);
        setMerchantCustomerMap(merchantCustomerList);
    }

    /**
     * Nothing changes if the id is absent, but the map is still rewritten.
     */
    public void removeMerchantCustomer(MerchantCustomer merchantCustomer) {
        Map<String, MerchantCustomer> merchantCustomerList = getMerchantCustomerMap();
        merchantCustomerList.remove(merchantCustomer.getMerchantId());
        setMerchantCustomerMap(merchantCustomerList);
    }

    public Map<String, BusinessType> getBusinessTypeMap() {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, BusinessType>>() {
        }.getType();
        String json = sharedPreferences.getString(Key.BUSINESS_TYPE, "");
        Map<String, BusinessType> businessTypeList = gson.fromJson(json, type);
        if (TextUtils.isEmpty(json) || businessTypeList == null) {
            businessTypeList = new HashMap<>();
        }

        return businessTypeList;
    }

    public void setBusinessTypeMap(Map<String, BusinessType> businessType) {
        Gson gson = new Gson();
        String jsonBusinessType = gson.toJson(businessType);
        setString(Key.BUSINESS_TYPE, jsonBusinessType);
    }

    public BusinessType getBusinessType(String businessId) {
        Map<String, BusinessType> businessTypeMap = getBusinessTypeMap();
        return businessTypeMap.get(businessId);
    }

    /**
     * Clears business types and merchant customers only. Stored beacons are kept.
     */
    public void reset() {
        setBusinessTypeMap(null);
        setMerchantCustomerMap(null);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. It
     * reports no failure.
     */
    private void setString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
