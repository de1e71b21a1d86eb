/*
 * Robolectric tests of the Qpoin application: what its start-up saves and sets up, how beacon
 * region state becomes notifications, and which activity the notification from showNotification
 * opens. Each test starts with Backend.reset() and the application Robolectric provides. The first
 * test calls onCreate itself to play a fresh start and then a signed-in one. Posted notifications
 * are read back from the shadow NotificationManager, and private library fields are read by
 * reflection through field.
 */
package com.obnono.qpoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obnono.cubeacon.beacon.BeaconManager;
import com.obnono.cubeacon.beacon.Identifier;
import com.obnono.cubeacon.beacon.Region;
import com.obnono.cubeacon.sdk.CBDevice;
import com.obnono.qpoin.activity.MainActivity;
import com.obnono.qpoin.activity.StorylineActivity;
import com.obnono.qpoin.model.PushNotification;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
  /**
   * The region start-up must monitor; Region compares by value, so name, UUID and both numbers
   * must all match.
   */
  private static final Region REGION = new Region("QpoinBackgroundRegion",
          Identifier.parse("CB10023F-A318-3394-4199-A8730C7C1AEC"), Identifier.fromInt(65535), Identifier.fromInt(65535));

  private Qpoin app;

  @Before
  public void setUp() throws Exception {
    Backend.reset();
    // The cast needs the test application to be a Qpoin, as TestQpoin is.
    app = (Qpoin) RuntimeEnvironment.getApplication();
  }

  @Test
  public void startUpSavesInstallationAndMonitorsRegion() throws Exception {
    app.onCreate(); // a new start, after the reset
    // installation(false) waits until the row has the device fields and no customer, so the
    // asserts below see the saved row.
    JSONObject row = installation(false);
    assertEquals(CBDevice.getOsVersion(), row.getString("deviceOsVersion"));
    assertEquals(CBDevice.getDeviceManufacturer(), row.getString("deviceManufacturer"));
    assertEquals(CBDevice.getDeviceModel(), row.getString("deviceModel"));
    assertFalse(row.has("customer"));
    assertEquals("Qpoin", Qpoin.getInstance().getMessage(R.string.app_name));

    ParseUser user = Host.signIn();
    app.onCreate(); // the next start, signed in
    // The signed-in start must add the customer pointer, and installation(true) waits for it.
    assertEquals(user.getObjectId(), installation(true).getJSONObject("customer").getString("objectId"));

    BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
    // The manager starts with one default layout, so a single entry holding this layout shows
    // start-up replaced the default rather than adding to it.
    assertEquals(1, beaconManager.getBeaconParsers().size());
    assertEquals("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24", field(beaconManager.getBeaconParsers().get(0), "beaconLayout"));
    assertEquals(REGION, field(app.getRegionBootstrap(), "region"));
    // A null target reads the static field; TestQpoin clears it before every start, so non-null
    // means this start set it.
    assertNotNull(field(null, Picasso.class, "singleton"));

    // Background mode is on while nothing is resumed, off once setup() resumes StorylineActivity,
    // and on again after pause.
    assertTrue(beaconManager.isInBackgroundMode());
    ActivityController<StorylineActivity> shown = Robolectric.buildActivity(StorylineActivity.class).setup();
    assertFalse(beaconManager.isInBackgroundMode());
    shown.pause();
    assertTrue(beaconManager.isInBackgroundMode());
  }

  @Test
  public void regionStateNotifiesInBackgroundOnly() throws Exception {
    // With no activity resumed, state 1 and state 0 must each post one notification.
    app.didDetermineStateForRegion(1, REGION);
    app.didDetermineStateForRegion(0, REGION);
    List<Notification> posted = notifications();
    assertEquals(2, posted.size());
    for (Notification n : posted) {
      assertEquals("Qpoin Notification Test", n.extras.getString(Notification.EXTRA_TITLE));
    }
    String texts = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT) + "|"
            + posted.get(1).extras.getCharSequence(Notification.EXTRA_TEXT);
    // Joining both texts checks that one says entering and one says exiting, without fixing which
    // was posted first.
    assertTrue(texts, texts.contains("Entering REGION_TESTING=") && texts.contains("Exiting REGION_TESTING="));

    Robolectric.buildActivity(StorylineActivity.class).setup();
    app.didDetermineStateForRegion(1, REGION);
    // With an activity resumed, an enter posts nothing new and the count stays 2; it only shows in
    // the last log line.
    assertEquals(2, notifications().size());
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Qpoin");
    assertTrue(logs.get(logs.size() - 1).msg.endsWith("on state=ENTER"));
  }

  @Test
  public void showNotificationRoutesBySourceType() throws Exception {
    Gson gson = new Gson();
    // Gson reads this lenient JSON, with unquoted keys and single quotes, into PushNotification.
    Intent local = route(gson.fromJson("{sourceType: 'LOCAL', beacon: {id: 'b1'}}", PushNotification.class));
    assertEquals(StorylineActivity.class.getName(), local.getComponent().getClassName());
    assertEquals("LOCAL", local.getStringExtra(StorylineActivity.INTENT_SOURCE_TYPE));
    // The extra must hold today's date in yyyyMMdd form as an eight-digit int; if the extra were
    // missing, the default 0 would fail.
    assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date())),
            local.getIntExtra(StorylineActivity.INTENT_IS_SHOWN, 0));
    // For LOCAL the extra carries the beacon's id; for SERVER it carries the notification's own
    // id.
    assertEquals("b1", local.getStringExtra(StorylineActivity.INTENT_NOTIFICATION));

    Intent server = route(gson.fromJson("{id: 'n1', sourceType: 'SERVER'}", PushNotification.class));
    assertEquals(StorylineActivity.class.getName(), server.getComponent().getClassName());
    assertEquals("SERVER", server.getStringExtra(StorylineActivity.INTENT_SOURCE_TYPE));
    assertEquals("n1", server.getStringExtra(StorylineActivity.INTENT_NOTIFICATION));

    // With null data the intent opens MainActivity and the notification gets the default title and
    // text.
    Notification plain = post(null);
    assertEquals(MainActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
    assertEquals("Qpoin", plain.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("You have receive notification.", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // Data without a sourceType also opens MainActivity.
    Intent untyped = route(gson.fromJson("{title: 'Hi'}", PushNotification.class));
    assertEquals(MainActivity.class.getName(), untyped.getComponent().getClassName());
  }

  /** The intent that the notification showNotification posts opens. */
  private Intent route(PushNotification data) {
    // getSavedIntents gives every intent the PendingIntent was built from; the last is the one on
    // top, so this works for a single intent or a back stack.
    Intent[] stack = shadowOf(post(data).contentIntent).getSavedIntents();
    return stack[stack.length - 1];
  }

  private Notification post(PushNotification data) {
    // Diffing before and after ignores earlier notifications in the same test and fails unless
    // exactly one new one appears.
    List<Notification> before = notifications();
    app.showNotification(data);
    List<Notification> posted = notifications();
    posted.removeAll(before);
    assertEquals(1, posted.size());
    return posted.get(0);
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  /** This device's installation row, once saved with the device fields (and the customer if asked). */
  private JSONObject installation(final boolean withCustomer) throws Exception {
    final String where = new JSONObject().put("installationId",
            ParseInstallation.getCurrentInstallation().getInstallationId()).toString();
    // A one-element array lets the lambda pass its last query out, since captured locals must be
    // effectively final.
    final JSONArray[] rows = new JSONArray[1];
    Host.waitFor("installation", () -> {
      // Each check queries again and is true only for exactly one row with deviceModel, and with
      // customer present just when withCustomer is set.
      rows[0] = Backend.find("_Installation", where);
      return rows[0].length() == 1 && rows[0].getJSONObject(0).has("deviceModel")
              && rows[0].getJSONObject(0).has("customer") == withCustomer;
    });
    return rows[0].getJSONObject(0);
  }

  private static Object field(Object target, String name) throws Exception {
    return field(target, target.getClass(), name);
  }

  private static Object field(Object target, Class<?> type, String name) throws Exception {
    // getDeclaredField looks only at the given class, not its superclasses, so the field must be
    // declared there.
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }
}
