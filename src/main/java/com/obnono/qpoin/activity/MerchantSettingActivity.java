/*
 * Lets a customer view and change three per-merchant preferences (auto check-in, nearby
 * notifications and newsfeed notifications) for the merchant whose id arrives in the launching
 * intent. onCreate first disables the switches, then getMerchantObject loads the merchant on a
 * background task, and updateView(true) fills and enables them. A switch change, made directly or
 * by tapping its row, goes through onCheckedChanged to toggleSetting. toggleSetting saves the
 * value to the cloud and mirrors it into the cached merchant customer and the session. For the
 * newsfeed key it also subscribes or unsubscribes the device's push channel. The merchant field is
 * shared state: it stays null until the load succeeds, and toggleSetting relies on it.
 */
package com.obnono.qpoin.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.obnono.qpoin.R;
import com.obnono.qpoin.cloud.CloudMerchant;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.Merchant;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

public class MerchantSettingActivity extends BaseAppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = MerchantSettingActivity.class.getSimpleName();

    /**
     * Read once from the intent in onCreate and passed unchanged to the cloud lookup;
     * getStringExtra gives null if the extra is absent.
     */
    private String merchantId;
    /**
     * Null until getMerchantObject succeeds; toggleSetting reads it and changes its merchant
     * customer from the background task.
     */
    private Merchant merchant;

    private RelativeLayout rowAutoCheckIn, rowGeofence, rowNewsfeed;
    private Switch switchAutoCheckIn, switchGeofence, switchNewsfeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_setting);
        merchantId = getIntent().getStringExtra(MerchantActivity.INTENT_MERCHANT_ID);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Settings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        rowAutoCheckIn = (RelativeLayout) findViewById(R.id.category_checkin);
        rowGeofence = (RelativeLayout) findViewById(R.id.category_geofence);
        rowNewsfeed = (RelativeLayout) findViewById(R.id.category_newsfeed);
        switchAutoCheckIn = (Switch) findViewById(R.id.switch_auto_check_in);
        switchGeofence = (Switch) findViewById(R.id.switch_geofence);
        switchNewsfeed = (Switch) findViewById(R.id.switch_newsfeed);

        // Switches start disabled and the rows have no click listener yet, so no setting can be
        // changed before the merchant is loaded.
        updateView(false);
        getMerchantObject(merchantId);
    }

    /**
     * With true it requires merchant to be set: it titles the bar with the merchant name, enables
     * the switches, wires the row taps and loads each switch from the merchant customer. With
     * false it only disables the switches.
     */
    private void updateView(boolean state) {
        if (state) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(merchant.getName());
            }

            switchAutoCheckIn.setEnabled(true);
            switchGeofence.setEnabled(true);
            switchNewsfeed.setEnabled(true);

            rowAutoCheckIn.setOnClickListener(this);
            rowGeofence.setOnClickListener(this);
            rowNewsfeed.setOnClickListener(this);

            // Each switch gets its stored value before its change listener is attached, so
            // restoring the saved state on first load does not trigger a save back to the cloud.
            switchAutoCheckIn.setChecked(merchant.getMerchantCustomer().isAutoCheckIn());
            switchAutoCheckIn.setOnCheckedChangeListener(this);

            switchGeofence.setChecked(merchant.getMerchantCustomer().isGeofenceNotification());
            switchGeofence.setOnCheckedChangeListener(this);

            switchNewsfeed.setChecked(merchant.getMerchantCustomer().isNewsfeedNotification());
            switchNewsfeed.setOnCheckedChangeListener(this);
        } else {
            switchAutoCheckIn.setEnabled(false);
            switchGeofence.setEnabled(false);
            switchNewsfeed.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        // A row tap toggles its switch, which then fires onCheckedChanged just as a direct touch
        // on the switch would.
        switch (view.getId()) {
            case R.id.category_checkin:
                switchAutoCheckIn.toggle();
                break;
            case R.id.category_geofence:
                switchGeofence.toggle();
                break;
            case R.id.category_newsfeed:
                switchNewsfeed.toggle();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Maps each switch to the cloud key it saves: the geofence switch uses
        // "nearbyNotification" and the newsfeed switch "feedNotification". toggleSetting branches
        // on these same strings, so they must stay in step.
        switch (compoundButton.getId()) {
            case R.id.switch_auto_check_in:
                toggleSetting("autoCheckIn", isChecked);
                break;
            case R.id.switch_geofence:
                toggleSetting("nearbyNotification", isChecked);
                break;
            case R.id.switch_newsfeed:
                toggleSetting("feedNotification", isChecked);
                break;
        }
    }

    /**
     * Fetches the merchant off the main thread; a ParseException yields null, which shows a
     * snackbar and leaves the switches disabled.
     */
    private void getMerchantObject(final String merchantId) {
        showLoading();
        new AsyncTask<Void, Void, Merchant>() {
            @Override
            protected Merchant doInBackground(Void... voids) {
                Merchant merchant = null;
                try {
                    merchant = new Merchant(CloudMerchant.getCloudMerchantObject(merchantId));
                } catch (ParseException e) {
                    Log.e(TAG, "Error getting merchant data, code=" + e.getCode() + ", message=" + e.getMessage());
                }
                return merchant;
            }

            @Override
            protected void onPostExecute(Merchant result) {
                hideLoading();
                if (result == null) {
                    showSnackBar("Connection failed.");
                } else {
                    merchant = result;
                    updateView(true);
                }
            }
        }.execute();
    }

    /**
     * Saves one setting remotely, then updates the local copy only if the remote call did not
     * throw, so on failure the cached merchant customer and session keep the old value. Example:
     * turning the newsfeed switch off calls the cloud with ("feedNotification", false) and sets
     * newsfeed notification to false locally. After that succeeds, it unsubscribes from the
     * merchant's push channel.
     */
    private void toggleSetting(final String key, final boolean value) {
        showLoading("Saving setting...");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean success;
                try {
                    CloudMerchantCustomer.toggleSetting(merchant.getId(), key, value);
                    if (key.equals("autoCheckIn")) {
                        merchant.getMerchantCustomer().setAutoCheckIn(value);
                    } else if (key.equals("nearbyNotification")) {
                        merchant.getMerchantCustomer().setGeofenceNotification(value);
                    } else if (key.equals("feedNotification")) {
                        merchant.getMerchantCustomer().setNewsfeedNotification(value);
                    }
                    // Stores the updated merchant customer in the session so that other screens
                    // reading it see the new value.
                    SessionManager.getInstance().addOrUpdateMerchantCustomer(merchant.getMerchantCustomer());
                    success = true;
                } catch (ParseException e) {
                    Log.e(TAG, "Error toggling setting, code=" + e.getCode() + ", message=" + e.getMessage());
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                hideLoading();
                showSnackBar(result ? "Setting saved." : "Setting failed to save.");
                // Only a successful newsfeed change alters the push subscription; the channel name
                // is "Q_" followed by the merchant id, so merchant id abc gives channel Q_abc.
                if (result && key.equals("feedNotification")) {
                    // Subscribe or unsubscribe merchant news from push notification
                    SaveCallback saveCallback = new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Closes the loading indicator opened just below once the subscribe or
                            // unsubscribe call completes, whether it failed or not.
                            hideLoading();
                            if (e != null) {
                                Log.e(TAG, "Error toggling setting, code=" + e.getCode() + ", message=" + e.getMessage());
                            } else {
                                Log.d(TAG, "Toggling subscribe success..");
                            }
                        }
                    };
                    showLoading(value ? "Subscribing channel..." : "Unsubscribing channel...");
                    if (value) {
                        ParsePush.subscribeInBackground("Q_" + merchant.getId(), saveCallback);
                    } else {
                        ParsePush.unsubscribeInBackground("Q_" + merchant.getId(), saveCallback);
                    }
                }
            }
        }.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and returns to the previous screen instead of
        // starting a parent activity.
        onBackPressed();

        return true;
    }
}
