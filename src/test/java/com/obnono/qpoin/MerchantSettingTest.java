/*
 * Covers MerchantSettingActivity as reached from the merchant screen's settings menu item. setUp
 * seeds one membership with autoCheckIn set true on the server, opens the merchant screen and taps
 * settings. It then waits until the newsfeed switch is enabled, which marks the settings as
 * loaded. Each toggle is verified through saved, which waits for the server row, the session's
 * MerchantCustomer and the snackbar to agree. subscribed counts _Installation rows in the
 * merchant's push channel.
 */
package com.obnono.qpoin;

import static com.obnono.qpoin.MerchantScreenTest.SNACK_TEXT;
import static com.obnono.qpoin.MerchantScreenTest.open;
import static com.obnono.qpoin.MerchantScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import com.obnono.qpoin.activity.MerchantSettingActivity;
import com.obnono.qpoin.cloud.CloudMerchantCustomer;
import com.obnono.qpoin.helper.SessionManager;
import com.obnono.qpoin.model.MerchantCustomer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/** The member's settings for one merchant, opened from the merchant screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MerchantSettingTest {
  private String merchantId;
  private String membership;
  private MerchantSettingActivity settings;

  @Before
  public void setUp() throws Exception {
    Backend.reset();
    String customerId = Host.signIn().getObjectId();
    String type = Backend.create("BusinessType", new JSONObject().put("name", "Cafe"));
    merchantId = Host.merchant("Kopi Kita", type, -6.2, 106.8, new JSONObject());
    membership = Host.membership(customerId, merchantId, 0, 0, 0);
    // autoCheckIn is set straight on the server row, so that switch starting checked proves the
    // screen reads its values from the row.
    Backend.call("PUT", "classes/MerchantCustomer/" + membership, new JSONObject().put("autoCheckIn", true));
    CloudMerchantCustomer.getMerchantCustomerMap();
    shadowOf(open(merchantId, null)).clickMenuItem(R.id.action_settings);
    settings = Host.next(MerchantSettingActivity.class);
    // The switches stay disabled until the membership is loaded, so enabled serves as the ready
    // signal.
    Host.waitFor("settings loaded", () -> view(R.id.switch_newsfeed).isEnabled());
  }

  private Switch view(int id) {
    return (Switch) settings.findViewById(id);
  }

  /** Waits until the server row and the session's copy hold the value; returns the row. */
  private JSONObject saved(String key, boolean value, Predicate<MerchantCustomer> field) throws Exception {
    // All three conditions must hold in one poll. Requiring the snackbar as well keeps the text
    // assertion from racing the save.
    Host.waitFor(key + "=" + value, () -> Backend.get("MerchantCustomer", membership).getBoolean(key) == value
            && field.test(SessionManager.getInstance().getMerchantCustomer(merchantId)) == value
            && settings.findViewById(SNACK_TEXT) != null);
    assertEquals("Setting saved.", text(settings, SNACK_TEXT));
    return Backend.get("MerchantCustomer", membership);
  }

  private boolean subscribed() throws Exception {
    // The channel name is "Q_" followed by the merchant id. Exactly one installation row must list
    // it.
    return Backend.find("_Installation", "{\"channels\":{\"$all\":[\"Q_" + merchantId + "\"]}}").length() == 1;
  }

  @Test
  public void newsSwitchSavesAndSubscribesTheMerchantChannel() throws Exception {
    assertEquals("Kopi Kita", settings.getSupportActionBar().getTitle());
    assertTrue(view(R.id.switch_auto_check_in).isChecked());
    assertFalse(view(R.id.switch_geofence).isChecked());
    assertFalse(view(R.id.switch_newsfeed).isChecked());

    // Clicking the switch turns the newsfeed on and subscribes the channel.
    view(R.id.switch_newsfeed).performClick();
    saved("feedNotification", true, MerchantCustomer::isNewsfeedNotification);
    Host.waitFor("subscribed", this::subscribed);
    // Tapping the category row toggles the same setting back and unsubscribes.
    settings.findViewById(R.id.category_newsfeed).performClick();
    saved("feedNotification", false, MerchantCustomer::isNewsfeedNotification);
    Host.waitFor("unsubscribed", () -> !subscribed());

    // The home button finishes the activity.
    shadowOf(settings).clickMenuItem(android.R.id.home);
    assertTrue(settings.isFinishing());
  }

  @Test
  public void eachSwitchSavesItsOwnColumnAndField() throws Exception {
    // Tapping the check-in category turns autoCheckIn off from its seeded true.
    settings.findViewById(R.id.category_checkin).performClick();
    JSONObject row = saved("autoCheckIn", false, MerchantCustomer::isAutoCheckIn);
    // The other two columns stay false, so each control writes only its own column.
    assertFalse(row.getBoolean("nearbyNotification") || row.getBoolean("feedNotification"));
    view(R.id.switch_geofence).performClick();
    // The geofence switch maps to the nearbyNotification column and to isGeofenceNotification in
    // the session.
    row = saved("nearbyNotification", true, MerchantCustomer::isGeofenceNotification);
    assertFalse(row.getBoolean("autoCheckIn") || row.getBoolean("feedNotification"));
    MerchantCustomer session = SessionManager.getInstance().getMerchantCustomer(merchantId);
    assertFalse(session.isAutoCheckIn() || session.isNewsfeedNotification());
    // Turning on the geofence setting does not subscribe the news channel.
    assertFalse(subscribed());
  }
}
